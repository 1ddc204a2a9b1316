/*
 * Wraps an ad container view and records how its ad load ended, showing the container on success
 * and removing it from layout on failure, then notifying an optional listener.
 */
package com.zalverel.tools.ads;

import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

public class AdPlace {

	public enum LoadStatus{
		SUCCESS,
		FAIL,
		UNDETERMINED
	};
	private ViewGroup adContainer;
	private LoadStatus loadStatus = LoadStatus.UNDETERMINED;
	private FinishedLoadingListener mCallback;
	
	public AdPlace(ViewGroup adContainer) {
		this.adContainer = adContainer;
	}
	
	public ViewGroup getAdContainer() {
		return adContainer;
	}
	
	public LoadStatus getLoadStatus() {
		return loadStatus;
	}
	
	/**
	 * Stores the status first, so getLoadStatus reports it even if the visibility change throws;
	 * UNDETERMINED leaves visibility as it was.
	 */
	public void loadFinished(LoadStatus loadStatus) {
		this.loadStatus = loadStatus;
		try {
			switch (loadStatus) {
			case SUCCESS:
				getAdContainer().setVisibility(View.VISIBLE);
				break;
			case FAIL:
				getAdContainer().setVisibility(View.GONE);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		// The listener runs after every call, whatever the status and even after a caught
		// exception.
		if (mCallback != null) {
			mCallback.onFinish();
		}
	}
	
	public void setFinishedLoadingListener(FinishedLoadingListener listener) {
	    mCallback = listener;
	}

	public interface FinishedLoadingListener {
	    public void onFinish();
	}
}
