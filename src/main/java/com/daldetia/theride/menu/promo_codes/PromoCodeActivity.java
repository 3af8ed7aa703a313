/*
 * On open it shows a loader and fetches the promo code list into an ArrayAdapter, whose cells show
 * the name, code, credit count, date range and image. Redeem sends the trimmed field text. On a
 * 200 reply it stores the returned credit balance on the current user, clears the field, reloads
 * the list and shows a thank-you alert that names the credits added. Each request dismisses the
 * loader in its onSuccess. A non-200 reply changes nothing here beyond that.
 */
package com.daldetia.theride.menu.promo_codes;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivityWithHeader;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.models.PromoCode;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's promo codes and redeems a new one; its credits go to the user's account.
 */
public class PromoCodeActivity extends BaseActivityWithHeader {

    private EditText codeField;
    private ListView promoCodeListView;
    private TextView noPromoCodesLabel;
    private PromoCodeAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View aView = View.inflate(this, R.layout.promo_code_layout, null);
        setContentView(aView);

        getHeader().setTitleLabel(getResources().getString(R.string.promo_codes));
        getHeader().setSubPage();
        getHeader().getCloseButton().setText(getResources().getString(R.string.Back));
        getHeader().getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        codeField = (EditText) aView.findViewById(R.id.promo_code_field);
        promoCodeListView = (ListView) aView.findViewById(R.id.promo_code_list);
        noPromoCodesLabel = (TextView) aView.findViewById(R.id.no_promo_codes);
        Button redeemButton = (Button) aView.findViewById(R.id.redeem_button);

        adapter = new PromoCodeAdapter();
        promoCodeListView.setAdapter(adapter);

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() drops spaces typed or pasted around the code before it is sent.
                redeemPromoCode(codeField.getText().toString().trim());
            }
        });

        getPromoCodes();
    }

    private void getPromoCodes() {
        ViewStackManager.showBasicLoader(this);
        APIManager.getInstance().getPromoCodesRequest(new TheRideJsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                ViewStackManager.dismissBasicLoader();
                if (statusCode == 200) {
                    // clear() before refilling, so a reload after a redeem replaces the list
                    // instead of appending to it. Array entries that are not JSON objects are
                    // skipped.
                    adapter.clear();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject promoCode = response.optJSONObject(i);
                        if (promoCode != null) {
                            adapter.add(new PromoCode(promoCode));
                        }
                    }
                    // The empty label is updated only after a 200 reply, so any other reply leaves
                    // the list and label as they were.
                    noPromoCodesLabel.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void redeemPromoCode(String code) {
        ViewStackManager.showBasicLoader(this);
        APIManager.getInstance().redeemPromoCode(code, new TheRideJsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ViewStackManager.dismissBasicLoader();
                if (statusCode != 200) {
                    return;
                }
                try {
                    // "credit" is the amount added, "credits" the user's balance after it.
                    int credit = response.isNull("credit") ? 0 : response.getInt("credit");
                    // The balance is stored only when the reply carries it. storeCurrentUser runs
                    // after the change, so the stored user carries the new balance.
                    if (!response.isNull("credits")) {
                        DataManager.getInstance().getCurrentUser().setCredits(response.getInt("credits"));
                        DataManager.getInstance().storeCurrentUser();
                    }

                    // The list reloads behind the alert.
                    codeField.setText("");
                    // This reload shows and dismisses its own loader, separate from the one just
                    // dismissed.
                    getPromoCodes();

                    String message = getResources().getString(R.string.your_promotion_was_redeemed);
                    // With credit 0 the generic message stays, 1 gives the singular message, and 5
                    // fills the plural format string with 5.
                    if (credit == 1) {
                        message = getResources().getString(R.string._1_credit_was_added_to_your_account);
                    } else if (credit > 1) {
                        message = String.format(getResources().getString(R.string.i_credits_were_added_to_your_account), credit);
                    }
                    ViewStackManager.showAlert(PromoCodeActivity.this, null, null,
                            getResources().getString(R.string.thank_you),
                            message, null, getResources().getString(R.string.Okay));
                } catch (JSONException e) {
                    // A non-numeric credit or credits makes getInt throw, which skips the rest of
                    // the block, so the field is not cleared and no alert shows.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dates come as epoch seconds; anything else is shown as sent.
     */
    private static String formatDate(String seconds) {
        try {
            // Seconds are multiplied by 1000 because Date takes milliseconds. For "1500000000" the
            // value becomes 1500000000000 ms and is shown in the device's medium date style.
            // Long.parseLong throws NumberFormatException for null or non-numeric text, so that
            // text is returned unchanged.
            return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(Long.parseLong(seconds) * 1000));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    private class PromoCodeAdapter extends ArrayAdapter<PromoCode> {

        PromoCodeAdapter() {
            // Resource id 0 is never inflated, because getView below builds its own cells.
            super(PromoCodeActivity.this, 0, new ArrayList<PromoCode>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            // A recycled cell is reused as it is; every field is set again on each call, so
            // nothing from its previous item stays.
            if (cell == null) {
                cell = View.inflate(getContext(), R.layout.promo_code_cell, null);
            }
            PromoCode promoCode = getItem(position);

            ((TextView) cell.findViewById(R.id.promo_name)).setText(promoCode.getPromoCodeName());
            ((TextView) cell.findViewById(R.id.promo_code)).setText(promoCode.getCode());
            int credits = promoCode.getCreditAmount();
            ((TextView) cell.findViewById(R.id.promo_credits)).setText(credits + " "
                    + getResources().getString(credits == 1 ? R.string.free_credit : R.string.free_credits));
            ((TextView) cell.findViewById(R.id.promo_dates)).setText(formatDate(promoCode.getStartDate())
                    + " - " + formatDate(promoCode.getEndDate()));

            ImageView image = (ImageView) cell.findViewById(R.id.promo_image);
            // getImage() must not return null. A recycled cell may still have a Picasso load
            // running for its old item, and cancelRequest stops it from filling the image after it
            // is cleared.
            if (promoCode.getImage().length() > 0) {
                Picasso.with(getContext()).load(promoCode.getImage()).into(image);
            } else {
                Picasso.with(getContext()).cancelRequest(image);
                image.setImageDrawable(null);
            }
            return cell;
        }
    }
}
