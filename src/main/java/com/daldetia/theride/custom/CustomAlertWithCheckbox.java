/*
 * Shows a non-cancelable dialog with a title, a message, up to two buttons and a checkbox, and
 * passes every checkbox change to the current user's setDontShowPopUp before storing the user at
 * once. Tapping anywhere on the checkbox row also toggles the box. A null cancel listener makes
 * cancel just dismiss; a null action listener hides the action button and stretches cancel across
 * the bottom.
 */
package com.daldetia.theride.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.DataManager;

public class CustomAlertWithCheckbox extends Dialog{

	public CustomAlertWithCheckbox(Context context) {
        super(context,android.R.style.Theme);
    }

    public static CustomAlertWithCheckbox show(final Context context, String anErrorTitle, String anErrorMessage, final View.OnClickListener anActionListener, final View.OnClickListener aCancelListener, 
    		String actionButtonName, String cancelButtonName) {
        // Final so the default cancel listener can dismiss it.
        final CustomAlertWithCheckbox alert = new CustomAlertWithCheckbox(context);
        View currentView = View.inflate(context,R.layout.custom_alert_withcheckbox,null);
        Button actionButton = (Button) currentView.findViewById(R.id.action_button);
        Button cancelButton = (Button) currentView.findViewById(R.id.cancel_button);
        final CheckBox checkBoxView = (CheckBox) currentView.findViewById(R.id.checkbox);
        checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Needs a non-null current user whenever the box changes.
				DataManager.getInstance().getCurrentUser().setDontShowPopUp(isChecked);
				DataManager.getInstance().storeCurrentUser();
				
			}
		});
        LinearLayout checkBoxLayout = (LinearLayout) currentView.findViewById(R.id.checkbox_layout);
        // setChecked fires the change listener above, so a tap on the row saves the setting the
        // same way a direct tap on the box does.
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (checkBoxView.isChecked()) {

					checkBoxView.setChecked(false);

				}else{

					checkBoxView.setChecked(true);        	

				}
				
			}
        });
        
        actionButton.setText(actionButtonName);
        cancelButton.setText(cancelButtonName);
        
        TextView errorTitle = (TextView) currentView.findViewById(R.id.alert_title);
        TextView errorMessage = (TextView) currentView.findViewById(R.id.error_message);
        
        errorTitle.setText(anErrorTitle);
        errorMessage.setText(anErrorMessage);
        
        // A supplied listener replaces the dismiss, so it must close the dialog itself if the
        // dialog should close.
        if (aCancelListener == null) {
        	
        	cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					alert.dismiss();
					
				}
			});
        	
        }else{
        	
        	cancelButton.setOnClickListener(aCancelListener);
        
		}
        
        if (anActionListener == null) {
        	
        	actionButton.setVisibility(View.GONE);
        	// The lone cancel button takes the full width and the round-bottom-corner background.
        	cancelButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT));
        	cancelButton.setBackgroundResource(R.drawable.button_with_round_bottom_corners);
        	
        }else{
        	
        	actionButton.setOnClickListener(anActionListener);
        
		}
        
        // Must come before setContentView, or Android throws when the feature is requested.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(currentView);
        alert.setCancelable(false);
        
        alert.getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
        // The attributes are read, changed and written back; 0.2 dims what lies behind only
        // lightly.
        lp.dimAmount=0.2f;
        alert.getWindow().setAttributes(lp); 
        alert.show();
        return alert;
    }


}
