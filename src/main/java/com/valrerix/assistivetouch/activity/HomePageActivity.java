/*
 * Main screen: a draggable list of feature entries, a button that starts or stops the FloatWindow
 * service, and first-run chores. onCreate compares the app's version code with the one saved in
 * the "floatwindow" preferences. On an upgrade it runs UpgradeHelper, starts the service and shows
 * a prompt overlay. It then loads the items from ExpandConfigStore, inserts two placeholder
 * entries at positions 5 and 11, and fills in default screenshot settings. Drags go through
 * onItemSwapped, which saves the new order, and promptShowing ties the overlay to the back key.
 */
package com.valrerix.assistivetouch.activity;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.adapter.FunctionListAdapter;
import com.valrerix.assistivetouch.config.ExpandConfigStore;
import com.valrerix.assistivetouch.custorm.ItemMoveListener;
import com.valrerix.assistivetouch.custorm.MDragListView;
import com.valrerix.assistivetouch.helper.ActivityTitleHelper;
import com.valrerix.assistivetouch.helper.AboutDialog;
import com.valrerix.assistivetouch.helper.DeviceInfo;
import com.valrerix.assistivetouch.helper.StoragePaths;
import com.valrerix.assistivetouch.helper.UpgradeHelper;
import com.valrerix.assistivetouch.helper.UserConfig;
import com.valrerix.assistivetouch.model.ConfigItem;
import com.valrerix.assistivetouch.service.FloatWindow;

import java.util.List;
import java.util.Locale;

/**
 * 主界面
 *
 */
public class HomePageActivity extends ListActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemMoveListener {
	/**
	 * Its image reflects whether the floating window is running: the close image when it is, the
	 * open image when it is not, each in a CN and a non-CN variant.
	 */
	private ImageView actionImage;
	/**
	 * Assigned only in the upgrade branch of onCreate. promptShowing becomes true only right after
	 * that assignment, so onKeyDown never reads this while it is null.
	 */
	LinearLayout promptLayout;
	FunctionListAdapter adapter;
	boolean promptShowing = false;
	Handler handler = new HomePageHandler(this);
	
	/**
	 * Clears the flag only and does not hide promptLayout; with the flag false, the back key gets
	 * default handling again.
	 */
	static void finishPrompt(HomePageActivity activity) {
		activity.promptShowing = false;
	}
	
	@Override
	public final void onItemSwapped(int fromPosition, int toPosition) {
		// Positions 5 and 11 hold the placeholder items inserted in onCreate; any drag from or
		// onto them is ignored, so they stay in place.
		if(fromPosition == 5 || fromPosition == 11 || toPosition == 5 || toPosition == 11) return;
		
		adapter.swapItems(fromPosition, toPosition);
		// The new order is written at once, so it is used the next time onCreate loads the items.
		new ExpandConfigStore(this).saveItems(adapter.getItems());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_control_imageview:
				// A shown floatView counts as running; a null or hidden view makes the tap start
				// the service.
				if (null != FloatWindow.floatView && FloatWindow.floatView.isShown()) {
					FloatWindow.keepAlive = false;
					Intent service = new Intent(this, FloatWindow.class);
		            stopService(service);
		            
		            if("CN".equals(Locale.getDefault().getCountry()))
		            	actionImage.setImageResource(R.drawable.open_action_selector);
		            else
		            	actionImage.setImageResource(R.drawable.open_action_en_selector);
				} else {		
					FloatWindow.keepAlive = true;
					Intent service = new Intent(this, FloatWindow.class);
		            startService(service);
		            
		            if("CN".equals(Locale.getDefault().getCountry()))
		            	actionImage.setImageResource(R.drawable.close_action_selector);
		            else
		            	actionImage.setImageResource(R.drawable.close_action_en_selector);
				}
				
				break;	
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		ActivityTitleHelper.setupTitleBar(HomePageActivity.this,this.getString(R.string.home_page_title_string));
		
		SharedPreferences share_pref = this.getSharedPreferences("floatwindow",Context.MODE_PRIVATE);
		actionImage = (ImageView) findViewById(R.id.action_control_imageview);
		// Stays 1 if the app's own package cannot be looked up.
		int version = 1;
		
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The saved version defaults to 0, so the first launch also takes this branch. For
		// example, saved 0 and version 1 runs the upgrade and saves 1, and the next launch goes to
		// the else branch.
		if(version > share_pref.getInt("version", 0)) {
			UpgradeHelper upgrade_helper = new UpgradeHelper(this);
			upgrade_helper.applyUpgrade();
			upgrade_helper.recordUpgrade();
			SharedPreferences.Editor editor = share_pref.edit();
			editor.putInt("version", version);
			editor.commit();
			
			// The service is started only if its view is not showing. The close image below fits
			// either way, because the window is running afterwards.
			if (FloatWindow.floatView == null || !FloatWindow.floatView.isShown()) {	
				Intent service = new Intent(HomePageActivity.this, FloatWindow.class);
		        startService(service);
			}
			
			promptLayout = (LinearLayout) findViewById(R.id.main_prompt_layout);
			ImageView promptImage = (ImageView) findViewById(R.id.main_prompt_imageview);
			promptLayout.setVisibility(View.VISIBLE);
			promptShowing = true;
			promptLayout.setOnClickListener(new HomeHideListener(HomePageActivity.this));
			
			if("CN".equals(Locale.getDefault().getCountry()))
			{
				promptImage.setImageResource(R.drawable.main_prompt_image);
				actionImage.setImageResource(R.drawable.close_action_selector);
			}
			else
			{
				promptImage.setImageResource(R.drawable.main_prompt_image_en);
				actionImage.setImageResource(R.drawable.close_action_en_selector);
			}
				
		} else {
			if (null != FloatWindow.floatView && FloatWindow.floatView.isShown()) {
				if("CN".equals(Locale.getDefault().getCountry()))
				{
	            	actionImage.setImageResource(R.drawable.close_action_selector);
				}
	            else
	            {
	            	actionImage.setImageResource(R.drawable.close_action_en_selector);
	            }
					
			} else {		
				
				if("CN".equals(Locale.getDefault().getCountry()))
				{
	            	actionImage.setImageResource(R.drawable.open_action_selector);
				}
	            else
	            {
	            	actionImage.setImageResource(R.drawable.open_action_en_selector);
	            }
			}	
		
		}
		
		actionImage.setOnClickListener(this);
		
		// The cast needs the layout's list to be an MDragListView and throws ClassCastException
		// otherwise.
		MDragListView listview = (MDragListView) getListView();
		List options = new ExpandConfigStore(this).getItems();
		ConfigItem item = new ConfigItem();
		item.setValue("text");
		item.setKey("wu");
		ConfigItem item1 = new ConfigItem();
		item1.setValue("text");
		item1.setKey("wu");
		// The second insert happens after the first has shifted the list, so the placeholders end
		// up at positions 5 and 11 of the final list. This needs at least 10 stored items, or add
		// throws IndexOutOfBoundsException.
		options.add(5, item);
		options.add(11,item1);
		adapter = new FunctionListAdapter(options, this);
		listview.setAdapter(adapter);
		listview.setItemMoveListener(this);
		listview.setOnItemClickListener(this);
		
		// Each screenshot setting gets its default only when no value is stored, so a saved choice
		// is not overwritten.
		if(UserConfig.getConfigValue("screen_shot_sdcard_path", this) == null)
			UserConfig.saveConfigValue("screen_shot_sdcard_path", StoragePaths.screenshotDirectory,this);
		
		if(UserConfig.getConfigValue("screen_shot_toast_trigger", this) == null)
			UserConfig.saveConfigValue("screen_shot_toast_trigger", "on", this);
		
		if(UserConfig.getConfigValue("screen_shot_sound_trigger", this) == null)
			UserConfig.saveConfigValue("screen_shot_sound_trigger", "on", this);
		
		com.umeng.a.a.c(this);
		com.umeng.b.b.a();
		com.umeng.b.b.a(this) ;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// The shortcut broadcast is sent at most once per success: app_launched is saved only
		// after sendBroadcast returns. An exception leaves the flag false, and the next onCreate
		// tries again.
		boolean appLaunched = prefs.getBoolean("app_launched", false);
			
		if (!appLaunched) {
					
			try {
				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
				// A "duplicate" value of false asks the launcher not to add a second icon with the
				// same name.
				shortcut.putExtra("duplicate", false);
					
				Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
				shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// The shortcut targets this activity by a class name built from the package name,
				// with the main action and launcher category.
				shortcutIntent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".activity.HomePageActivity"));
					
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);	
				Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
				sendBroadcast(shortcut);
					
				editor.putBoolean("app_launched", true);
				editor.commit();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Started on every creation, not just the first.
		new Thread(new HomeRootRunnable(HomePageActivity.this)).start();
		
		
		// The load thread runs only while DeviceInfo reports a negative first-launch time.
		if (DeviceInfo.getFirstLaunchTime(HomePageActivity.this) < 0) {
			new Thread(new HomeLoadRunnable(HomePageActivity.this)).start();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FunctionListAdapter adapter = (FunctionListAdapter) parent.getAdapter();
		ConfigItem item = (ConfigItem) adapter.getItem(position);
		
		// The id is the action code: 0 opens the process manager and 2 opens the
		// screenshot settings. Other values do nothing.
		if(0 == item.getId()) {
			startActivity(new Intent(HomePageActivity.this,ProcessManagerActivity.class));
		}
		
		if(2 == item.getId()) {
			startActivity(new Intent(HomePageActivity.this,ScreenShotSettingActivity.class));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the prompt is up, back hides it and stops there; super.onKeyDown is skipped, so
		// the press does not reach the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && promptShowing) {
			promptLayout.setVisibility(View.GONE);
			promptShowing = false;
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		// Feedback opens a mail composer whose subject and body carry the app label with its
		// version name, the Android release and the device model. A failing startActivity shows a
		// toast, and a failed lookup of the app's own package sends nothing.
		if(item.getItemId()==(R.id.menu_main_feedback))
		{
			Uri uri = Uri.parse("mailto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
			
			try
			{
				PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
				PackageManager pm = getPackageManager();
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject, pinfo.applicationInfo.loadLabel(pm).toString() + pinfo.versionName));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_mail_body,android.os.Build.VERSION.RELEASE,android.os.Build.MODEL,pinfo.applicationInfo.loadLabel(pm).toString() + pinfo.versionName));
				
				try
				{
					startActivity(intent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(this, R.string.feedback_mail_error_toast, Toast.LENGTH_SHORT).show();
				}
			}
			catch(PackageManager.NameNotFoundException name)
			{
				name.printStackTrace();
			}
		}
		else if(item.getItemId()==(R.id.menu_main_about))
		{
			AboutDialog.show(this);
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}

    	// Both handled menu items report true; any other item goes to the superclass.
    	return true;
    }
	
	@Override
	public void onStop() {
		super.onStop();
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
}
