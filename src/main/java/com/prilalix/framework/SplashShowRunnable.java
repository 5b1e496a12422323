/*
 * Builds and shows a full-screen, non-cancelable splash dialog, then schedules SplashHideRunnable
 * after delay milliseconds. The background is the first stored splash image whose time window
 * contains the current time; otherwise it is the activity's splashscreen resource. It must run on
 * a thread with a Looper, because it creates a Dialog and a Handler.
 */
package com.prilalix.framework;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.cordova.DroidGap;

import com.prilalix.model.RequestParams;
import com.prilalix.util.AppUtils;

class SplashShowRunnable implements Runnable {
    final ShellActivity activity;
    final DroidGap gap;
    /**
     * Milliseconds, passed to postDelayed.
     */
    final int delay;

    SplashShowRunnable(ShellActivity activity, DroidGap gap, int delay) {
        this.activity = activity;
        this.gap = gap;
        this.delay = delay;
    }

    @Override
    public void run() {
        Display display = activity.getWindowManager().getDefaultDisplay();

        // Create the layout for the dialog
        LinearLayout root = new LinearLayout(gap.getActivity());
        root.setMinimumHeight(display.getHeight());
        root.setMinimumWidth(display.getWidth());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(gap.getIntegerProperty("backgroundColor", Color.BLACK));
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 0.0F));
        root.setBackgroundResource(activity.splashscreen);

        // Read from the preference written by SplashResponseListener.
        List<RequestParams> splashs = (List<RequestParams>) AppUtils.getSplashList(activity, "splashscreenSet");
        Drawable pic = null;
        for (RequestParams splashParams : splashs) {
            // Seconds since the epoch, compared against token and orderNo parsed as seconds. With
            // token 1000 and orderNo 2000, time 1999 is shown and 2000 is skipped. A non-numeric
            // value throws out of run.
            long currentTime = System.currentTimeMillis() / 1000L;
            // Only the first splash whose time window covers now is used
            if (currentTime < Long.parseLong(splashParams.getToken())
                    || currentTime >= Long.parseLong(splashParams.getOrderNo())) {
                continue;
            }
            try {
                try {
                    // Same file name that SplashResponseListener downloads to.
                    String splashFileName = activity.filesDirPath + splashParams.getUserId() + ".png";
                    AppUtils.logDebug("showSplashScreen_path:" + splashFileName);
                    InputStream inputStream = new FileInputStream(splashFileName);
                    if (inputStream != null && !"".equals(inputStream)) {
                        Bitmap bitmap = AppUtils.decodeBitmap(inputStream);
                        inputStream.close();
                        pic = AppUtils.bitmapToDrawable(bitmap);
                    } else {
                        pic = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
            }
            // Stops at the first in-window entry, even when its image failed to load.
            break;
        }

        // pic stays null when no entry matched or its image could not be read or decoded.
        if (pic != null) {
            AppUtils.logDebug("showSplashScreen_Drawable:" + pic);
            root.setBackgroundDrawable(pic);
        } else {
            root.setBackgroundResource(activity.splashscreen);
        }
        activity.splashDialog = new Dialog(gap, android.R.style.Theme_Translucent_NoTitleBar);
        // Copies the activity's full-screen flag so the dialog covers the same area.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            activity.splashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity.splashDialog.setContentView(root);
        // Back cannot close it; SplashHideRunnable removes it after the delay.
        activity.splashDialog.setCancelable(false);
        activity.splashDialog.show();

        // Remove the splash screen after the delay
        new Handler().postDelayed(new SplashHideRunnable(this), delay);
    }
}
