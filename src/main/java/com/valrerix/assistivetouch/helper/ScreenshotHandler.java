/*
 * Drives the on-screen side of a screenshot on the handler's thread: it flashes and fades a white
 * overlay, plays an optional shutter sound, and then shows progress, success or error toasts. It
 * reads and changes state held by ScreenshotTask (whiteView, layoutParams, windowManager,
 * controller, usePng) and posts the next message back to owner.handler, so each step schedules the
 * one after it. The config keys screen_shot_sound_trigger and screen_shot_toast_trigger gate the
 * sound and the notification; only the exact value "on" enables them, so an unset key counts as
 * off.
 */
package com.valrerix.assistivetouch.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.activity.ScreenPreviewActivity;
import com.valrerix.assistivetouch.custorm.FloatToast;

/**
 * Runs the screenshot sequence: 604 shows a white flash, 603 fades it, 602 removes it, then 600
 * (PNG) or 601 (done) reports; 606 reports failure.
 */
final class ScreenshotHandler extends Handler{

	final ScreenshotTask owner;
	ScreenshotHandler(ScreenshotTask t){
		owner = t;
	}
	
    @Override
    final public void dispatchMessage(Message msg) {
    	super.dispatchMessage(msg);
    	switch(msg.what){
    	// converting screenshot to png
    	case ScreenshotTask.msgConverting:
    		// The loading toast is given 30000 ms, and msgResult hides it through hideToast before
    		// showing the success toast.
    		owner.controller.showToast(FloatToast.LOADING_ICON, owner.context.getString(R.string.screenshot_2png_string), 30000);
    		break;
    	// screenshot finished
    	case ScreenshotTask.msgResult:
    		// Removes the overlay only while it is still shown, since msgFlashGone may already
    		// have removed it.
    		if(owner.whiteView != null && owner.whiteView.isShown()){
    			owner.windowManager.removeView(owner.whiteView);
    		}
			owner.controller.hideToast();
			owner.controller.showToast(R.drawable.ic_toast_ok, owner.context.getString(R.string.screenshot_noti_string), 1000);
			if("on".equals(UserConfig.getConfigValue("screen_shot_toast_trigger", owner.context))){
		    	Notification noti = new Notification(R.drawable.float_window_light, null, System.currentTimeMillis());
		    	Intent intent = new Intent(owner.context, ScreenPreviewActivity.class);
		    	// msg.obj is cast to the saved image path for the preview activity; the fixed id
		    	// 11011 means a newer notification replaces an older one.
		    	intent.putExtra("path", (String) msg.obj);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	PendingIntent pi = PendingIntent.getActivity(owner.context, 0, intent,  Intent.FLAG_ACTIVITY_NEW_TASK);
		    	noti.setLatestEventInfo(owner.context, owner.context.getString(R.string.screen_natification_title), 
		    			owner.context.getString(R.string.screen_natification_info), pi);
		    	((NotificationManager)owner.context.getSystemService(Context.NOTIFICATION_SERVICE))
		    		.notify(11011, noti);
			}
    		break;
    	// flash faded out
    	case ScreenshotTask.msgFlashGone:
    		if(owner.whiteView != null && owner.whiteView.isShown()){
    			owner.windowManager.removeView(owner.whiteView);
    		}
			if(owner.usePng){
				owner.handler.sendEmptyMessage(ScreenshotTask.msgConverting);
			}else{
				owner.handler.sendEmptyMessage(ScreenshotTask.msgResult);
			}
    		break;
    	// fade out the white flash view
    	case ScreenshotTask.msgFadeFlash:
    		// Starting from 0.9 and dropping 0.1 every 30 ms, alpha reaches zero after about nine
    		// steps, roughly 270 ms, and then msgFlashGone is sent.
    		owner.layoutParams.alpha -= 0.1f;
    		if(owner.whiteView != null && owner.whiteView.isShown()){
    			owner.windowManager.updateViewLayout(owner.whiteView, owner.layoutParams);
    		}
    		if(owner.layoutParams.alpha > 0.0f){
    			owner.handler.sendEmptyMessageDelayed(ScreenshotTask.msgFadeFlash, 30);
    		}else{
    			owner.handler.sendEmptyMessage(ScreenshotTask.msgFlashGone);
    		}
    		break;
    	// show the white flash view
    	case ScreenshotTask.msgSaving:
    		owner.layoutParams.alpha = 0.9f;
    		if(owner.whiteView != null){
    			owner.windowManager.addView(owner.whiteView, owner.layoutParams);
    		}
    		// The fade starts 50 ms after the overlay is added and the sound 60 ms after; the two
    		// messages are queued independently of each other.
    		owner.handler.sendEmptyMessageDelayed(ScreenshotTask.msgFadeFlash, 50);
    		owner.handler.sendEmptyMessageDelayed(ScreenshotTask.msgShutterSound, 60);
    		break;
    	// shutter sound
    	case ScreenshotTask.msgShutterSound:
    		if("on".equals(UserConfig.getConfigValue("screen_shot_sound_trigger", owner.context))){
    			owner.playShutterSound();
    		}
    		break;
    	// screenshot failed
    	case ScreenshotTask.msgFailed:
    		owner.controller.showToast(R.drawable.ic_toast_error, owner.context.getString(R.string.screenshot_error_string), 1000);
    		break;
    	}
    
    }
}
