/*
 * Handles the splash-list response. It stores the JSON in preferences, reads it back as
 * RequestParams entries, and starts a Downloader for each entry whose local image is missing or
 * has a different MD5. SplashShowRunnable later reads the same preference and files. Errors are
 * ignored.
 */
package com.prilalix.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import com.prilalix.api.http.JsonResponse;
import com.prilalix.model.RequestParams;
import com.prilalix.net.Response;
import com.prilalix.net.ErrorCallback;
import com.prilalix.network.Downloader;
import com.prilalix.util.AppUtils;
import com.prilalix.util.Md5Util;

class SplashResponseListener implements ErrorCallback {
    final ShellActivity activity;

    SplashResponseListener(ShellActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Response response) {
        AppUtils.logDebug("闪屏获取成功");
        JSONObject jsonobj = ((JsonResponse) response).getJson();
        AppUtils.logDebug("resultJson" + jsonobj);
        // A response without JSON leaves the stored list unchanged.
        if (jsonobj == null) {
            AppUtils.logDebug("没有闪屏数据");
            return;
        }
        AppUtils.logDebug("jsonobj" + jsonobj.toString());
        AppUtils.getSplashList(activity, "splashscreenSet");
        AppUtils.setStringPref(activity, "splashscreenSet", jsonobj.toString());
        // Parsed from the value just stored, so the list reflects this response.
        List<RequestParams> splashs = (List<RequestParams>) AppUtils.getSplashList(activity, "splashscreenSet");
        for (RequestParams item : splashs) {
            // getUserId plus .png gives the same file name SplashShowRunnable opens; the calls
            // below treat getPhone as the expected MD5 and getAmount as the download source.
            String path = activity.filesDirPath + item.getUserId() + ".png";
            // Entries whose path resolves outside filesDirPath, for example an id containing ../,
            // are skipped and not downloaded.
            if (!isInsideFilesDir(path)) {
                continue;
            }
            try {
                FileInputStream fis = new FileInputStream(path);
                String encodeMd5 = Md5Util.md5Hex(fis);
                AppUtils.logDebug("MD5" + encodeMd5);
                // The local file already matches the expected checksum
                if (encodeMd5.equalsIgnoreCase(item.getPhone())) {
                    continue;
                }
            } catch (IOException e) {
                // A missing file throws FileNotFoundException, which is an IOException, so control
                // falls through to the download.
                e.printStackTrace();
            }
            AppUtils.logDebug("路径" + path);
            // Each entry overwrites splashDownloader, so the field refers only to the last
            // download started.
            activity.splashDownloader = new Downloader(item.getAmount(), path);
            try {
                activity.splashDownloader.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths so that ../ and symlinks are resolved first. The trailing separator
     * stops a base of /files from matching /files2. Any IOException counts as outside.
     */
    private boolean isInsideFilesDir(String path) {
        try {
            String base = new File(activity.filesDirPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onError(Response response) {
    }
}
