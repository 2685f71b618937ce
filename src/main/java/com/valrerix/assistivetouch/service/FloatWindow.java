/*
 * Runs a foreground service that keeps a small button floating over other apps, restoring its
 * position from the "floatwindow" preferences. onTouch sorts touches into drags, taps and long
 * presses: a drag snaps the button to the nearest screen edge and saves it, a tap asks the handler
 * to swap in the expanded menu, and a press held past one second stops the service. After the
 * button is shown or dropped, a timer restarts its fade through ResetAlphaTask and the handler.
 * The static floatView and keepAlive outlive a single service instance, so a restarted service
 * reuses the same view.
 */
package com.valrerix.assistivetouch.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.activity.ATNotification;
import com.valrerix.assistivetouch.helper.DeviceInfo;

import java.lang.reflect.Field;
import java.util.Timer;

public class FloatWindow extends Service implements View.OnTouchListener{

	/**
	 * Static so FloatWindowHandler can reach it and later service instances reuse it; it is
	 * inflated only when still null.
	 */
	public static View floatView = null;
	WindowManager.LayoutParams layoutParams;
	WindowManager windowManager;
	FloatWindowController floatMenu = null;
    
	/**
	 * Null when no fade is pending; a cancelled Timer accepts no new tasks, so cancelHide drops it
	 * and scheduleHide builds a fresh daemon timer.
	 */
	private Timer hideTimer = null;
	
	static final int fadeMsg = 400;
	static final int stopMsg = 401;
	static final int hideMsg = 404;
	
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, compared against later moves for the 20 px
	 * drag threshold.
	 */
	private float downRawX;
	private float downRawY;

	/** should be keep service alive when it is destroy */
	public static boolean keepAlive = true;
	
	/**
	 * Becomes true once a move strays more than 20 px and is reset only on the next ACTION_DOWN.
	 */
	private boolean dragging = false;
	private int statusBarHeight;
	
	Handler handler;
	
	public FloatWindow(){
		// Created in the constructor, so its messages run on the thread that constructs the
		// service.
		handler = new FloatWindowHandler(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(64, new Notification());
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		floatMenu = new FloatWindowController(this, windowManager);
		SharedPreferences sp = getSharedPreferences("floatwindow", MODE_PRIVATE);
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.x = sp.getInt("pos_x", 0);
		layoutParams.y = sp.getInt("pos_y", 0);
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// FLAG_NOT_FOCUSABLE keeps key focus with the window underneath while the button still
		// receives touches.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.alpha = 1.0f;
        if (floatView == null) {
            floatView = View.inflate(this, R.layout.view_float_window, null);
        }
        floatView.setOnTouchListener(this);
	}

	@Override
	public void onDestroy() {
		floatMenu.hideToast();
		floatMenu.hideExpandWindow();
		cancelHide();
		floatMenu = null;
		removeFloatView();
		// Restarting from onDestroy keeps the button alive until stopMsg clears keepAlive.
		if(keepAlive){
			startService(new Intent(this, FloatWindow.class));
			ATNotification.cancelNotification(this);
		}else{
			ATNotification.showNotification(this);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A negative id starts device-info loading on a separate thread, so onStartCommand does
		// not wait for it.
		long did = DeviceInfo.getDid(this);
		if(did < 0){
			new Thread(new BackgroundInitTask(this)).start();
		}
		if(keepAlive){
			showFloatView();
			ATNotification.cancelNotification(this);
		}else{
			ATNotification.showNotification(this);
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * handling touch event of float window view
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// ACTION_DOWN always passes because its event time equals the down time; a later event
		// from a press held over 1000 ms without a drag falls to the stopMsg branch.
		if(dragging || event.getEventTime() - event.getDownTime() <= 1000){

			final int action = event.getAction();
	    	final float x = event.getRawX();
	    	final float y = event.getRawY();
		
	    	switch(action){
	    	case MotionEvent.ACTION_DOWN:
	    		cancelHide();
	    		layoutParams.alpha = 1.0f;
	    		windowManager.updateViewLayout(floatView, layoutParams);
	    		dragging = false;
	    		downRawX = x;
	    		downRawY = y;
	    		try {
	    			// Reads the platform's internal status_bar_height resource id by reflection;
	    			// if any step throws, the height falls back to 0.
	    			Class<?> c = Class.forName("com.android.internal.R$dimen");  
	    			Object obj = c.newInstance();  
	    			Field field = c.getField("status_bar_height");  
	    			int x1 = Integer.parseInt(field.get(obj).toString());  
	    			statusBarHeight = getResources().getDimensionPixelSize(x1);  
				} catch (Exception e) {
					e.printStackTrace();
					statusBarHeight = 0;
				}  
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		if(dragging){
	    			// Centres the button on the finger, subtracting the status bar height so the
	    			// window's y matches the raw screen y.
	    			layoutParams.x = (int) x - floatView.getWidth()/2;
					layoutParams.y = (int) y - floatView.getHeight()/2 - statusBarHeight;
					windowManager.updateViewLayout(floatView, layoutParams);
	    		}else{
	    			int dx = (int) downRawX;
	    			int dy = (int) downRawY;
	    			if(Math.abs(dx - (int)x) > 20 || Math.abs(dy - (int)y) > 20){
	    				dragging = true;
	    			}else{
	    				dragging = false;
	    			}
	    		}
				break;
	    	case MotionEvent.ACTION_UP:
				if(dragging){
					Display d = windowManager.getDefaultDisplay();
					int width = d.getWidth();
					int height = d.getHeight();
					boolean rRightOfScreen = false;
					boolean rBottomOfScreen = false;
					// Example on a 720x1280 display: x=500, y=300 lies in the right half
					// (1000>720) and top half, so px=220 and py=300; px<py, so the button snaps
					// sideways to the right edge.
					if(layoutParams.x * 2 > width){
						rRightOfScreen = true;
					}
					if(layoutParams.y * 2 > height){
						rBottomOfScreen = true;
					}
					int px, py;
					if(rRightOfScreen){
						px = width - layoutParams.x;
					}else{
						px = layoutParams.x;
					}
					if(rBottomOfScreen){
						py = height - layoutParams.y;
					}else{
						py = layoutParams.y;
					}
					// The larger display dimension is then used as the far-edge coordinate, here
					// 1280.
					if(width<=height){
						width = height;
					}
					if(px < py){
						layoutParams.x = (rRightOfScreen ? width : 0);
					}else{
						layoutParams.y = (rBottomOfScreen ? width : 0);
					}
					windowManager.updateViewLayout(floatView, layoutParams);
					SharedPreferences sp = getSharedPreferences("floatwindow", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("pos_x", layoutParams.x);
					editor.putInt("pos_y", layoutParams.y);
					editor.commit();
					
					scheduleHide();
				}else{
					// A release without dragging is a tap, which hideMsg turns into the expanded
					// menu.
					handler.sendEmptyMessage(hideMsg);
				}
	    		break;
	    	}
		}else{
			// Uses a handler message so stopping and destroying the service happen outside this
			// touch callback.
			handler.sendMessage(handler.obtainMessage(stopMsg));
		}
		return true;
	}
	
    final void removeFloatView(){
    	// Removes the view only while it is attached to the window manager.
    	if (floatView!= null && floatView.isShown()) {
			windowManager.removeView(floatView);
		}
    	System.gc();
    }
    
	private void scheduleHide(){
		cancelHide();
		if(hideTimer == null){
			hideTimer = new Timer(true);
		}
		hideTimer.schedule(new ResetAlphaTask(this), 3500);
	}
	
	private void cancelHide(){
		if(hideTimer != null){
			hideTimer.cancel();
		}
		hideTimer = null;
	}
	
	public final void showFloatView(){
		// Adds the view only if it is not already shown, so repeated start commands never add it
		// twice.
		if (floatView!=null && !floatView.isShown()) {
			layoutParams.alpha = 1.0f;
            windowManager.addView(floatView, layoutParams);
        }
		
		scheduleHide();
		System.gc();
	}
	
}
