/*
 * Refreshes device info on a worker thread, which FloatWindow starts when getDid returns a
 * negative value.
 */
package com.valrerix.assistivetouch.service;

import com.valrerix.assistivetouch.helper.DeviceInfo;

final class BackgroundInitTask implements Runnable{ 		

	final FloatWindow service;
	
	BackgroundInitTask(FloatWindow fw){
		service = fw;
	}

	@Override
	final public void run() {
		new DeviceInfo(service).update();
	}
  
}
