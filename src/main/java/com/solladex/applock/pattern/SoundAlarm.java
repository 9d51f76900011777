/*
 * Runs a timed alarm on an Activity's window. setAlarm posts alarmRunnable, whose first run starts
 * looping sound and vibration. Each later run, one second apart, swaps the screen brightness
 * between 0.1 and 0.9. Once more than ALARM_TIME has passed, the runnable calls cancelAlarm. The
 * static Constants.isAlarmOn flag tells a first run from later ones, and every leaf view in the
 * given layout stays disabled while the alarm runs.
 */
package com.solladex.applock.pattern;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solladex.applock.pattern.util.Constants;

public class SoundAlarm {
	private Context context;
	/**
	 * In milliseconds. With a delay of 1000, the alarm stops on the first run after 15 s, roughly
	 * the sixteenth run.
	 */
	private static final int ALARM_TIME = 15000;
	private Window window; 
	private WindowManager.LayoutParams params;
	private int delay; 
    private Handler alarmHandler;
    private Vibrator vibrator;
    /**
     * Starts false, so the first swap sets brightness to 0.9.
     */
    private boolean hasBrightness;
    private MediaPlayer mp;
    private PendingIntent sender;
    private AlarmManager am;
    private RelativeLayout layout;
    private long alarmStartTime;
    
    public SoundAlarm(Context ctx, RelativeLayout relayout) {
        context = ctx;
        layout = relayout;
        // The context must be an Activity, or this cast throws.
        window = ((Activity) context).getWindow();
        params = window.getAttributes();
        delay = 1000;
        // Clearing the shared flag makes the first run of this instance start the sound.
        Constants.isAlarmOn = false;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        alarmHandler = new Handler();
    }
    
	public void startAlarm() {
		// create returns null on failure; the sound is then skipped but the vibration still runs.
		mp = MediaPlayer.create(context, R.raw.sound_alarm);
    	if(mp != null) {
            mp.setLooping(true);
    		mp.start();
    	}
		if(vibrator != null) {
    		vibrate();
    	}
	}
	
	public void vibrate() {
		int dot = 150;      // Length of a Morse Code "dot" in milliseconds
        int short_gap = 150;      // Length of Gap Between dots/dashes
        long[] pattern = {
                dot, short_gap, dot, short_gap, dot, short_gap, dot, short_gap
        };
        
        // The first value is the wait before vibrating, and the values then alternate on and off,
        // giving 150 ms pulses with 150 ms gaps. Repeat index 0 loops the pattern until cancel in
        // stopAlarm.
        vibrator.vibrate(pattern,0);
	}

	public void stopAlarm() {
		if(vibrator != null){
			vibrator.cancel();
		}
		
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
    	// Drops the brightness override and returns to the user's setting.
    	params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    	window.setAttributes(params);
        Constants.isAlarmOn = false;
	}
	
    public void setAlarm() {
		alarmStartTime = System.currentTimeMillis();
        // The Handler was built on the constructing thread's looper, so the first run happens
        // there almost at once.
        alarmHandler.post(alarmRunnable);
        if (layout != null)
        	enableViews(false, layout);
    }

    public void cancelAlarm() {
        if (layout != null)
        	enableViews(true, layout);
        // This removes the repost that the runnable queues before it checks the elapsed time,
        // which is what actually ends the loop.
        if (alarmHandler != null && alarmRunnable != null)
        	alarmHandler.removeCallbacks(alarmRunnable);
        if (sender != null && am != null)
        	am.cancel(sender);
        Constants.isAlarmOn = false;
    	// stopAlarm also drops the brightness override.
    	stopAlarm();
    }
    
    Runnable alarmRunnable = new Runnable() {
		@Override
		public void run() { 
			if (!Constants.isAlarmOn) {
				Toast.makeText(context, context.getResources().getString(R.string.alarm_string), Toast.LENGTH_SHORT).show();

	        	//alarm not yet on
				startAlarm();
		        Constants.isAlarmOn = true;
			} else {
				if (hasBrightness) {
		        	//alarm started but brightness is high...so change to low
	            	params.screenBrightness = 0.1f;
				} else {
					//alarm started but brightness is low...so change to high
					params.screenBrightness = 0.9f;
				}
	            hasBrightness = !hasBrightness;
				window.setAttributes(params);
			}
			
			// The runnable reposts itself before the time check, so stopping depends on
			// cancelAlarm removing this callback.
			if (alarmHandler != null)
	            alarmHandler.postDelayed(this, delay); 
	        
        	//if the alarm has been on more than ALARM_TIME then stop
            if ((System.currentTimeMillis() - alarmStartTime) > ALARM_TIME) {
            	cancelAlarm();
            }
		}
	};
    
    /**
     * Only leaf views are toggled; the ViewGroups themselves keep their enabled state.
     */
    private void enableViews(boolean enable, ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup){
               enableViews(enable, (ViewGroup)child);
            } else {
               child.setEnabled(enable);
            }
        }
     }
}
