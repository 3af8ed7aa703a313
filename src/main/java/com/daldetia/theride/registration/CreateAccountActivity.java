/*
 * Runs a step-by-step sign-up form. Next and Back move a single focus cursor through first name,
 * last name, email, email confirmation, password and mobile number, and touching a field moves the
 * cursor to that field. Reaching the mobile number slides the form up by one field's height, and
 * leaving it slides the form back, with a flag keeping the two slides paired. Past the last field
 * the navigation bar hides and a create-account button appears; pressing it copies the fields into
 * the shared current user held by DataManager, validates them and sends a sign-up request. A 200
 * reply stores the new user ID and opens the pay-per-use screen, while a failure turns server
 * error codes into an alert that offers login when the email is already taken.
 */
package com.daldetia.theride.registration;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.activities.LoginActivity;
import com.daldetia.theride.base.BaseActivity;
import com.daldetia.theride.global.AnalyticsManager;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.TheRideLocationManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.models.User;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;
import com.google.android.gms.maps.model.LatLng;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountActivity extends BaseActivity {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText passwordField;
    private EditText confirmEmailAddress;
    private EditText emailAddressField;
    private EditText mobileNumberField;
    private Button createAccountButton;
    /**
     * A plain FrameLayout rather than a FloatLabeledEditText, yet processAccount shakes it the
     * same way as the other labels when the password is empty.
     */
    private FrameLayout floatedLabelPassword;

    /**
     * True while the password shows as plain text; the eye icon toggles it, and it starts false so
     * the field opens masked.
     */
    private boolean showText;

    private TextView legalTextView;
    /**
     * The field the Next/Back cursor points at. Both buttons choose their step by comparing it
     * against each field, so it must always hold one of the six fields. onCreate sets it to the
     * first name, and showNavLayout resets it on every touch.
     */
    private EditText currentTextField;

    /**
     * The bar that Next hides after the last field and showNavLayout shows again.
     */
    private LinearLayout navLayout;

    /**
     * False only after Next has passed the mobile number and hidden navLayout; showNavLayout sets
     * it back to true when it restores the bar, so the bar is made visible only when it was
     * hidden.
     */
    private boolean keyboardUp;

    private FloatLabeledEditText floatedLabelFirstName;
    private FloatLabeledEditText floatedLabelLastName;
    private FloatLabeledEditText floatedLabelEmailAddress;
    private FloatLabeledEditText floatedLabelConfirmEmailAddress;
    private FloatLabeledEditText floatedLabelMobileNumber;

    /**
     * The view that moveScreenUp and moveScreenDown slide vertically.
     */
    private LinearLayout profileLayout;
    /**
     * True while the form is slid up for the mobile number. Each of moveScreenUp and
     * moveScreenDown acts only from the opposite state, so repeated calls to one of them do not
     * stack their offsets.
     */
    private boolean didMoveUp;

    private Button nextButton;
    private Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainView = View.inflate(CreateAccountActivity.this, R.layout.create_account_view_v2, null);
        setContentView(mainView);

        // Starts true, so showNavLayout leaves navLayout alone until Next has hidden it.
        keyboardUp = true;
        showText = false;
        didMoveUp = false;

        firstNameField = (EditText) mainView.findViewById(R.id.first_name);
        lastNameField = (EditText) mainView.findViewById(R.id.last_name);
        passwordField = (EditText) mainView.findViewById(R.id.password);
        confirmEmailAddress = (EditText) mainView.findViewById(R.id.confirm_email_address);
        emailAddressField = (EditText) mainView.findViewById(R.id.email_address);
        mobileNumberField = (EditText) mainView.findViewById(R.id.mobile_number);

        createAccountButton = (Button) mainView.findViewById(R.id.create_account);

        legalTextView = (TextView) mainView.findViewById(R.id.sign_up_terms);

        floatedLabelFirstName = (FloatLabeledEditText) mainView.findViewById(R.id.floatedLabelFirstName);
        floatedLabelLastName = (FloatLabeledEditText) mainView.findViewById(R.id.floatedLabelLastName);
        floatedLabelEmailAddress = (FloatLabeledEditText) mainView.findViewById(R.id.floatedLabelEmailAddress);
        floatedLabelConfirmEmailAddress = (FloatLabeledEditText) mainView.findViewById(R.id.floatedLabelConfirmEmailAddress);
        floatedLabelPassword = (FrameLayout) mainView.findViewById(R.id.floatedLabelPassword);
        floatedLabelMobileNumber = (FloatLabeledEditText) mainView.findViewById(R.id.floatedLabelMobileNumber);

        // The submit button stays hidden until Next is pressed on the mobile number field.
        createAccountButton.setVisibility(View.GONE);

        ImageView showLabelView = (ImageView) mainView.findViewById(R.id.showLabel);
        showLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // HideReturnsTransformationMethod shows the characters as typed;
                // PasswordTransformationMethod masks them again.
                if (showText) {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showText = false;
                } else {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showText = true;
                }
            }
        });

        backButton = (Button) mainView.findViewById(R.id.back_button);
        nextButton = (Button) mainView.findViewById(R.id.next_button);
        navLayout = (LinearLayout) mainView.findViewById(R.id.nav_layout);
        profileLayout = (LinearLayout) mainView.findViewById(R.id.linearLayout);

        // Prefill the mobile number without the country code
        TelephonyManager telephonyManager =(TelephonyManager)this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A null result, for example when the device reports no line number, leaves the field
        // empty.
        if (telephonyManager.getLine1Number() != null) {
            // For example, +15145550100 becomes 5145550100 once the +1 is removed. A number
            // reported as 15145550100 has no +1 to remove, so its leading 1 is dropped by the next
            // step instead.
            String phoneNumber = telephonyManager.getLine1Number().replace("+1","");
            if (phoneNumber.startsWith("1")) {
                phoneNumber = phoneNumber.substring(1);
            }

            mobileNumberField.setText(phoneNumber);
        }

        Theme.lightFont(mainView, R.id.create_login_title);
        Theme.lightFont(mainView, R.id.first_name);
        Theme.lightFont(mainView, R.id.last_name);
        Theme.lightFont(mainView, R.id.password);
        Theme.lightFont(mainView, R.id.confirm_email_address);
        Theme.lightFont(mainView, R.id.email_address);
        Theme.lightFont(mainView, R.id.mobile_number);
        Theme.lightFont(mainView, R.id.sign_up_terms);

        Theme.mediumFont(mainView, R.id.create_account);
        Theme.mediumFont(mainView, R.id.next_button);
        Theme.mediumFont(mainView, R.id.back_button);

        // Underline the terms part of the text (English or French wording)
        String toWrite = this.getResources().getString(R.string.by_joining_you_agree_to_our_terms_and_conditions);
        // The span runs from the first match to the end of the text. Both searches are
        // case-sensitive, and setSpan needs idx as a valid start, so the string resource has to
        // contain one of the two words.
        int idx = toWrite.indexOf("Terms");
        if (idx == -1) {
            idx = toWrite.indexOf("acceptez");
        }

        SpannableString content = new SpannableString(toWrite);
        content.setSpan(new UnderlineSpan(), idx, content.length(), 0);

        legalTextView.setText(content);

        // Final so that the button listeners below can show and hide the keyboard for whichever
        // field the cursor moves to.
        final InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        currentTextField = firstNameField;

        // Back steps the cursor one field earlier in the order first name, last name, email,
        // confirm email, password, mobile number. On the first field it closes the screen instead.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the background of the field being left; Next does the same before moving
                // on.
                currentTextField.setBackgroundColor(Color.WHITE);

                // View does not override equals, so these comparisons test identity and each
                // branch matches exactly one field.
                if (currentTextField.equals(firstNameField)) {
                    // finish() only schedules the activity to close, so the remaining lines of
                    // this click still run.
                    finish();

                    currentTextField = firstNameField;
                    moveScreenDown();
                } else if (currentTextField.equals(lastNameField)) {
                    // Moving back onto the first field relabels the button Cancel, since pressing
                    // Back there closes the screen.
                    backButton.setText(getResources().getString(R.string.Cancel));

                    currentTextField = firstNameField;
                    moveScreenDown();
                } else if (currentTextField.equals(emailAddressField)) {
                    currentTextField = lastNameField;
                    moveScreenDown();
                } else if (currentTextField.equals(confirmEmailAddress)) {
                    currentTextField = emailAddressField;
                    moveScreenDown();
                } else if (currentTextField.equals(passwordField)) {
                    currentTextField = confirmEmailAddress;
                    moveScreenDown();
                } else if (currentTextField.equals(mobileNumberField)) {
                    // Leaving the mobile number for the password undoes the slide-up made on
                    // arrival. For the other fields didMoveUp is normally already false, so
                    // moveScreenDown does nothing.
                    currentTextField = passwordField;
                    moveScreenDown();
                }

                // Focus is requested before the keyboard is asked for, so the keyboard opens on
                // the new field.
                currentTextField.setFocusableInTouchMode(true);
                currentTextField.requestFocus();

                // Stepping back from the end of the sequence hides the submit button that Next
                // revealed there.
                if (createAccountButton.getVisibility() == View.VISIBLE) {
                    createAccountButton.setVisibility(View.GONE);
                }

                imm.showSoftInput(currentTextField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Next steps the cursor one field later in the same order. Past the mobile number it ends
        // input and reveals the submit button instead of moving.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTextField.setBackgroundColor(Color.WHITE);

                if (currentTextField.equals(firstNameField)) {
                    currentTextField = lastNameField;

                    // Leaving the first field relabels the button Back, replacing the Cancel label
                    // that Back sets on the first field.
                    backButton.setText(getResources().getString(R.string.Back));

                    moveScreenDown();
                } else if (currentTextField.equals(lastNameField)) {
                    currentTextField = emailAddressField;

                    moveScreenDown();
                } else if (currentTextField.equals(emailAddressField)) {
                    currentTextField = confirmEmailAddress;

                    moveScreenDown();
                } else if (currentTextField.equals(confirmEmailAddress)) {
                    currentTextField = passwordField;

                    moveScreenDown();
                } else if (currentTextField.equals(passwordField)) {
                    currentTextField = mobileNumberField;

                    // Only the move onto the mobile number slides the form up. The earlier steps
                    // call moveScreenDown, which does nothing unless the form is currently up.
                    moveScreenUp();
                } else if (currentTextField.equals(mobileNumberField)) {
                    // On the last field the keyboard and the nav bar are hidden and keyboardUp is
                    // cleared. The next touch on any field then brings the bar back through
                    // showNavLayout.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    navLayout.setVisibility(View.INVISIBLE);
                    keyboardUp = false;

                    if (createAccountButton.getVisibility() != View.VISIBLE) {
                        createAccountButton.setVisibility(View.VISIBLE);
                    }

                    // Returns early so that focus and the keyboard are not handed back to the
                    // mobile number.
                    return;
                }

                currentTextField.setFocusableInTouchMode(true);
                currentTextField.requestFocus();

                imm.showSoftInput(currentTextField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        legalTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsManager.trackEvent("Terms and Conditions");

                Intent aIntent = new Intent(view.getContext(), LegalActivity.class);
                aIntent.putExtra("terms", true);
                startActivity(aIntent);
            }
        });

        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values go into the shared current user before validation, so even a rejected
                // attempt overwrites them. Names, email and phone are trimmed, but the password is
                // stored exactly as typed.
                DataManager.getInstance().getCurrentUser().setFirstName(firstNameField.getText().toString().trim());
                DataManager.getInstance().getCurrentUser().setLastName(lastNameField.getText().toString().trim());
                DataManager.getInstance().getCurrentUser().setPassword(passwordField.getText().toString());
                DataManager.getInstance().getCurrentUser().setEmailAddress(emailAddressField.getText().toString().trim());
                DataManager.getInstance().getCurrentUser().setPhoneNumber(mobileNumberField.getText().toString().trim());

                // processAccount validates the fields themselves and, only if every check passes,
                // sends the values just stored on the current user.
                processAccount();
            }
        });


        // Touching a field moves the cursor there, resets its hint and restores the nav bar.
        // Returning false lets the EditText still handle the touch, so it gains focus and places
        // the caret as usual.
        firstNameField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        lastNameField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        emailAddressField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        confirmEmailAddress.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        // The mobile number is the one field whose touch slides the form up, matching what Next
        // does when it reaches this field.
        mobileNumberField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenUp();
                return false;
            }
        });
    }

    /**
     * Makes the touched view the cursor and returns its hint to grey from the red that
     * processAccount sets on empty fields. It then brings back the nav bar if it was hidden and
     * hides the submit button. The cast requires v to be an EditText; the six field listeners are
     * its callers here.
     */
    public void showNavLayout(View v) {
        currentTextField = (EditText) v;
        currentTextField.setHintTextColor(Color.parseColor("#808080"));

        if (!keyboardUp) {
            navLayout.setVisibility(View.VISIBLE);
            keyboardUp = true;
        }

        if (createAccountButton.getVisibility() == View.VISIBLE) {
            createAccountButton.setVisibility(View.GONE);
        }
    }

    /**
     * Slides profileLayout up by the mobile field's height plus 20 pixels over 500 ms. For
     * example, with the layout at y=300 and a field 100 high, the target is 300-100-20=180 and the
     * animation moves by 180-300=-120.
     */
    private void moveScreenUp() {
        if (!didMoveUp) {

            didMoveUp = true;
            // Ends a slide still running, so its setY lands before the next one starts from y.
            profileLayout.clearAnimation();

            // The target is an absolute y, while TranslateAnimation below needs the offset from
            // the current position, hence the subtraction.
            final float translationY = profileLayout.getY() - mobileNumberField.getHeight() - 20;

            // TranslateAnimation moves only what is drawn, not the view's position, so
            // onAnimationEnd commits the target with setY.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, translationY - profileLayout.getY());
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    profileLayout.setY(translationY);
                }
            });

            profileLayout.startAnimation(anim);
        }
    }

    /**
     * Mirror of moveScreenUp. With the same numbers, starting from y=180 the target is
     * 180+100+20=300, which restores the original position as long as the field's height has not
     * changed between the two calls.
     */
    private void moveScreenDown() {
        if (didMoveUp) {
            didMoveUp = false;
            profileLayout.clearAnimation();

            final float translationY = profileLayout.getY() + mobileNumberField.getHeight() + 20;

            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, translationY - profileLayout.getY());
            anim.setDuration(500);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    profileLayout.setY(translationY);
                }
            });

            profileLayout.startAnimation(anim);
        }
    }

    /**
     * Checks every field instead of stopping at the first problem, so all the fields that fail
     * shake together. Any failed check leaves error true, and then no request is sent.
     */
    private void processAccount() {
        // A single Animation instance is shared by every label that shakes during this pass.
        Animation shakeAnimation = AnimationUtils.loadAnimation(this,  R.anim.shake);

        boolean error = false;

        if (firstNameField.getText().toString().trim().length() == 0) {
            firstNameField.setHintTextColor(Color.RED);
            floatedLabelFirstName.startAnimation(shakeAnimation);

            error = true;
        }

        if (lastNameField.getText().toString().trim().length() == 0) {
            lastNameField.setHintTextColor(Color.RED);
            floatedLabelLastName.startAnimation(shakeAnimation);

            error = true;
        }

        if (emailAddressField.getText().toString().trim().length() == 0) {
            emailAddressField.setHintTextColor(Color.RED);
            floatedLabelEmailAddress.startAnimation(shakeAnimation);

            error = true;
        }

        // Password and email confirmation are checked without trimming, so a value made only of
        // spaces passes these two checks, unlike the trimmed ones.
        if (passwordField.getText().toString().length() == 0) {
            passwordField.setHintTextColor(Color.RED);
            floatedLabelPassword.startAnimation(shakeAnimation);

            error = true;
        }

        if (confirmEmailAddress.getText().toString().length() == 0) {
            confirmEmailAddress.setHintTextColor(Color.RED);
            floatedLabelConfirmEmailAddress.startAnimation(shakeAnimation);

            error = true;
        }

        // The two email fields must match exactly, including case and surrounding spaces. A
        // mismatch shakes both labels but does not turn their hints red.
        if (!emailAddressField.getText().toString().equals(confirmEmailAddress.getText().toString())) {
            floatedLabelEmailAddress.startAnimation(shakeAnimation);
            floatedLabelConfirmEmailAddress.startAnimation(shakeAnimation);

            error = true;
        }

        if (mobileNumberField.getText().toString().trim().length() == 0) {
            mobileNumberField.setHintTextColor(Color.RED);
            floatedLabelMobileNumber.startAnimation(shakeAnimation);

            error = true;
        }

        // The loader shown here is dismissed in both onSuccess and onFailure.
        if (!error) {
            ViewStackManager.showBasicLoader(CreateAccountActivity.this);
            // The position is read from the GPS tracker at the moment of submitting and is sent
            // with the sign-up.
            LatLng currentLocation = new LatLng(TheRideLocationManager.getInstance().getGpsTracker().getLatitude(), TheRideLocationManager.getInstance().getGpsTracker().getLongitude());

            // The arguments are read back from the shared current user, so they are the values
            // stored by the create-account click just before processAccount ran, not read from the
            // fields again.
            APIManager.getInstance().signUpRequest(DataManager.getInstance().getCurrentUser().getFirstName(),
                    DataManager.getInstance().getCurrentUser().getLastName(),
                    DataManager.getInstance().getCurrentUser().getPhoneNumber(),
                    DataManager.getInstance().getCurrentUser().getEmailAddress(),
                    DataManager.getInstance().getCurrentUser().getPassword(),
                    false, DataManager.getInstance().getCurrentUser().getPushToken(),
                    DataManager.getInstance().getCurrentUser().getLanguage(), currentLocation,
                    new TheRideJsonResponseHandler(CreateAccountActivity.this) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            ViewStackManager.getInstance().dismissBasicLoader();

                            // Only HTTP 200 continues. Any other success status leaves the screen
                            // as it is once the loader has closed.
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                User aUser = DataManager.getInstance().getCurrentUser();

                                try {
                                    // The user ID comes from the "id" member of the response. If
                                    // that member is missing, the JSONException skips
                                    // storeCurrentUser, but the flow still goes on to open the
                                    // next screen.
                                    aUser.setUserID(response.getString("id"));

                                    DataManager.getInstance().getCurrentUser().setUserID(response.getString("id"));
                                    DataManager.getInstance().storeCurrentUser();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Intent aIntent = new Intent(getBaseContext(), PayPerUseActivity.class);
                                aIntent.putExtra("fromOnboarding", true);
                                startActivity(aIntent);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // The loader closes on every failure, before any parsing of the
                                // body.
                                ViewStackManager.dismissBasicLoader();

                                try {
                                    // isNull is true both when "errors" is absent and when it is
                                    // JSON null. Either way, and when no body came (a network
                                    // error or a timeout), no alert is shown.
                                    if (errorResponse != null && !errorResponse.isNull("errors")) {
                                        // getJSONArray throws JSONException when "errors" is
                                        // present but not an array; the outer catch prints it and
                                        // no alert appears.
                                        JSONArray jsonArray = errorResponse.getJSONArray("errors");
                                        // Collects one line per error code so that a single alert
                                        // can list all of them.
                                        String errorMessage = "";

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // A taken email stops the loop, so codes after it are
                                            // never read. Any message already built from earlier
                                            // codes is still shown after the loop, in addition to
                                            // this alert.
                                            if (jsonArray.get(i).equals("email_already_registered")) {
                                                // The first button opens login with the typed email
                                                // and closes this screen; the second only dismisses
                                                // the alert so a different email can be entered.
                                                ViewStackManager.showAlert(CreateAccountActivity.this, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ViewStackManager.getInstance().dismissAlert();

                                                        Intent aIntent = new Intent(CreateAccountActivity.this, LoginActivity.class);
                                                        aIntent.putExtra("emailAddress", emailAddressField.getText().toString());
                                                        startActivity(aIntent);

                                                        finish();
                                                    }
                                                }, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        ViewStackManager.dismissAlert();
                                                    }
                                                }, getResources().getString(R.string.Error), getResources().getString(R.string.email_exists), getResources().getString(R.string.Login), getResources().getString(R.string.register_different_email));

                                                break;
                                            } else {
                                                try {
                                                    // Error codes map to string resources; unknown codes are shown as-is
                                                    int identifier = getResources().getIdentifier(jsonArray.getString(i), "string", getPackageName());

                                                    // The separator is added before each entry except
                                                    // the first.
                                                    if (errorMessage.length() > 0) {
                                                        errorMessage += "\n";
                                                    }
                                                    if (identifier != 0) {
                                                        errorMessage += getResources().getString(identifier);
                                                    } else {
                                                        errorMessage += jsonArray.getString(i);
                                                    }
                                                } catch (Resources.NotFoundException e) {
                                                    e.printStackTrace();

                                                    // If the resource lookup throws, the raw code is
                                                    // shown on its own and the handler returns, dropping
                                                    // the rest of the array and any message already
                                                    // built.
                                                    ViewStackManager.showAlert(CreateAccountActivity.this, null, null, getResources().getString(R.string.Error), jsonArray.getString(i), "", getResources().getString(R.string.Okay));
                                                    return;
                                                }
                                            }
                                        }

                                        // When nothing was collected, for example when "errors" is
                                        // an empty array, no alert is shown.
                                        if (errorMessage.length() > 0) {
                                            ViewStackManager.showAlert(CreateAccountActivity.this, null, null, getResources().getString(R.string.Error), errorMessage, "", getResources().getString(R.string.Okay));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                        }
                    });
        }
    }
}
