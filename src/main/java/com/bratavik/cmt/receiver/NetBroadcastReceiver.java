/*
 * Keeps a connectivity reminder view in step with the network. registerReceiver creates the
 * receiver, registers it for connectivity changes at the highest priority and checks the state at
 * once, so the view is right before any broadcast arrives. Each check slides the view in or out on
 * a change and sets its visibility. The close button hides the reminder until a later broadcast
 * finds the network still down.
 */
package com.bratavik.cmt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bratavik.cmt.R;
import com.bratavik.cmt.util.NetWorkDetectionUtils;

public class NetBroadcastReceiver extends BroadcastReceiver {
	private View mReminder;

	private Animation mAnimTopIn;
	private Animation mAnimTopOut;

	/**
	 * The given view must contain reminder_close, or the findViewById call yields null and
	 * construction throws.
	 */
	public NetBroadcastReceiver(Context context, View view) {
		super();
		mReminder = view;
		mAnimTopIn = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_from_top);
		mAnimTopOut = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_to_top);
		view.findViewById(R.id.reminder_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mReminder.setVisibility(View.GONE);
						mReminder.startAnimation(mAnimTopOut);
					}

				});
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// check network reminder
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			checkNetReminder(context);
		}
	}

	private void checkNetReminder(Context context) {
		boolean isOn = NetWorkDetectionUtils.isNetworkConnected(context);

		if (isOn) {
			// Animations play only on a change of state: an online check slides out a visible
			// reminder, and an offline check slides in a gone one. A repeated state just reasserts
			// the visibility.
			if (mReminder.getVisibility() == View.VISIBLE) {
				mReminder.startAnimation(mAnimTopOut);
			}
		} else {
			if (mReminder.getVisibility() == View.GONE) {
				mReminder.startAnimation(mAnimTopIn);
			}
		}
		mReminder.setVisibility(isOn ? View.GONE : View.VISIBLE);
	}

	public static NetBroadcastReceiver registerReceiver(Context context,
			View reminder) {
		NetBroadcastReceiver receiver = new NetBroadcastReceiver(context,
				reminder);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.setPriority(Integer.MAX_VALUE);
		// The returned receiver is the instance the caller needs in order to unregister it from
		// the same context.
		context.registerReceiver(receiver, mFilter);
		// Runs one check right away so the reminder reflects the current network before the first
		// broadcast.
		receiver.checkNetReminder(context);
		return receiver;
	}

}
