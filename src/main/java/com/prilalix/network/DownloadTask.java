/*
 * Downloads one byte range of a URL into a shared local file at the matching offset. It reports
 * through a DownloadListener: a byte count for each read while streaming, then either completion
 * or an error.
 */
package com.prilalix.network;

import com.prilalix.framework.ShellActivity;
import com.prilalix.util.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 *<p/>
 * 分段下载任务类
 */
public class DownloadTask {

    private String url = "";
    private long startPosition = 0; //开始位置
    private long endPosition = 0;   //结束位置
    private File localFile = null;   //下载文件
    /**
     * When false, no Range header is sent and only a full 200 response is accepted.
     */
    private boolean isRange = true;  //判断是否支持断点下载
    private DownloadListener listener;
    private HttpGet httpGet = null;  //httpGet对象

    public DownloadTask(String url, long startPosition, long endPosition, File localFile, boolean isRange) {
        super();
        this.url = url;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.localFile = localFile;
        this.isRange = isRange;
    }

    public void start() {
        AppUtils.logDebug("开始下载 startPosition："+startPosition+"  end:"+endPosition);
        RandomAccessFile downLoadFile = null;
        if (url == null || "".equals(url)) {
            if (listener != null) {
                listener.onError("下载地址不能为空");
            }
            return;
        }
        HttpClient downloadClient = HttpClientFactory.getHttpClient(ShellActivity.instance);
        try {
            httpGet = new HttpGet(url);
            if (isRange) {
                // HTTP ranges are inclusive, so endPosition is treated as exclusive: start 0 and
                // end 100000 request bytes=0-99999.
                httpGet.addHeader("Range", "bytes=" + startPosition + "-" + (endPosition - 1));
            }
            HttpResponse httpResponse = downloadClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            AppUtils.logDebug("isRange:" + isRange);
            AppUtils.logDebug("statusCode:" + statusCode);
            // A 206 answers a range request. A 200 is accepted only when no range was asked,
            // because a server that ignores Range returns the whole body.
            if (statusCode == HttpStatus.SC_PARTIAL_CONTENT || (statusCode == HttpStatus.SC_OK && !isRange)) {
            	System.out.print("real download");
                InputStream content = httpResponse.getEntity().getContent();
                downLoadFile = new RandomAccessFile(localFile, "rw");
                AppUtils.logDebug("seek："+startPosition);
                // Seeking to startPosition lets each range land at its own offset in the file that
                // Downloader preallocates.
                downLoadFile.seek(startPosition);
                byte[] buffer = new byte[1024 * 10];
                int len = -1;
                while ((len = content.read(buffer, 0, buffer.length)) > 0) {
                    downLoadFile.write(buffer, 0, len);
                    if (listener != null)
                        listener.onProgress(len);
                }
                downLoadFile.close();
                AppUtils.logDebug("分段下载完成");
                if (listener != null)
                    listener.onCompleted();
            } else {
                AppUtils.logDebug("网络连接异常");
                if (listener != null)
                    listener.onError("网络访问异常");
            }
            // Aborting releases the connection once the body has been consumed or rejected.
            httpGet.abort();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                // I/O and HTTP failures report an empty message. After stop() the listener is
                // null, so an abort stays silent.
                listener.onError("");
            }
        } finally {
            try {
                if (downLoadFile != null) {
                    downLoadFile.close();
                }
                // Each call obtains its own client from HttpClientFactory and shuts down that
                // client's connection manager when it finishes.
                downloadClient.getConnectionManager().shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 解除监听，停止回调，中止请求
     */
    public void stop() {
        try {
            if (httpGet != null) {
                // Clearing the listener first means the read loop, which fails on the abort, calls
                // back no one.
                this.listener = null;
                httpGet.abort();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
