/*
 * Runs on the fade timer's thread: restores full opacity, then posts fadeMsg so the handler dims
 * the button.
 */
package com.valrerix.assistivetouch.service;

import java.util.TimerTask;

final class ResetAlphaTask extends TimerTask{

	final FloatWindow service;
	
	ResetAlphaTask(FloatWindow fw){
		service = fw;
	}
	
	@Override
	public final void run() {
    	service.layoutParams.alpha = 1.0f;
    	service.handler.sendEmptyMessage(FloatWindow.fadeMsg);
	}

}
