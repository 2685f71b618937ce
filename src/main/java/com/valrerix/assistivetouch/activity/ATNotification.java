/*
 * Posts and removes a status-bar notification with id 10011 whose tap opens this activity, and
 * uses the activity to bring the floating window back. showNotification builds the notification
 * with a PendingIntent pointing back to this class. When the activity starts, onStart sets
 * FloatWindow.keepAlive, starts the FloatWindow service, cancels that same notification and posts
 * message 1 to its handler after 300 ms.
 */
package com.valrerix.assistivetouch.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.service.FloatWindow;

public class ATNotification extends Activity {
	
	/**
	 * Receives the message 1 that onStart posts with a 300 ms delay.
	 */
	private Handler handler = new NotificationFinishHandler(ATNotification.this);
	
	public static void showNotification(Context context) {
		Intent target = new Intent(context,ATNotification.class);
		// The context passed in need not be an activity, and starting an activity from outside one
		// requires a new task.
		target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		int icon =  R.drawable.float_window_light;
		CharSequence tickerText = null;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_NO_CLEAR keeps the entry when the user clears all notifications; it stays until
		// cancel(10011) is called, as cancelNotification does.
		notification.flags |=  Notification.FLAG_NO_CLEAR;
		
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, target, 0);
		notification.setLatestEventInfo(context, context.getString(R.string.activity_natification_title), context.getString(R.string.activity_natification_info), pIntent);
        
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id 10011 must match the one in cancelNotification, or that cancel would miss this
		// entry.
		nm.notify(10011, notification);
          
	}
	
	public static void cancelNotification(Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(10011);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a.b(this) ;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FloatWindow.keepAlive = true;
		Intent service = new Intent(ATNotification.this,FloatWindow.class);
        startService(service);
        
		// Removes the notification only after the service start has been requested, so the entry
		// that led here is gone while the window comes back.
		cancelNotification(ATNotification.this);
		
		this.handler.sendEmptyMessageDelayed(1, 300L);
	}

}
