/*
 * Downloads a file on a new thread and resumes from the bytes already on disk with a Range request
 * when the stored record has the same url. A generation counter, raised by every downloadGet and
 * cancel, tags each thread; a thread whose tag is no longer current stops writing and does not
 * call back, and the main-thread callbacks check the tag again before they run. Progress is saved
 * and reported at most every 500 ms, a failure starts a new attempt through downloadGet until
 * MAX_RETRY is reached, and onSuccess or onError is posted to the main looper.
 */
package com.beldano.sdk.util.download;

import android.content.Context;

import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把 APK 下载到给定文件，支持断点续传：进度记在 DownloadDbHelper，重新发起时从本地已有的字节接着下。
 * 同一时间只有最近一次 downloadGet 在下载，之前的会被停止。
 */
public class DownloadManager {

    /** 下载回调：onProgress 在下载线程，onSuccess / onError 在主线程 */
    public interface HttpDownLoad {
        void onProgress(ProgressBean progressBean);

        void onSuccess(ProgressBean progressBean);

        void onError(Throwable e, int code);
    }

    /**
     * Compared with downloadGet's retry argument, so a call made with retry 0 runs up to four
     * attempts (retry 0 to 3) before onError.
     */
    private static final int MAX_RETRY = 3;

    private final DownloadDbHelper dbHelper;
    private final HttpDownLoad listener;
    /** 每次 downloadGet 加一；下载线程发现它变了就停止 */
    private volatile int generation;
    /**
     * Connection of the newest thread, kept so stopCurrent can disconnect a read that is blocked.
     */
    private volatile HttpURLConnection connection;

    public DownloadManager(Context context, HttpDownLoad listener) {
        this.dbHelper = new DownloadDbHelper(context);
        this.listener = listener;
    }

    /**
     * 停掉正在进行的下载，从本地已下载的位置重新请求。
     *
     * @param retry 已自动重试的次数；出错时自动重试到 MAX_RETRY 次后才回调 onError
     */
    public void downloadGet(final String url, final File file, final int retry) {
        final int current = stopCurrent();
        new Thread(() -> download(url, file, retry, current), "aw-download").start();
    }

    /** 停止下载，之后不再回调 */
    public void cancel() {
        stopCurrent();
    }

    /**
     * synchronized makes the increment and the read of generation one step between callers; the
     * new value becomes the new thread's tag.
     */
    private synchronized int stopCurrent() {
        generation++;
        HttpURLConnection conn = connection;
        // 在别的线程断开：断开会等卡住的读取超时（最长 15 秒），不能让调用方（主线程）等
        if (conn != null) new Thread(conn::disconnect, "aw-download-stop").start();
        return generation;
    }

    private void download(String url, File file, int retry, int current) {
        int code = -1;
        ProgressBean bean = dbHelper.findProgressByFileName(file.getName());
        long start = 0;
        // Resumes only a record of the same url whose bytes are still on disk.
        if (bean != null && url.equals(bean.getUrl()) && file.isFile() && file.length() < bean.getSize()) {
            // Resumes at the length on disk, for example byte 3,000,000 of a 10,000,000-byte
            // record; a file already at or past the recorded size starts again from 0.
            start = file.length();
        }
        if (bean == null) bean = new ProgressBean();
        bean.setFileName(file.getName());
        bean.setUrl(url);
        bean.setPath(file.getAbsolutePath());
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("mkdirs failed: " + dir);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            // Quits before connecting if a newer call has already started.
            if (current != generation) return;
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (start > 0) conn.setRequestProperty("Range", "bytes=" + start + "-");
            code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) start = 0; // the server sent the whole file
            long length = conn.getContentLength();
            // An unknown length (-1) leaves the size at -1; otherwise the total is the resume
            // offset plus the body length, so start 1000 with a 9000-byte body gives 10000.
            bean.setSize(length < 0 ? -1 : start + length);
            bean.setProgress(start);
            // Marks only the first progress report of a resumed download; it is cleared after that
            // report.
            bean.isFirstLocal = start > 0;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Cuts off any bytes past the resume point, and the whole file when the server
                // sent everything.
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (current != generation) return;
                    out.write(buffer, 0, n);
                    bean.setProgress(bean.getProgress() + n);
                    long now = System.currentTimeMillis();
                    // Limits database writes and onProgress calls to one per 500 ms; lastReport
                    // starts at 0, so the first chunk always reports.
                    if (now - lastReport >= 500) {
                        lastReport = now;
                        dbHelper.saveProgress(bean);
                        listener.onProgress(bean);
                        bean.isFirstLocal = false;
                    }
                }
            }
            if (current != generation) return;
            // With no Content-Length, the bytes read become the size, so the completeness check
            // below catches a short body only when the length was known.
            if (bean.getSize() < 0) bean.setSize(bean.getProgress());
            if (bean.getProgress() != bean.getSize()) throw new IOException("incomplete: " + bean.getProgress() + "/" + bean.getSize());
            dbHelper.saveProgress(bean);
            final ProgressBean done = bean;
            MainLooper.getInstance().post(() -> {
                if (current == generation) listener.onSuccess(done);
            });
        } catch (final Exception e) {
            // Errors in a stopped thread, including those caused by the disconnect in stopCurrent,
            // are dropped.
            if (current != generation) return;
            LogTool.e(e);
            // Saves progress only when a size is known, so the next attempt can resume from it.
            if (bean.getSize() > 0) dbHelper.saveProgress(bean);
            if (retry < MAX_RETRY) {
                // The retry starts a new thread with a new generation, which also marks this
                // thread as stopped.
                downloadGet(url, file, retry + 1);
                return;
            }
            final int errorCode = code;
            MainLooper.getInstance().post(() -> {
                if (current == generation) listener.onError(e, errorCode);
            });
        } finally {
            HttpURLConnection conn = connection;
            // Only the current thread disconnects here, because by now the shared field may hold a
            // newer thread's connection.
            if (conn != null && current == generation) conn.disconnect();
        }
    }
}
