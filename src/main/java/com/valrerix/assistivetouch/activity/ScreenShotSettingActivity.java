/*
 * Settings screen for screenshots: it shows the save path and two on/off switches, one for the
 * toast and one for the sound, whose states UserConfig keeps as the strings "on" and "off".
 * onCreate reads the stored values and draws the matching check images. onClick flips a stored
 * value and redraws its image in the same step. The path button opens a dialog whose OK listener
 * receives this activity, the text field and the dialog.
 */
package com.valrerix.assistivetouch.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;
import com.valrerix.assistivetouch.custorm.CustomDialog;
import com.valrerix.assistivetouch.helper.ActivityTitleHelper;
import com.valrerix.assistivetouch.helper.UserConfig;

public class ScreenShotSettingActivity extends Activity implements
        View.OnClickListener {

    /**
     * Set to the external storage root when the activity is constructed; it is package-private, so
     * other classes in this package can read it.
     */
    String sdcardPath;

    private ImageView toastTriggerView;

    private ImageView soundTriggerView;

    /**
     * Package-private so code outside this class in the same package can update the shown path.
     */
    TextView sdcardPathView;

    public ScreenShotSettingActivity() {
        this.sdcardPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_screenshot_setting_layout);

        ActivityTitleHelper.setupTitleBar(this);
        ActivityTitleHelper.setupTitleBar(this,
                getString(R.string.screen_shot_setting_string));

        Button button = (Button) this
                .findViewById(R.id.update_sc_sdcard_path_button);
        button.setOnClickListener(this);

        sdcardPathView = (TextView) this
                .findViewById(R.id.screenshot_setting_sdcard_path_textview);
        // The path is shortened only for display: a stored "/mnt/sdcard/Shots" shows as
        // "/sdcard/Shots", while UserConfig keeps the full value.
        String path = UserConfig.getConfigValue("screen_shot_sdcard_path",
                this);
        if (path.startsWith("/mnt")) {
            path = path.substring(4, path.length());
        }
        sdcardPathView
                .setText(getResources()
                        .getString(
                                R.string.screen_shot_setting_sdcard_path_string,
                                path));

        toastTriggerView = (ImageView) this
                .findViewById(R.id.screen_shot_setting_toast_trigger_imageview);
        soundTriggerView = (ImageView) this
                .findViewById(R.id.screen_shot_setting_sound_trigger_imageview);

        String toastValue = UserConfig.getConfigValue(
                "screen_shot_toast_trigger", this);
        String soundValue = UserConfig.getConfigValue(
                "screen_shot_sound_trigger", this);
        // null and "off" both draw the off image; any other stored value leaves the image the
        // layout set.
        if (toastValue == null) {
            toastTriggerView.setImageResource(R.drawable.setting_check_off);
        } else if (toastValue.equals("off")) {
            toastTriggerView.setImageResource(R.drawable.setting_check_off);
        } else if (toastValue.equals("on")) {
            toastTriggerView.setImageResource(R.drawable.setting_check_on);
        }

        if (soundValue == null) {
            soundTriggerView.setImageResource(R.drawable.setting_check_off);
        } else if (soundValue.equals("off")) {
            soundTriggerView.setImageResource(R.drawable.setting_check_off);
        } else if (soundValue.equals("on")) {
            soundTriggerView.setImageResource(R.drawable.setting_check_on);
        }
        toastTriggerView.setOnClickListener(this);
        soundTriggerView.setOnClickListener(this);

    }

    /**
     * Each switch moves null to on, off to on and on to off; any other stored value is left as it
     * is, and its image does not change.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.screen_shot_setting_toast_trigger_imageview) {
            String toast_value = UserConfig.getConfigValue(
                    "screen_shot_toast_trigger", this);
            if (toast_value == null) {
                // A missing value counts as off, so the first click stores "on".
                UserConfig.saveConfigValue("screen_shot_toast_trigger", "on",
                        this);
                toastTriggerView.setImageResource(R.drawable.setting_check_on);
            } else {
                if (toast_value.equals("off")) {
                    UserConfig.saveConfigValue("screen_shot_toast_trigger",
                            "on", this);
                    toastTriggerView.setImageResource(R.drawable.setting_check_on);
                } else if (toast_value.equals("on")) {
                    UserConfig.saveConfigValue("screen_shot_toast_trigger",
                            "off", this);
                    toastTriggerView
                            .setImageResource(R.drawable.setting_check_off);
                }
            }
        } else if (id == R.id.screen_shot_setting_sound_trigger_imageview) {
            String sound_value = UserConfig.getConfigValue(
                    "screen_shot_sound_trigger", this);
            if (sound_value == null) {
                UserConfig.saveConfigValue("screen_shot_sound_trigger", "on",
                        this);
                soundTriggerView.setImageResource(R.drawable.setting_check_on);
            } else {
                if (sound_value.equals("off")) {
                    UserConfig.saveConfigValue("screen_shot_sound_trigger",
                            "on", this);
                    soundTriggerView
                            .setImageResource(R.drawable.setting_check_on);
                } else if (sound_value.equals("on")) {
                    UserConfig.saveConfigValue("screen_shot_sound_trigger",
                            "off", this);
                    soundTriggerView
                            .setImageResource(R.drawable.setting_check_off);
                }
            }
        } else if (id == R.id.update_sc_sdcard_path_button) {
            updatePath();
        }

    }

    /**
     * Builds a new dialog on every press around an inflated layout holding one EditText. OK hands
     * that field and the dialog to SdcardPathClickListener, and cancel goes to
     * DialogCloseClickListener.
     */
    private void updatePath() {
        CustomDialog dialog = new CustomDialog(this);
        View pathlayout = View.inflate(this,
                R.layout.update_sdcard_shoot_path_layout, null);

        EditText editText = (EditText) pathlayout
                .findViewById(R.id.update_sc_sdcard_path_edittext);
        dialog.setView(pathlayout);
        dialog.setMessage(getString(R.string.screen_shot_setting_sdcard_path_noti_string));
        dialog.setPositiveButton(getResources().getString(
                R.string.dialog_button_ok), new SdcardPathClickListener(this,
                editText, dialog));
        dialog.setNegativeButton(getResources().getString(
                R.string.dialog_button_cancel), new DialogCloseClickListener(
                this, dialog));

        dialog.show();
    }

}
