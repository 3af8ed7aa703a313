/*
 * Non-cancelable dialog that shows the time elapsed since the current booking was created and,
 * once quotes exist, swaps its subtitle for one picked by that time. show sets up the view and the
 * first values, then starts a Runnable on a static Handler that updates every second; dismiss
 * removes it. The subtitle view, start time, handler and runnable are static, so each show
 * replaces what the previous loader used.
 */
package com.daldetia.theride.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.daldetia.theride.R;
import com.daldetia.theride.global.DataManager;
import com.daldetia.theride.global.Theme;

import java.util.Date;
import java.util.Map;

/**
 * The <code>CircularLoader</code> is the Dialog that is displayed to the user
 * showing the time elapsed while a taxi is being found. It will also
 * cycle through different groups of quotes depending on how much time has elapsed. 
 * 
 *
 */
public class CircularLoader extends Dialog{
	
	/**
	 * Static, so it holds the subtitle of the latest loader shown; setting text before any show
	 * throws NullPointerException.
	 */
	private static TextView loadingSubtitle;
	
	/**
	 * Bound to the looper of the thread that loads this class, and every tick runs on that looper.
	 */
	private static Handler handler = new Handler();

	/**
	 * Epoch milliseconds that the elapsed time is measured from.
	 */
	private static long startTime = 0;

	private static Runnable runner;

	private static Map.Entry lastEntry;

	
	
	/**
	 * @param loadingSubtitle the loadingSubtitle to set
	 */
	public static void setLoadingSubtitle(String loadingSubtitle) {
		CircularLoader.loadingSubtitle.setText(loadingSubtitle);
	}
	
	@Override
	public void dismiss() {
		
		super.dismiss();
		
		// Stops the self-reposting tick; only the runnable from the latest show is removed,
		// because each show overwrites runner.
		handler.removeCallbacks(runner);
		
	}
    
    public void updateCopy(Context context, boolean reassigning) {
    	
    	if (reassigning) {
			
    		setLoadingSubtitle(context.getResources().getString(R.string.finding_another_cab));
    		
    	}else{
			
    		setLoadingSubtitle(context.getResources().getString(R.string.were_connecting_you_with_a_taxi));
    	
		}
	}
    
    public CircularLoader(Context context) {
        super(context,android.R.style.Theme);
    }

    /**
     * Show the {@link CircularLoader} with the given listener and bool reassigning a cab
     * @param context the context from which this was shown
     * @param cancelListener the listener for the cancel button
     * @param reassigning whether the app is finding a new cab
     * @return a new {@link CircularLoader}
     */
    public static CircularLoader show(Context context,final View.OnClickListener cancelListener, boolean reassigning) {
    	
        final CircularLoader circularLoader = new CircularLoader(context);
        
        View currentView = View.inflate(context,R.layout.circular_loader,null);
        
        Button cancelButton = (Button) currentView.findViewById(R.id.cancel_taxi_button);
        
        loadingSubtitle = (TextView) currentView.findViewById(R.id.taxi_blurb);
        
        final TextView timeLabel = (TextView) currentView.findViewById(R.id.time_label_2);
        
        final TextView timeUnitLabel = (TextView) currentView.findViewById(R.id.time_type_label_2);
        
        Theme.regularFont(currentView, R.id.taxi_blurb);
        Theme.regularFont(currentView, R.id.time_label_2);
        Theme.regularFont(currentView, R.id.time_type_label_2);
        Theme.lightFont(currentView, R.id.cancel_taxi_button);
        
        
        cancelButton.setOnClickListener(cancelListener);
        
        if (reassigning) {
			
        	loadingSubtitle.setText(context.getResources().getString(R.string.finding_another_cab));
        	
		}else{
			
        	loadingSubtitle.setText(context.getResources().getString(R.string.were_connecting_you_with_a_taxi));
        
		}

        
        // With no booking or no creation date, timing starts now, so the first display is 00
        // seconds.
        Date currentDate = new Date();
    	startTime = currentDate.getTime();
    	
    	if (DataManager.getInstance().getCurrentBooking() != null
    			&& DataManager.getInstance().getCurrentBooking().getCreatedDate() != null) {
			
    		startTime = DataManager.getInstance().getCurrentBooking().getCreatedDate().getTime();
    		Log.e("Response Obj StartTime", "Using booking time " + startTime );
		}
        long elapsedMillis = currentDate.getTime() - startTime;
        
        // Example: 125,000 ms gives 5 s and 2 min; 3,725,000 ms gives 62 min.
        int seconds = (int) (elapsedMillis / 1000) % 60 ;
        // Whole minutes, never wrapped into hours.
        int minutes = (int) (elapsedMillis / (1000*60));
        
        Log.e("Response Obj StartTime", "StartTime " + startTime 
        		+ " Current Time " +  currentDate.getTime() + 
        		" Seconds " + seconds + " minutes " + minutes);
        
        String elapsedTime;
        // Under a minute the label shows two-digit seconds, then two-digit whole minutes: 45,000
        // ms shows 45 seconds and 130,000 ms shows 02 minutes.
        if (minutes == 0) {
			
        	elapsedTime = String.format("%02d", seconds);

        	timeLabel.setText(elapsedTime);
    		timeUnitLabel.setText(context.getResources().getString(R.string.seconds));

		}else{

        	elapsedTime = String.format("%02d", minutes);

        	timeLabel.setText(elapsedTime);

        	timeUnitLabel.setText(context.getResources().getString(R.string.minutes));
		}
        
        // Recomputes from startTime on each tick instead of counting ticks, so late ticks do not
        // make the display drift.
        runner = new Runnable() {
			
			@Override
			public void run() {

	        	Date now = new Date();
		        long elapsedMillis = now.getTime() - startTime;
		        int seconds = (int) (elapsedMillis / 1000) % 60 ;
		        int minutes = (int) (elapsedMillis / (1000*60));
		        // The whole elapsed time: 62 min 5 s gives 3725.
		        int totalSeconds = minutes*60 + seconds;
		        
		        String elapsedTime;
		        if (minutes == 0) {
					
		        	elapsedTime = String.format("%02d", seconds);

		        	timeLabel.setText(elapsedTime);

		        	timeUnitLabel.setText(context.getResources().getString(R.string.seconds));

				}else{

					elapsedTime = String.format("%02d", minutes);

					timeLabel.setText(elapsedTime);

					timeUnitLabel.setText(context.getResources().getString(R.string.minutes));
					
				}
		        
		        // Shows the labels only when both are hidden, which depends on their initial state
		        // in the layout.
		        if (timeLabel.getVisibility() != View.VISIBLE
		        		&& timeUnitLabel.getVisibility() != View.VISIBLE) {
		        	
		        	timeLabel.setVisibility(View.VISIBLE);
		        	timeUnitLabel.setVisibility(View.VISIBLE);
					
				}
		        
		        // Picks the first entry, in the map's iteration order, whose key is at most the
		        // elapsed seconds; e.g. with keys iterated as 120, 60, 0 and 75 s elapsed, the
		        // quote for 60 is used. No match sets an empty subtitle, and any text from
		        // updateCopy is overwritten on the next tick.
		        if (DataManager.getInstance().getQuotes().size() > 0) {
					
		        	String quote = "";
					for (Map.Entry<Integer, String> pair : DataManager.getInstance().getQuotes().entrySet()) {
						
						int key = pair.getKey();
				    	if (totalSeconds >= key) {
							
				    		quote = pair.getValue();
				    		break;
				    		
						}
				        
				    }
					
					setLoadingSubtitle(quote);
					
				}
		        
		        // Reposts itself, so it keeps running once a second until dismiss removes it.
		        handler.postDelayed(this, 1000);
			}
		};
        
        // The first tick comes one second after show; until then the values set above stay on
        // screen.
        handler.postDelayed(runner, 1000);
        
        circularLoader.requestWindowFeature(Window.FEATURE_NO_TITLE);
        circularLoader.setContentView(currentView);
        circularLoader.setCancelable(false);
        
        circularLoader.getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams lp = circularLoader.getWindow().getAttributes();
        lp.dimAmount=0.2f;
        circularLoader.getWindow().setAttributes(lp); 
        circularLoader.show();
        return circularLoader;
    }
  
    
    
}
