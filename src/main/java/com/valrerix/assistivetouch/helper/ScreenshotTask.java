/*
 * Takes a screenshot on a background thread by running a bundled screencap executable as root and
 * reports the outcome through a Handler. onPreExecute cancels the task unless external storage is
 * mounted, and otherwise selects PNG. doInBackground calls captureScreen, which copies the
 * executable from assets into the app's files directory when it is missing, makes it executable
 * and runs it through su with the SDK level and a timestamped target path. runRootCommand posts
 * msgSaving when the tool reports saving, and onPostExecute posts msgResult with the path or
 * msgFailed and requests a media scan. The constructor also prepares a full-screen overlay view
 * with its layout parameters and loads the shutter sound that playShutterSound plays.
 */
package com.valrerix.assistivetouch.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.service.FloatWindowController;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The result is a String path or null, because doInBackground returns captureScreen's value.
 */
@SuppressLint("NewApi")
public final class ScreenshotTask extends AsyncTask<Object, Void, Object> {
	WindowManager windowManager = null;
	Context context = null;
	WindowManager.LayoutParams layoutParams = null;
	View whiteView = null;
	SoundPool soundPool;
	int shutterSoundId;
	boolean usePng = false;
	
	/**
	 * Message codes for ScreenshotHandler; this class itself sends msgSaving, msgResult and
	 * msgFailed.
	 */
	static final int msgConverting = 600;
	static final int msgResult = 601;
	static final int msgFlashGone = 602;
	static final int msgFadeFlash = 603;
	static final int msgSaving = 604;
	static final int msgShutterSound = 605;
	static final int msgFailed = 606;
	
	FloatWindowController controller;

	public ScreenshotTask(final Context context, WindowManager windowManager,FloatWindowController controller) {
		this.context = context;
		this.windowManager = windowManager;
		this.controller = controller;
		// Full-screen, non-focusable, translucent window of toast type at the top, with alpha 0.9.
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.x = 0;
		layoutParams.y = 0;
		
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		layoutParams.gravity = Gravity.TOP;
		layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.alpha = 0.9f;
		
		whiteView = View.inflate(context, R.layout.white_layout, null);
		

		// Allows up to 10 streams on the system stream; load is asynchronous, so a play before
		// loading finishes may stay silent.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		shutterSoundId = soundPool.load(context, R.raw.camera_shot, 0);
		

	}
	
	Handler handler = new ScreenshotHandler(this);

	void playShutterSound() {
		DebugLog.logDebug("Screen", "\u64ad\u653e\u58f0\u97f3");
		soundPool.play(shutterSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
	}
	
	/**
	 * Runs the command in a su shell and returns the shell's exit value, or -1 when anything
	 * throws; a reported png or bmp save posts msgSaving to the handler.
	 */
	private int runRootCommand(final String command) {
		if( command != null ){
			DebugLog.logInfo("debug", "RootCommand :"+command);
		}
		Process root_process = null;
		DataOutputStream os = null;
		try
		{			
			root_process  = Runtime.getRuntime().exec("su");
			
			final BufferedReader reader =
			        new BufferedReader(new InputStreamReader(root_process.getInputStream()));
			os = new DataOutputStream(root_process.getOutputStream());

			os.writeBytes(command + "\n");
			// exit makes the shell end after the command, so waitFor can return.
			os.writeBytes("exit\n");
			os.flush();
	        int readCount = 0;
	        
			// Stop reading once the tool reports saving, on an error, or after 50 other lines
			while (true) {
				final String readResult = reader.readLine();
				if( readResult == null )
					break;
				try{
					DebugLog.logInfo("debug", "result: " + readResult);
					if( readResult.startsWith("info:saving png") )
					{
						handler.sendEmptyMessage( msgSaving );
						break;
					}
					else if( readResult.startsWith("info:saving bmp") )
					{
						handler.sendEmptyMessage(msgSaving);
						break;
					}
					else {
						Thread.sleep( 100 );
						
						if( ++readCount > 50 )
							break;
					}
				}catch( Exception e ){
					e.printStackTrace();
					break;
				}
			}
			
			// Blocks with no timeout; after a bare exit the shell's exit value is the status of
			// the screencap command.
			root_process.waitFor();
			
			DebugLog.logDebug("*** DEBUG ***", "Root SUC  code :" + root_process.exitValue());
			return root_process.exitValue();
			
		} catch (Exception e) {

			DebugLog.logDebug("*** DEBUG ***", "ROOT REE" + e.getMessage());
			return -1;
		} finally {
			try {
				if (os != null)
				{
					os.close();
				}
				root_process.destroy();
			} catch (Exception e) {
				
			}

		}
				
	}
	
	/**
	 * Returns the target path when the root command exits with 0, otherwise null; the directory
	 * comes from the "screen_shot_sdcard_path" setting and is created if missing.
	 */
	private String captureScreen() {

		String path = null;
		String screenShotPath = UserConfig.getConfigValue("screen_shot_sdcard_path", context);

		try {
			File file = new File(screenShotPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}

		String type = "png";
		if (!usePng) {
			type = "bmp";
		}
		
		// Example: the setting "/sdcard/shots/" gives "/sdcard/shots/<yyyyMMddHHmmss>.png"; no
		// separator is inserted, so the setting has to end with one.
		screenShotPath = StringConcat.concat(screenShotPath
				, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(
						System.currentTimeMillis()))
				, ".",type);
		
		String cmd = StringConcat.concat(context.getFilesDir().getAbsolutePath(),File.separator,"screencap");
		DebugLog.logInfo("debug", cmd);
		// The asset is copied only when the file is absent, so an existing copy is never replaced.
		if (!new File(cmd).exists()) {			
			AssetManager manager = context.getAssets();
		    InputStream stream;
			try {
				stream = manager.open("screencap");
				File f = new File(cmd);
				f.createNewFile();
				
				// The buffer size comes from available(), an estimate; the loop keeps reading
				// until -1 whatever that size is.
				byte[] buffer = new byte[stream.available()];
				OutputStream outStream = new FileOutputStream(f);
				int len = 0;
				while ((len = stream.read(buffer, 0, buffer.length)) != -1) {
					outStream.write(buffer, 0, len);
				}
				
				outStream.close();
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
		
		// chmod runs on every capture, also when the file already existed.
		RootShell.runCommand(StringConcat.concat("chmod", " 755 ", cmd));
		
		// The tool gets the SDK level and the output path as arguments, for example ".../screencap
		// 19 /sdcard/shots/x.png".
		cmd = StringConcat.concat(cmd," ",Build.VERSION.SDK_INT," ", screenShotPath);
		
		DebugLog.logInfo("debug", cmd);
		int returnCode = runRootCommand(cmd);
		if (returnCode == 0) {
			DebugLog.logInfo("debug", returnCode+"======");
			path = screenShotPath;
		}
		else {
			path = null;
		}

		return path;
	}
	

	@Override
	protected Object doInBackground(final Object... args) {
		return captureScreen();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(final Object result) {
		final String resultFileName = (String) result;

		super.onPostExecute(resultFileName);

		if (resultFileName != null) {
			
			// msgResult carrying the path is sent only in PNG mode; the media scan request follows
			// in either mode.
			if (usePng) {
				Message msg = new Message();
				msg.what = msgResult;
				msg.obj = resultFileName;
				handler.sendMessage(msg);
			}
			
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(StringConcat.concat("file://", resultFileName))));
		}
		else
		{				
            handler.sendEmptyMessage(msgFailed);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Without mounted external storage the user sees a toast and the task is cancelled;
		// otherwise captureScreen writes a .png file.
		if (!StorageUtils.isExternalStorageMounted()) {
			Toast.makeText(context,
					context.getString(R.string.no_sdcard_noti_string),
					Toast.LENGTH_LONG).show();
			cancel(true);
		} else {
			usePng = true;
		}
		
	}
	
}
