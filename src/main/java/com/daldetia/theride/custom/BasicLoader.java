package com.daldetia.theride.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daldetia.theride.R;
import com.daldetia.theride.data.App;

/**
 * This dialog is just a plain loading view.
 * 
 *
 */
public class BasicLoader extends Dialog{
	
    public BasicLoader(Context context) {
        super(context,android.R.style.Theme);
    }

    /**
     * Shows a {@link BasicLoader}
     * @param context the context where this loader is shown
     * @return a {@link Dialog}
     */
    public static BasicLoader show(Context context) {
    	
        final BasicLoader loader = new BasicLoader(context);
        // Inflates through the context from App.getmContext() rather than the given one, so theme
        // attributes in this layout resolve against that context.
        View currentView = LayoutInflater.from(App.getmContext()).inflate(R.layout.basic_loading_screen_layout, null);

        loader.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loader.setContentView(currentView);
        // Cannot be dismissed by the user. The caller must keep the returned loader and dismiss
        // it.
        loader.setCancelable(false);
        
        loader.getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = loader.getWindow().getAttributes();
        lp.dimAmount=0.2f;
        loader.getWindow().setAttributes(lp); 
        loader.show();
        return loader;
    }
  
    
    
}
