/*
 * Lets the user choose screen brightness with a seek bar in a dialog, previewing each value on the
 * given activity's window and writing it to the system setting only on confirm. The seek bar's
 * progress is offset by MIN_BRIGHTNESS, so it covers 20..255; the window preview uses that value
 * divided by 255. Cancel restores the preview to the system value read when the dialog opened.
 */
package com.zennotec.susong51.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.api.Scope;
import com.zennotec.susong51.mobile.R;

/**
 * 屏幕亮度设置
 */
@EBean(scope = Scope.Singleton)
public class BrightnessSettings {

    // 亮度取值范围，最低值避免屏幕全黑
    private static final int MIN_BRIGHTNESS = 20;
    private static final int MAX_BRIGHTNESS = 255;

    @RootContext
    Context context;

    /**
     * 显示亮度调节对话框，拖动时即改变当前界面亮度，确定后保存为系统亮度
     */
    public void showBrightnessSettingsDialog(final Activity activity) {
        final int oldBrightness = getSystemBrightness();
        final SeekBar seekBar = new SeekBar(activity);
        // Progress runs 0..235, so progress + 20 spans exactly 20..255.
        seekBar.setMax(MAX_BRIGHTNESS - MIN_BRIGHTNESS);
        // A system value of 128 gives progress 108; a value below the minimum, such as 5, clamps
        // to progress 0, meaning brightness 20, instead of a negative progress.
        seekBar.setProgress(Math.max(oldBrightness - MIN_BRIGHTNESS, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Dragging changes only this window; the system setting is written only by the
                // positive button.
                setWindowBrightness(activity, progress + MIN_BRIGHTNESS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        new AlertDialog.Builder(activity)
                .setTitle(R.string.brightness_settings_title)
                .setView(seekBar)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSystemBrightness(seekBar.getProgress() + MIN_BRIGHTNESS);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Returns the window to the value read at dialog open, e.g. 128 gives
                        // screenBrightness of about 0.50.
                        setWindowBrightness(activity, oldBrightness);
                    }
                }).show();
    }

    private int getSystemBrightness() {
        // Falls back to 255 when the setting has no value.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, MAX_BRIGHTNESS);
    }

    private void saveSystemBrightness(int brightness) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (SecurityException e) {
            // 未获得修改系统设置的权限时，只对当前界面生效
        }
    }

    private void setWindowBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window brightness is a 0..1 fraction: 20 gives about 0.078 and 255 gives 1.0.
        lp.screenBrightness = brightness / (float) MAX_BRIGHTNESS;
        activity.getWindow().setAttributes(lp);
    }
}
