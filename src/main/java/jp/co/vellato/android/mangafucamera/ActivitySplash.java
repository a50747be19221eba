/*
 * The splash screen shows the app version and icon fading in, then after 1500 ms opens the
 * camera-check screen on first run or the grid screen afterwards. The choice depends on the
 * has_initialized flag in SettingManager, and leaving early cancels the pending start.
 */
package jp.co.vellato.android.mangafucamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.vellato.android.extension.SystemUtil;
import jp.co.vellato.android.extension.graphics.AnimUtil;

public class ActivitySplash extends Activity {

    private SettingManager mSettingManager;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mSettingManager = SettingManager.getInstance(this);

        setContentView(R.layout.activity_splash);
        // バージョン表示
        String versionName = new SystemUtil(this).getVersion();
        // An empty version string shows "Version unknown"; otherwise, for example "1.2", the label
        // reads "Version 1.2".
        if (versionName.equals("")) {
            versionName = "Version unknown";
        } else {
            versionName = "Version " + versionName;
        }
        TextView tvVersion = (TextView) findViewById(R.id.textView_versionName);
        tvVersion.setText(versionName);
        // アニメ
        Animation animation = AnimUtil.createAlphaAnimation(1500l, 0.0f, 1.0f);
        // One Animation object is attached to both views, so the text and icon fade together.
        tvVersion.setAnimation(animation);
        ImageView ivIcon = (ImageView) findViewById(R.id.imageView_icon);
        ivIcon.setAnimation(animation);
        animation.start();

        // スプラッシュ表示
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // hasInitialized is read when the delay ends, not in onCreate.
                if (!mSettingManager.hasInitialized()) {
                    intent.setClass(ActivitySplash.this, ActivityCheckCamera.class);
                } else {
                    intent.setClass(ActivitySplash.this, ActivityGrid.class);
                }
                startActivity(intent);

                // Finishing keeps the splash out of the back stack.
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends opens nothing.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
