/*
 * Downloads a URL to a local path in sequential chunks and can resume from a byte count saved in
 * preferences. start() reads the file size and range support with HEAD requests, sets the first
 * block, and starts a thread that preallocates the file and runs one DownloadTask after another.
 * This class listens to each task: onCompleted advances the block or finishes, onProgress adds up
 * and saves the bytes, and onError ends the loop. Progress and results are forwarded to a
 * DetailedProgressListener.
 */
package com.prilalix.network;

import com.prilalix.framework.ShellActivity;
import com.prilalix.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

/**
 * 
 *<p/>
 * 下载工具类
 */
public class Downloader implements DownloadListener {

    private String url = "";
    private String localPath = "";
    private File localFile;
    private boolean supportsRange = false;// 是否支持相关协议类型
    private long contentLength = 0L;
    /**
     * This is the block length when the server honours ranges; otherwise a single block spans the
     * whole file.
     */
    private final long chunkSize = 100000L; // 每次下载最大事务大小
    private long blockStart = 0L;
    private long blockEnd = chunkSize;
    private long blockSize = chunkSize;
    private long received = 0;
    private boolean resumable = false;// 是否需要断点下载
    private DetailedProgressListener listener;
    private DownloadTask task; //当前下载的下载任务
    private boolean finished = false;
    private long downloaded = 0;

    public Downloader(String url, String localPath) {
        this.url = url;
        this.localPath = localPath;
    }

    /**
     * 连接服务器获取信息
     */
    private void fetchHeaders(HttpClient httpClient) {
        try {
            AppUtils.logDebug("下载地址" + url + ">>>>>");
            HttpHead httpHead = new HttpHead(url);
            HttpResponse response = httpClient.execute(httpHead);
            int statusCode = response.getStatusLine().getStatusCode();
            AppUtils.logDebug("statusCode:" + statusCode);
            // Any status other than 200 fails the whole start, and the exception leaves through
            // sneakyThrow.
            if (statusCode != HttpStatus.SC_OK) {
                throw new Exception("资源不存在!");
            }
            Header[] headers = response.getHeaders("Content-Length");
            if (headers.length > 0) {
                contentLength = Long.valueOf(headers[0].getValue());
            }
            AppUtils.logDebug("contentLength:" + contentLength);
            httpHead.abort();
            // 测试服务器端是否支持断点下载
            try {

                HttpHead httpTest = new HttpHead(url);
                // This probes range support by asking for the whole file as a range. A 206 reply
                // marks ranges as supported; a failed probe only logs and leaves supportsRange
                // unchanged.
                httpTest.addHeader("Range", "bytes=0-" + (contentLength - 1));
                HttpResponse httpResponse = httpClient.execute(httpTest);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT)
                    supportsRange = true;
                httpTest.abort();

            } catch (Exception e) {
                AppUtils.logDebug("不支持断点下载");
            }
        } catch (Exception ex) {
            throw Downloader.<RuntimeException>sneakyThrow(ex);
        }
    }

    /**
     * 执行下载
     */
    final void runDownload() throws IOException {
        AppUtils.logDebug("下载后存放地址localPath:" + localPath);
        File tempFile = new File(localPath);
        // 不支持断点下载或者不需要断点下载
        if (tempFile.exists() && (!resumable || AppUtils.getLongPref(ShellActivity.instance, "downloadApkTempSign", 0L) == 0L || !supportsRange)) {
            AppUtils.logDebug("删除已经下载的文件");
            tempFile.delete();
        }

        localFile = new File(localPath);

        localFile.createNewFile();
        RandomAccessFile downLoadFile = new RandomAccessFile(localFile, "rw");
        // Preallocating the file to its full length lets each block be written at its own offset.
        downLoadFile.setLength(contentLength);
        downLoadFile.close();

        // Each task runs synchronously; onCompleted, onError or stop ends the loop by setting finished.
        while (!finished) {
            AppUtils.logDebug("循环开始" + blockEnd + "||" + contentLength);
            startTask(localFile, blockStart, blockEnd);
        }
        AppUtils.logDebug("循环结束");
    }

    private void startTask(File localFile, long blockStart, long blockEnd) {
        task = new DownloadTask(url, blockStart, blockEnd, localFile, supportsRange);
        task.setListener(this);
        task.start(); //执行分段下载
    }

    @Override
    public void onCompleted() {
        AppUtils.logDebug("downCompleted");
        // Chunks are fetched in order. For 250000 bytes the blocks are 0 to 100000, 100000 to
        // 200000, then 200000 to 250000 after clamping; that last block has blockEnd equal to
        // contentLength and finishes the download.
        if (blockEnd < contentLength) {
            // This detaches the listener from the finished task before the loop starts the next
            // one.
            task.stop();
            blockStart += blockSize;
            blockEnd += blockSize;
            blockEnd = blockEnd > contentLength ? contentLength : blockEnd;
        } else {
            AppUtils.logDebug("整体下载完成");
            finished = true;
            received = contentLength;
            AppUtils.logDebug("receivedContent:" + received);
            AppUtils.logDebug("下载完成包大小：" + new File(localPath).length());
            // Resetting the saved count makes the next start begin from zero.
            AppUtils.setLongPref(ShellActivity.instance, "downloadApkTempSign", 0L);
            if (listener != null)
                listener.onCompleted();
        }
    }

    @Override
    public void onProgress(int progress) {
        downloaded += progress;
        if (resumable) {
            // The saved value equals the next unread offset, because blocks are written in order.
            AppUtils.setLongPref(ShellActivity.instance,
                    "downloadApkTempSign", downloaded);// 记录已下载的进度
        }
        if (listener != null) {
            listener.onDetailedProgress((int) contentLength, (int) downloaded);
        }
    }

    public void setListener(DetailedProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(String errString) {
        finished = true;
        AppUtils.logDebug("getException");
        if (listener != null) {
            listener.onError(errString);
        }
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void start() {
        if (task != null) {
            AppUtils.logDebug("当前有下载进程！");
        }
        HttpClient downloadClient = HttpClientFactory.getHttpClient(ShellActivity.instance);
        try {
            finished = false;
            fetchHeaders(downloadClient);
            // Resuming needs all three conditions: the flag, a nonzero saved count and range
            // support. The saved count then becomes both the progress total and the first block's
            // start.
            if (resumable && AppUtils.getLongPref(ShellActivity.instance, "downloadApkTempSign", 0L) != 0L && supportsRange) {
                AppUtils.logDebug("符合断点下载");
                downloaded = AppUtils.getLongPref(ShellActivity.instance, "downloadApkTempSign", 0L);
                blockStart = AppUtils.getLongPref(ShellActivity.instance, "downloadApkTempSign", 0L);
                AppUtils.logDebug("当前开始:" + blockStart);

                if (supportsRange)
                    blockSize = chunkSize;
                else
                    blockSize = contentLength;
                blockEnd = blockStart + blockSize;
                blockEnd = blockEnd > contentLength ? contentLength : blockEnd;
            } else {
                blockStart = 0;
                downloaded = 0;
                if (supportsRange)
                    blockSize = chunkSize;
                else
                    blockSize = contentLength;

                blockEnd = blockStart + blockSize;
                blockEnd = blockEnd > contentLength ? contentLength : blockEnd;
            }
            // The download itself runs off the calling thread, so start() returns once the HEAD
            // requests are done.
            new Thread(new DownloadRunnable(this)).start();
        } catch (Exception e) {
            e.printStackTrace();
            // The try block declares no checked exception, so this rethrow compiles, and a checked
            // exception from fetchHeaders still leaves unchanged.
            throw e;
        } finally {
            downloadClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 停止下载
     */
    public void stop() {
        // Setting finished first keeps the loop from starting another block once the aborted task
        // returns.
        finished = true;
        if (task != null)
            task.stop();
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
