/*
 * Drives the screenshot settings screen and the screenshot preview screen. The settings are kept
 * in UserConfig, and setUp points the save folder at DCIM/screenshot under the Robolectric
 * external storage root. The tests check both the stored values and what the views show. The
 * preview test writes a small PNG with ImageIO into a temporary folder and opens the preview on it
 * through the "path" extra.
 */
package com.valrerix.assistivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerix.assistivetouch.activity.ScreenPreviewActivity;
import com.valrerix.assistivetouch.activity.ScreenShotSettingActivity;
import com.valrerix.assistivetouch.helper.UserConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotScreensTest {

	/**
	 * TemporaryFolder gives the preview test its own image file, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Application app;
	private String root;

	@Before
	public void setUp() {
		app = Device.phone();
		root = Environment.getExternalStorageDirectory().getAbsolutePath();
		UserConfig.saveConfigValue("screen_shot_sdcard_path", root + "/DCIM/screenshot/", app);
	}

	private ScreenShotSettingActivity settings() {
		return Robolectric.buildActivity(ScreenShotSettingActivity.class).setup().get();
	}

	/**
	 * Returns the resource id the drawable was built from, so a switch can be compared with
	 * setting_check_on or setting_check_off.
	 */
	private static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theToastAndSoundSwitchesFlipBetweenOnAndOff() {
		// Toast starts on and sound starts off, so one click moves each of them the other way.
		UserConfig.saveConfigValue("screen_shot_toast_trigger", "on", app);
		UserConfig.saveConfigValue("screen_shot_sound_trigger", "off", app);
		ScreenShotSettingActivity settings = settings();
		ImageView toast = (ImageView) settings.findViewById(R.id.screen_shot_setting_toast_trigger_imageview);
		ImageView sound = (ImageView) settings.findViewById(R.id.screen_shot_setting_sound_trigger_imageview);
		assertEquals(R.drawable.setting_check_on, imageOf(toast));
		assertEquals(R.drawable.setting_check_off, imageOf(sound));

		// Each click flips both the stored "on"/"off" value and the image; the second round shows
		// that the flip works in both directions.
		toast.performClick();
		sound.performClick();
		assertEquals("off", UserConfig.getConfigValue("screen_shot_toast_trigger", app));
		assertEquals("on", UserConfig.getConfigValue("screen_shot_sound_trigger", app));
		assertEquals(R.drawable.setting_check_off, imageOf(toast));
		assertEquals(R.drawable.setting_check_on, imageOf(sound));

		toast.performClick();
		sound.performClick();
		assertEquals("on", UserConfig.getConfigValue("screen_shot_toast_trigger", app));
		assertEquals("off", UserConfig.getConfigValue("screen_shot_sound_trigger", app));
		assertEquals(R.drawable.setting_check_on, imageOf(toast));
		assertEquals(R.drawable.setting_check_off, imageOf(sound));
	}

	@Test
	public void thePathDialogSavesTheFolderUnderTheStorageRoot() {
		ScreenShotSettingActivity settings = settings();
		TextView shown = (TextView) settings.findViewById(R.id.screenshot_setting_sdcard_path_textview);
		// The path text is the formatted string holding the stored folder.
		assertEquals(settings.getString(R.string.screen_shot_setting_sdcard_path_string, root + "/DCIM/screenshot/"), shown.getText().toString());

		settings.findViewById(R.id.update_sc_sdcard_path_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText entry = (EditText) dialog.findViewById(R.id.update_sc_sdcard_path_edittext);
		// The name entered is relative: "shots" is saved as the storage root plus "/shots/", and
		// that folder is created.
		entry.setText("shots");
		dialog.findViewById(R.id.custom_dialog_positive_button).performClick();

		// A successful save closes the dialog, updates the shown path and shows the success toast.
		assertFalse(dialog.isShowing());
		assertEquals(root + "/shots/", UserConfig.getConfigValue("screen_shot_sdcard_path", app));
		assertTrue(new File(root, "shots").isDirectory());
		assertEquals(settings.getString(R.string.screen_shot_setting_sdcard_path_string, root + "/shots/"), shown.getText().toString());
		assertEquals(settings.getString(R.string.update_successed_string), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyFolderIsRefusedAndCancelKeepsThePath() {
		ScreenShotSettingActivity settings = settings();
		settings.findViewById(R.id.update_sc_sdcard_path_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming with an empty field leaves the dialog open and shows the update_canbe_null
		// toast.
		dialog.findViewById(R.id.custom_dialog_positive_button).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(settings.getString(R.string.update_canbe_null), ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.update_sc_sdcard_path_edittext)).setText("other");
		// Cancel closes the dialog without saving, even though the field now holds "other".
		dialog.findViewById(R.id.custom_dialog_negative_button).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(root + "/DCIM/screenshot/", UserConfig.getConfigValue("screen_shot_sdcard_path", app));
	}

	@Test
	public void thePreviewShowsTheShotAndItsPathAndClearsItsNotification() throws Exception {
		File shot = new File(temp.getRoot(), "shot.png");
		// A 7 by 5 image with one red pixel at (3, 2) lets the test check both the size and where
		// the pixel lands.
		BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 2, 0xff0000);
		ImageIO.write(image, "png", shot);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two notifications are posted; the preview must cancel 11011 and leave the other one.
		notifications.notify(11011, new Notification());
		notifications.notify(10011, new Notification());

		Intent intent = new Intent(app, ScreenPreviewActivity.class).putExtra("path", shot.getPath());
		ScreenPreviewActivity preview = Robolectric.buildActivity(ScreenPreviewActivity.class, intent).setup().get();

		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.screen_preview_imageview)).getDrawable()).getBitmap();
		assertEquals(7, shown.getWidth());
		assertEquals(5, shown.getHeight());
		// RGB 0xff0000 comes back as the opaque ARGB value 0xffff0000, because TYPE_INT_RGB holds
		// no alpha.
		assertEquals(0xffff0000, shown.getPixel(3, 2));
		assertEquals(preview.getString(R.string.screen_shot_setting_sdcard_path_string, shot.getPath()),
				((TextView) preview.findViewById(R.id.screen_path_textview)).getText().toString());
		assertNull(shadowOf(notifications).getNotification(11011));
		assertEquals(1, shadowOf(notifications).size());
	}
}
