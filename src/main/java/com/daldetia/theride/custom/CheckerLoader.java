/*
 * Non-cancelable full-screen dialog with a looping spinner animation, a cancel button and a
 * subtitle. The static show builds and shows it and keeps the subtitle view on the instance, so
 * updateCopy can later switch between the two messages. A posted runnable starts the spinner
 * animation after layout, and onWindowFocusChanged starts it again.
 */
package com.daldetia.theride.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetia.theride.R;

public class CheckerLoader extends Dialog{
	
	private TextView loadingSubtitle;
	
    public CheckerLoader(Context context) {
        super(context,android.R.style.Theme);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Needs the content that show sets; it calls start on both focus gain and loss and skips
        // the superclass call.
        ImageView imageView = (ImageView)this.findViewById(R.id.spinner);
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();
    }
    
    /**
     * Must run after show, which sets loadingSubtitle; true picks the finding_another_cab string,
     * false the other one.
     */
    public void updateCopy(Context context, boolean reassigning) {
    	
    	if (reassigning) {
			
    		loadingSubtitle.setText(context.getResources().getString(R.string.finding_another_cab));
    		
    	}else{
			
    		loadingSubtitle.setText(context.getResources().getString(R.string.were_connecting_you_with_a_taxi));
    	
		}
	}
    

    public static CheckerLoader show(Context context,final View.OnClickListener cancelListener, boolean reassigning) {
    	
    	CheckerLoader checkerLoader = new CheckerLoader(context);
        View currentView = View.inflate(context,R.layout.checker_loading_screen_layout,null);
        
        ImageView spinner = (ImageView) currentView.findViewById(R.id.spinner);
        
        Button cancelButton = (Button) currentView.findViewById(R.id.cancel_button);
        
        TextView loadingSubtitle = (TextView) currentView.findViewById(R.id.loading_blurb2);
        checkerLoader.loadingSubtitle = loadingSubtitle;
        
        // No default is installed and the dialog is not cancelable, so the caller's listener is
        // what closes it.
        cancelButton.setOnClickListener(cancelListener);
        
        if (reassigning) {
			
        	loadingSubtitle.setText(context.getResources().getString(R.string.finding_another_cab));
        	
		}else{
			
        	loadingSubtitle.setText(context.getResources().getString(R.string.were_connecting_you_with_a_taxi));
        
		}

        // Posting defers the start until the spinner is attached, when its background animation
        // can run.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                final AnimationDrawable spinnerAnim = (AnimationDrawable) spinner.getBackground();
                // Makes the frames loop; the isRunning check leaves an animation that is already
                // started alone.
                spinnerAnim.setOneShot(false);
                if (!spinnerAnim.isRunning())
                    spinnerAnim.start();
            }
        });
        
        checkerLoader.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkerLoader.setContentView(currentView);
        checkerLoader.setCancelable(false);
        
        checkerLoader.getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = checkerLoader.getWindow().getAttributes();
        lp.dimAmount=0.2f;
        checkerLoader.getWindow().setAttributes(lp); 
        checkerLoader.show();
        return checkerLoader;
    }
  
    
    
}
