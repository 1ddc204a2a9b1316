/*
 * Detects shakes from the accelerometer and, in demo mode, answers them with a dialog in the
 * current activity. One shared instance lives in a static field. startShakeListener creates it and
 * registers the sensor callback, setActivity supplies the activity that showDialog needs, and
 * stopShakeListener unregisters it. The vector length of each reading feeds a decaying filter, and
 * a shake fires when the filtered value passes 15 in magnitude.
 */
package com.zalverel.listener;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;

import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.dialog.ShakeSensorDialogFragment;
import com.zalverel.utils.Utils;

public class ShakeSensorListener {
	public static final String SHAKE_SENSOR_DIALOG = "ShakeSensorDialog";
    Activity mActivity;

    /**
     * setActivity and stopShakeListener do nothing until getShakeListener or startShakeListener
     * has created this.
     */
    static ShakeSensorListener gShakeListener = null;
	boolean bRegistered = false;
	
	private SensorManager mSensorManager = (SensorManager) BaseApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
	
	// acceleration expected
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;
	

	private onShakeListener mListener = null;
	
	private long lastAccelTime = 0;

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent se)
		{
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
			float delta  = mAccelCurrent - mAccelLast;
			// The old value decays by 10 percent and the change in magnitude is added. At rest the
			// magnitude stays near 9.81, so delta is 0 and mAccel shrinks; a jump from 9.81 to 26
			// gives a delta of about 16.2, which alone crosses 15.
			mAccel = mAccel * 0.9f + delta;
			 
			if (Math.abs(mAccel) > 15f) {

                long currentTime = System.currentTimeMillis();
                // Callbacks come at least 5 milliseconds apart; the time is recorded even when no
                // listener is set.
                if ((currentTime - lastAccelTime) >= 5) {
                    if (mListener != null) {
                        mListener.onShaked();
					}
                    lastAccelTime = currentTime;
                }
			}
		}
		
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};
	
	public interface onShakeListener {
		void onShaked();
	}

    public static ShakeSensorListener getShakeListener() {
        if(gShakeListener == null) {
            gShakeListener = new ShakeSensorListener();
        }
        return gShakeListener;
    }


    public static void setActivity(Activity activity) {
        if(gShakeListener != null)
            gShakeListener.setLocalActivity(activity);
    }


	public static void stopShakeListener() {
        if(gShakeListener != null) {
            gShakeListener.stopListen();
        }
	}

    public static ShakeSensorListener startShakeListener() {

        // Returns null without touching the sensor when the demo_mode_allow resource is false.
        boolean enableDemo = BaseApplication.getContext().getResources().getBoolean(R.bool.demo_mode_allow);
        if(!enableDemo)
            return null;

        if(gShakeListener == null) {
            gShakeListener = new ShakeSensorListener();
        }

        ShakeSensorListener.gShakeListener.startListen(new onShakeListener() {

            @Override
            public void onShaked() {
            	if(Utils.restartedRegistered)
            	   return;
                ShakeSensorListener.gShakeListener.showDialog(null);
            }
        });

        return ShakeSensorListener.gShakeListener;


    }

    public void showDialog(String address) {
        if (mActivity == null)
            return;

        // isDestroyed exists only from API 17; below that a destroyed activity is not caught here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                mActivity.isDestroyed())
            return;

        // The tag lookup keeps a second dialog from stacking on one already shown.
        if (mActivity.getFragmentManager().findFragmentByTag(SHAKE_SENSOR_DIALOG) == null) {
            DialogFragment dialogFragment = new ShakeSensorDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString(ShakeSensorDialogFragment.ADDRESS, address);
            dialogFragment.setArguments(arguments);
            dialogFragment.show(mActivity.getFragmentManager(), SHAKE_SENSOR_DIALOG);
        }
    }


	public void setLocalActivity(Activity activity)
	{
		mActivity = activity;
	}
	
	
	public void startListen(onShakeListener listener)
	{
        mSensorManager = (SensorManager) BaseApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
		
		// A start while already registered is ignored, listener argument included, so the first
		// listener stays.
		if(bRegistered == true)
        {
			return;
		}
		
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // State is set only when registration succeeds; starting both magnitudes at standard
        // gravity makes the first resting reading give a delta near 0 instead of about 9.81.
        if (mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME)) {
        	mAccel = 0.00f;
    		mAccelCurrent = SensorManager.GRAVITY_EARTH;
    		mAccelLast = SensorManager.GRAVITY_EARTH;
        	mListener = listener;
	        bRegistered = true;
        }
	}
	
	public void stopListen()
	{
		mListener = null;
		mSensorManager.unregisterListener(mSensorListener);
		bRegistered = false;
	}
}
