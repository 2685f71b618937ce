/*
 * Runs FloatWindow's deferred actions on the handler's thread, reading and updating the service's
 * shared layoutParams, windowManager and floatMenu.
 */
package com.valrerix.assistivetouch.service;

import android.os.Handler;
import android.os.Message;

import com.valrerix.assistivetouch.activity.ATNotification;

/**
 * fadeMsg fades the button, stopMsg stops the service for good, hideMsg swaps the button for the
 * menu.
 */
final class FloatWindowHandler extends Handler{

	final FloatWindow service;
	
	FloatWindowHandler(FloatWindow fw){
		service = fw;
	}
	
	@Override
	final public void dispatchMessage(Message msg) {
    	switch(msg.what){
    	case FloatWindow.fadeMsg:
    		// Each step lowers alpha by 0.1 and reschedules itself after 50 ms while alpha stays
    		// above 0.3; starting from 1.0 that is roughly seven steps.
    		service.layoutParams.alpha -= 0.1f;
    		if(FloatWindow.floatView != null && FloatWindow.floatView.isShown()){
    			service.windowManager.updateViewLayout(FloatWindow.floatView, service.layoutParams);
    		}
    		if(service.layoutParams.alpha > 0.3f){
    			service.handler.sendEmptyMessageDelayed(FloatWindow.fadeMsg, 50);
    		}
    		break;
    	case FloatWindow.stopMsg:
    		ATNotification.showNotification(service);
			// keepAlive is cleared before stopSelf so onDestroy shows the notification instead of
			// restarting the service.
			FloatWindow.keepAlive = false;
			service.stopSelf();
    		break;
    	case FloatWindow.hideMsg:
			service.removeFloatView();
			service.floatMenu.showExpandWindow();
    		break;
    	}
    
    }
	
}
