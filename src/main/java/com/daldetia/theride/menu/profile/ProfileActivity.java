/*
 * Lets the signed-in user edit first name, last name, email (entered twice), password and mobile
 * number, prefilled from the current user held by DataManager. A back/next nav bar moves a cursor,
 * currentTextField, through the fixed order first name, last name, email, confirm email, password,
 * mobile number. Going past the last field hides the keyboard and nav bar and reveals the save
 * button. Touching any field makes it the cursor, brings the nav bar back and hides save again.
 * Save runs processAccount, which shakes the labels of empty fields or mismatched emails and sends
 * the update through APIManager only when every check passes; on HTTP 200 the edited values are
 * copied into the current user and stored.
 */
package com.daldetia.theride.menu.profile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldetia.theride.R;
import com.daldetia.theride.base.BaseActivityWithHeader;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;
import com.daldetia.theride.global.ViewStackManager;
import com.daldetia.theride.requests.APIManager;
import com.daldetia.theride.requests.TheRideJsonResponseHandler;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivityWithHeader {
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailAddressField;
    private EditText confirmEmailAddress;
    private EditText passwordField;
    private EditText mobileNumberField;
    /**
     * Field the nav bar is positioned on; starts at first name and is changed by the back/next
     * listeners and by showNavLayout when a field is touched.
     */
    private EditText currentTextField;
    private Button nextButton;
    private Button backButton;
    private Button saveButton;
    private LinearLayout navLayout;
    private LinearLayout profileLayout;
    private FloatLabeledEditText floatedLabelFirstName;
    private FloatLabeledEditText floatedLabelLastName;
    private FloatLabeledEditText floatedLabelEmailAddress;
    private FloatLabeledEditText floatedLabelConfirmEmailAddress;
    private FloatLabeledEditText floatedLabelMobileNumber;
    /**
     * Unlike the other labels this one is a plain FrameLayout, and processAccount shakes it as a
     * whole when the password is empty.
     */
    private FrameLayout floatedLabelPassword;
    /**
     * True while the nav bar is treated as shown; it is set false only when next passes the mobile
     * number field, and showNavLayout reads it to re-show the bar.
     */
    private boolean keyboardUp;
    private boolean didMoveUp;
    /**
     * Whether the password is currently shown in plain text; flipped by each tap on the showLabel
     * icon.
     */
    private boolean showText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so the root view can be kept for child lookups and handed to the
        // Theme font helpers.
        final View relativeLayout = View.inflate(this, R.layout.profile_layout_v2, null);
        setContentView(relativeLayout);

        getHeader().setTitleLabel(getResources().getString(R.string.edit_profile));
        getHeader().setSubPage();
        getHeader().getCloseButton().setText(getResources().getString(R.string.Back));
        getHeader().getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These flags must be set before any listener below can fire; keyboardUp starts true so
        // the first field touch does not re-show the nav bar.
        keyboardUp = true;
        showText = false;
        didMoveUp = false;

        firstNameField = (EditText) relativeLayout.findViewById(R.id.first_name);
        lastNameField = (EditText) relativeLayout.findViewById(R.id.last_name);
        passwordField = (EditText) relativeLayout.findViewById(R.id.password);
        confirmEmailAddress = (EditText) relativeLayout.findViewById(R.id.confirm_email_address);
        emailAddressField = (EditText) relativeLayout.findViewById(R.id.email_address);
        mobileNumberField = (EditText) relativeLayout.findViewById(R.id.mobile_number);
        saveButton = (Button) relativeLayout.findViewById(R.id.save_button);
        backButton = (Button) relativeLayout.findViewById(R.id.back_button);
        nextButton = (Button) relativeLayout.findViewById(R.id.next_button);
        floatedLabelFirstName = (FloatLabeledEditText) relativeLayout.findViewById(R.id.floatedLabelFirstName);
        floatedLabelLastName = (FloatLabeledEditText) relativeLayout.findViewById(R.id.floatedLabelLastName);
        floatedLabelEmailAddress = (FloatLabeledEditText) relativeLayout.findViewById(R.id.floatedLabelEmailAddress);
        floatedLabelConfirmEmailAddress = (FloatLabeledEditText) relativeLayout.findViewById(R.id.floatedLabelConfirmEmailAddress);
        floatedLabelPassword = (FrameLayout) relativeLayout.findViewById(R.id.floatedLabelPassword);
        floatedLabelMobileNumber = (FloatLabeledEditText) relativeLayout.findViewById(R.id.floatedLabelMobileNumber);
        navLayout = (LinearLayout) relativeLayout.findViewById(R.id.nav_layout);

        // hide/show password
        profileLayout = (LinearLayout) relativeLayout.findViewById(R.id.linearLayout);
        ImageView showLabel = (ImageView)relativeLayout.findViewById(R.id.showLabel);
        showLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PasswordTransformationMethod masks the characters, while
                // HideReturnsTransformationMethod leaves them readable (it only hides line
                // returns), so each tap swaps between the two.
                if(showText) {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showText = false;
                } else {
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showText = true;
                }
            }
        });

        // set the fonts
        Theme.lightFont(relativeLayout, R.id.first_name);
        Theme.lightFont(relativeLayout, R.id.last_name);
        Theme.lightFont(relativeLayout, R.id.password);
        Theme.lightFont(relativeLayout, R.id.email_address);
        Theme.lightFont(relativeLayout, R.id.confirm_email_address);
        Theme.lightFont(relativeLayout, R.id.mobile_number);
        Theme.mediumFont(relativeLayout, R.id.create_account);
        Theme.mediumFont(relativeLayout, R.id.next_button);
        Theme.mediumFont(relativeLayout, R.id.back_button);

        // Confirm email is filled with the same stored email, so the equality check in
        // processAccount passes unless the user edits only one of them.
        firstNameField.setText(DataManager.getInstance().getCurrentUser().getFirstName());
        lastNameField.setText(DataManager.getInstance().getCurrentUser().getLastName());
        passwordField.setText(DataManager.getInstance().getCurrentUser().getPassword());
        confirmEmailAddress.setText(DataManager.getInstance().getCurrentUser().getEmailAddress());
        emailAddressField.setText(DataManager.getInstance().getCurrentUser().getEmailAddress());
        mobileNumberField.setText(DataManager.getInstance().getCurrentUser().getPhoneNumber());

        // Fetched once and captured by both nav listeners to show and hide the keyboard.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The cursor starts on the first field, matching the back button's close-on-first-field
        // case.
        currentTextField = firstNameField;
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTextField.setBackgroundColor(Color.WHITE);

                // Each branch moves the cursor one field earlier; for example from password, back
                // lands on confirm email. On the first field the screen is closed instead.
                if (currentTextField.equals(firstNameField)) {
                    finish();
                    currentTextField = firstNameField;
                    moveScreenDown();
                } else if (currentTextField.equals(lastNameField)) {
                    // Once the cursor is back on first name, another back would close the screen,
                    // so the label reads Cancel; the next listener restores Back when leaving
                    // first name.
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
                    currentTextField = passwordField;
                    moveScreenDown();
                }

                // Making the field focusable in touch mode before requestFocus lets it take focus
                // even though the change came from a button press.
                currentTextField.setFocusableInTouchMode(true);
                currentTextField.requestFocus();

                // Save only appears after next passes the last field, so stepping back hides it
                // again.
                if(saveButton.getVisibility() == View.VISIBLE){
                    saveButton.setVisibility(View.GONE);
                }

                imm.showSoftInput(currentTextField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTextField.setBackgroundColor(Color.WHITE);

                // Each branch moves the cursor one field later; for example from email, next lands
                // on confirm email.
                if (currentTextField.equals(firstNameField)) {
                    currentTextField = lastNameField;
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
                    // Only the move onto the mobile number field calls moveScreenUp, matching the
                    // touch listener on that field.
                    moveScreenUp();
                } else if (currentTextField.equals(mobileNumberField)) {
                    // Past the last field: the keyboard is hidden using the button's window token
                    // and the nav bar goes INVISIBLE, which keeps its space. keyboardUp goes false
                    // so a later field touch re-shows the bar, and save is revealed. The return
                    // skips the refocus below.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    navLayout.setVisibility(View.INVISIBLE);
                    keyboardUp = false;

                    if(saveButton.getVisibility() != View.VISIBLE){
                        saveButton.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                // Runs for every branch except the last, putting focus and the keyboard on the new
                // cursor field.
                currentTextField.setFocusableInTouchMode(true);
                currentTextField.requestFocus();
                imm.showSoftInput(currentTextField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processAccount();
            }
        });

        // Each touch listener returns false, leaving the event unconsumed so the EditText still
        // handles it normally and takes the cursor. They fire on every motion event of the touch,
        // not only the first.
        firstNameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        lastNameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        emailAddressField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        confirmEmailAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenDown();
                return false;
            }
        });

        mobileNumberField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNavLayout(v);
                moveScreenUp();
                return false;
            }
        });
    }


    private void moveScreenUp() {
    }

    private void moveScreenDown() {
    }

    /**
     * Makes the touched view the cursor; the cast requires an EditText, and every caller in this
     * class passes one of the six fields.
     */
    public void showNavLayout(View v) {
        currentTextField = (EditText) v;

        // Resets the hint to gray, undoing the red hint that processAccount sets on an empty field
        // once the user returns to it.
        currentTextField.setHintTextColor(Color.parseColor("#808080"));

        // Shows the nav bar only after the next listener hid it at the end of the sequence.
        if (!keyboardUp) {
            navLayout.setVisibility(View.VISIBLE);
            keyboardUp = true;
        }

        // Any field touch hides save until the user steps past the last field again.
        if (saveButton.getVisibility() == View.VISIBLE) {
            saveButton.setVisibility(View.GONE);
        }
    }


    /**
     * Every check runs even after a failure, so all offending labels shake at once. For example,
     * an empty last name plus emails that differ shakes the last-name label and both email labels,
     * turns the last-name hint red, and sends no request.
     */
    private void processAccount(){
        boolean hasError = false;
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        if (firstNameField.getText().toString().length() == 0) {
            firstNameField.setHintTextColor(Color.RED);
            floatedLabelFirstName.startAnimation(shake);
            hasError = true;
        }

        if (lastNameField.getText().toString().length() == 0) {
            lastNameField.setHintTextColor(Color.RED);
            floatedLabelLastName.startAnimation(shake);
            hasError = true;
        }

        if (emailAddressField.getText().toString().length() == 0) {
            emailAddressField.setHintTextColor(Color.RED);
            floatedLabelEmailAddress.startAnimation(shake);
            hasError = true;
        }

        if (passwordField.getText().toString().length() == 0) {
            passwordField.setHintTextColor(Color.RED);
            floatedLabelPassword.startAnimation(shake);
            hasError = true;
        }

        if (confirmEmailAddress.getText().toString().length() == 0) {
            confirmEmailAddress.setHintTextColor(Color.RED);
            floatedLabelConfirmEmailAddress.startAnimation(shake);
            hasError = true;
        }

        // Compares the exact text, so a difference only in letter case still fails. No hint is
        // recolored here, since the fields may be non-empty.
        if(!emailAddressField.getText().toString().equals(confirmEmailAddress.getText().toString())){
            floatedLabelEmailAddress.startAnimation(shake);
            floatedLabelConfirmEmailAddress.startAnimation(shake);
            hasError = true;
        }

        if (mobileNumberField.getText().toString().length() == 0) {
            mobileNumberField.setHintTextColor(Color.RED);
            floatedLabelMobileNumber.startAnimation(shake);
            hasError = true;
        }
        // The loader is shown before the request starts and is dismissed in onSuccess.
        if (!hasError) {
            ViewStackManager.showBasicLoader(this);
            // Arguments go in the order first name, last name, mobile, email, password, which
            // differs from the on-screen field order.
            APIManager.getInstance().updateUserRequest(firstNameField.getText().toString(),
                                                       lastNameField.getText().toString(),
                                                       mobileNumberField.getText().toString(),
                                                       emailAddressField.getText().toString(),
                                                       passwordField.getText().toString(),
                                                       new TheRideJsonResponseHandler(this){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The loader is dismissed before the status check, so it closes on any status
                    // delivered to onSuccess.
                    ViewStackManager.dismissBasicLoader();
                    // Only an HTTP 200 copies the edits into the current user. The values are read
                    // from the fields when the response arrives, not when save was pressed.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        DataManager.getInstance().getCurrentUser().setFirstName(firstNameField.getText().toString());
                        DataManager.getInstance().getCurrentUser().setLastName(lastNameField.getText().toString());
                        DataManager.getInstance().getCurrentUser().setPassword(passwordField.getText().toString());
                        DataManager.getInstance().getCurrentUser().setEmailAddress(emailAddressField.getText().toString());
                        DataManager.getInstance().getCurrentUser().setPhoneNumber(mobileNumberField.getText().toString());
                        // Called after all five setters so the stored user holds the complete set
                        // of edits.
                        DataManager.getInstance().storeCurrentUser();
                    }
                }
            });
        }
    }
}
