/*
 * Shows a saved screenshot full screen along with its path, taken from the "path" intent extra,
 * and cancels notification id 11011 when the screen opens.
 */
package com.valrerix.assistivetouch.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrerix.assistivetouch.R;

public class ScreenPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_preview);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(11011);
        String path = this.getIntent().getStringExtra("path");
        // A leading "/mnt" is cut off, so "/mnt/sdcard/a.png" becomes "/sdcard/a.png", and that
        // shortened path is both decoded and shown.
        if (path.startsWith("/mnt")) {
            path = path.substring(4, path.length());
        }

        TextView screenPathView = (TextView) this
                .findViewById(R.id.screen_path_textview);
        ImageView imageView = (ImageView) findViewById(R.id.screen_preview_imageview);
        // decodeFile gives null for a file it cannot decode, which leaves the image view empty
        // while the path text is still set.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        screenPathView.setText(getString(
                R.string.screen_shot_setting_sdcard_path_string, path));
    }

}
