package com.daldetia.theride.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldetia.theride.R;

/**
 * The <code>AlertView</code> displays errors encountered by the user on screen.
 * It has a title, a message, a button with text and another button with a text. 
 *
 *
 */
public class AlertView extends Dialog{
	
    /**
     * Starts from the full-screen android.R.style.Theme. show() then centres the window and sets
     * the dim level.
     */
    public AlertView(Context context) {
        super(context,android.R.style.Theme);
    }

    /**
     * Displays a {@link AlertView} with the given properties.
     * @param context the Context object from where the alert was invoked
     * @param anErrorTitle the title of the {@link AlertView}
     * @param anErrorMessage the message to display
     * @param anActionListener the button listener for the action button
     * @param aCancelListener the button listener for the cancel button
     * @param actionButtonName the name for the action button
     * @param cancelButtonName the name for the cancel button
     * @return the shown {@link AlertView}
     */
    public static AlertView show(Context context, String anErrorTitle, String anErrorMessage, 
    		final View.OnClickListener anActionListener, final View.OnClickListener aCancelListener, 
    		String actionButtonName, String cancelButtonName) {
    	
        final AlertView alertView = new AlertView(context);
        View currentView = View.inflate(context,R.layout.custom_alert,null);
        
        Button actionButton = (Button) currentView.findViewById(R.id.action_button);
        Button cancelButton = (Button) currentView.findViewById(R.id.cancel_button);
        ImageView alertImage = (ImageView) currentView.findViewById(R.id.imageView3);
        
        actionButton.setText(actionButtonName);
        cancelButton.setText(cancelButtonName);
        
        TextView errorTitle = (TextView) currentView.findViewById(R.id.alert_title);
        TextView errorMessage = (TextView) currentView.findViewById(R.id.error_message);
        
        errorTitle.setText(anErrorTitle);
        errorMessage.setText(anErrorMessage);
        
        // With no cancel listener, the button just dismisses. A supplied listener replaces that
        // behaviour, so it must dismiss the dialog itself, because the dialog is not cancelable.
        if (aCancelListener == null) {
        	
        	cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					alertView.dismiss();
					
				}
			});
        	
        }else{
        	
        	cancelButton.setOnClickListener(aCancelListener);
        
		}
        
        // With no action listener, the alert becomes single-button. The cancel button is stretched
        // to full width with rounded bottom corners. The new LinearLayout params assume its parent
        // is a LinearLayout.
        if (anActionListener == null) {
        	
        	actionButton.setVisibility(View.GONE);
        	cancelButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT));
        	cancelButton.setBackgroundResource(R.drawable.button_with_round_bottom_corners);
        	
        }else{
        	
        	actionButton.setOnClickListener(anActionListener);
        
		}
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
				(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
        
        // anErrorTitle must be non-null. An empty title is hidden and the image gets a 400 px
        // bottom margin. Its FrameLayout params assume a FrameLayout parent.
        if (anErrorTitle.length() == 0) {

        	errorTitle.setVisibility(View.GONE);
        	params.setMargins(0, 0, 0, 400);
        	
        	alertImage.setLayoutParams(params);

		}else{
			errorTitle.setVisibility(View.VISIBLE);
		}
       
        // Must come before setContentView, or the window rejects the feature request.
        alertView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertView.setContentView(currentView);
        
        alertView.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back presses and outside touches do nothing. Only the button listeners can close the
        // alert.
        alertView.setCancelable(false);
        alertView.getWindow().getAttributes().gravity = Gravity.CENTER;

        // With FLAG_DIM_BEHIND set above, 0.2 darkens the content behind the dialog by 20%.
        WindowManager.LayoutParams lp = alertView.getWindow().getAttributes();
        lp.dimAmount=0.2f;
        alertView.getWindow().setAttributes(lp); 
        alertView.show();
        return alertView;
    }
    
    /**
     * Displays a {@link AlertView} with the given properties.
     * @param context the Context object from where the alert was invoked
     * @param anErrorTitle the title of the {@link AlertView}
     * @param anErrorMessage the message to display
     * @param anActionListener the button listener for the action button
     * @param aCancelListener the button listener for the cancel button
     * @param actionButtonName the name for the action button
     * @param cancelButtonName the name for the cancel button
     * @param successImageResource the drawable to show in the alert image
     * @return returns a new {@link AlertView}
     */
    public static AlertView showSuccess(Context context, String anErrorTitle, 
    		String anErrorMessage, final View.OnClickListener anActionListener, 
    		final View.OnClickListener aCancelListener, 
    		String actionButtonName, String cancelButtonName, 
    		int successImageResource) {
    	
        final AlertView alertView = new AlertView(context);
        View currentView = View.inflate(context,R.layout.custom_alert,null);
        
        Button actionButton = (Button) currentView.findViewById(R.id.action_button);
        Button cancelButton = (Button) currentView.findViewById(R.id.cancel_button);
        ImageView alertImage = (ImageView) currentView.findViewById(R.id.imageView3);
        
        // The caller's drawable replaces the layout's default image.
        alertImage.setImageResource(successImageResource);
        
        actionButton.setText(actionButtonName);
        cancelButton.setText(cancelButtonName);
        
        TextView errorTitle = (TextView) currentView.findViewById(R.id.alert_title);
        TextView errorMessage = (TextView) currentView.findViewById(R.id.error_message);
        
        errorTitle.setText(anErrorTitle);
        errorMessage.setText(anErrorMessage);
        
        if (aCancelListener == null) {
        	
        	cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					alertView.dismiss();
					
				}
			});
        	
        }else{
        	
        	cancelButton.setOnClickListener(aCancelListener);
        
		}
        
        if (anActionListener == null) {
        	
        	actionButton.setVisibility(View.GONE);
        	cancelButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT));
        	cancelButton.setBackgroundResource(R.drawable.button_with_round_bottom_corners);
        	
        }else{
        	
        	actionButton.setOnClickListener(anActionListener);
        
		}
        
        // Unlike show(), an empty title stays visible and FLAG_DIM_BEHIND is not added here; only
        // dimAmount is set.
        alertView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertView.setContentView(currentView);
        
        alertView.setCancelable(false);
        alertView.getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = alertView.getWindow().getAttributes();
        lp.dimAmount=0.2f;
        alertView.getWindow().setAttributes(lp); 
        alertView.show();
        return alertView;
    }
    
}
