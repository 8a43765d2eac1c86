/*
 * Base of the SDK's full-screen activities (profile, avatar picker, help pages), in the manner of
 * BaseFragment: clicks pass a per-view-id debounce before onNoDoubleClick, dip2pixel converts
 * sizes with the display density, and close() finishes the screen. It also makes sure the shared
 * ImageLoader is set up and offers mOptions, the display options used for avatars.
 */
package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Avatar display options: the default avatar shows while loading, for an empty url and on a
     * failed load; images are cached in memory and on disk.
     */
    protected DisplayImageOptions mOptions;

    private Map<String, Long> records = new HashMap<>(4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        int avatar = ResourceUtils.getDrawableId(this, "ne_sh_avatar_default");
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(avatar)
                .showImageForEmptyUri(avatar)
                .showImageOnFail(avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * With true the title bar is dropped and the status bar hidden; call before setContentView.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Rounds density times dp, as BaseFragment does.
     */
    public int dip2pixel(float value) {
        return Math.round(getResources().getDisplayMetrics().density * value);
    }

    /**
     * Closes this screen.
     */
    public void close() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (!isFastDoubleClick(v.getId())) {
            onNoDoubleClick(v);
        }
    }

    /**
     * True when the same view id was clicked less than 600 ms before; the map is emptied once it
     * holds more than 256 ids.
     */
    public boolean isFastDoubleClick(int vid) {
        if (records.size() > 256) {
            records.clear();
        }
        String id = vid + "";
        Long lastClickTime = records.get(id);
        long current = SystemClock.elapsedRealtime();
        records.put(id, current);
        if (lastClickTime == null)
            lastClickTime = 0L;
        long timeDuration = current - lastClickTime;
        return timeDuration > 0 && timeDuration < 600;
    }

    /**
     * Empty default; subclasses act here on clicks that pass the debounce.
     */
    public void onNoDoubleClick(View v) {
    }
}
