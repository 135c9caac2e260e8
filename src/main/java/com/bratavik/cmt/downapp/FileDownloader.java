/*
 * Downloads one file over HTTP into a folder on external storage and reports each stage to a
 * DownloadAppListener from its own thread. download starts doDownload, which checks storage,
 * folder and network, opens the connection, and copies the body while polling the stop flag. It
 * then chooses between pause, error and finish: it deletes bad or partial files, checks the
 * length, and checks the md5 when a digest was stored. exit and resetDownLoadSize touch the two
 * volatile fields shared with that thread.
 */
package com.bratavik.cmt.downapp;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bratavik.cmt.ui.SplashActivity;
import com.bratavik.cmt.util.LogUtils;
import com.bratavik.cmt.util.NetWorkDetectionUtils;
import com.bratavik.cmt.util.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 应用安装包下载器
 * <p>
 * download() fetches the URL on its own thread into the save folder, under the file name the URL
 * ends with, and reports through the listener from that thread. When the update check stored an
 * md5 ("cmt_prefs"/"app_md5"), the finished file must match it.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    /**
     * Both values are in milliseconds: 15 s to connect and 30 s for any single read, after which
     * the read throws and the run ends with ERROR_NETWORK.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;
    /** 文件大小未知时，每下载这么多字节报告一次进度 */
    private static final int UNKNOWN_SIZE_STEP = 64 * 1024;
    /** URL 中取不到文件名时使用 */
    private static final String DEFAULT_FILE_NAME = "cmt.apk";

    private final Context mContext;
    private final String mUrl;
    private final File mSaveDir;

    /** 已下载的字节数 */
    private volatile int mDownloadSize;
    private volatile boolean mExit;

    public FileDownloader(Context context, String url, File saveDir) {
        // The application context is kept so that a download thread outliving the calling screen
        // holds no reference to that screen.
        mContext = context.getApplicationContext();
        mUrl = url;
        mSaveDir = saveDir;
    }

    /**
     * Starts the download on a new thread.
     */
    public void download(final DownloadAppListener listener) {
        // Cleared before the thread starts, so a stop requested for an earlier run does not end
        // this one; every call starts a new thread.
        mExit = false;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                doDownload(listener);
            }
        }, TAG);
        thread.start();
    }

    /**
     * Stops a running download; the partial file is deleted and onDownPause reports the size
     * reached.
     */
    public void exit() {
        // Only sets the flag; the copy loop sees it after the current read returns, which can take
        // up to the 30 s read timeout.
        mExit = true;
    }

    /**
     * 将下载记录清0
     */
    public void resetDownLoadSize() {
        mDownloadSize = 0;
    }

    private void doDownload(DownloadAppListener listener) {
        mDownloadSize = 0;
        // These checks run before anything is opened, so each failure reports one code and has
        // nothing to release.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            listener.onDownError(DownloadAppListener.ERROR_NO_SDCARD);
            return;
        }
        if (!mSaveDir.exists() && !mSaveDir.mkdirs()) {
            listener.onDownError(DownloadAppListener.ERROR_SDCARD_BAD);
            return;
        }
        if (!NetWorkDetectionUtils.isNetworkConnected(mContext)) {
            listener.onDownError(DownloadAppListener.ERROR_NETWORK);
            return;
        }
        File file = new File(mSaveDir, getFileName(mUrl));

        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        int fileSize;
        try {
            try {
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
            } catch (MalformedURLException e) {
                LogUtils.e(TAG, "bad download url " + mUrl, e);
                listener.onDownError(DownloadAppListener.ERROR_FILE_NOT_EXIST);
                return;
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("GET");
            // Asks for an uncompressed body so the content length equals the bytes written, which
            // the size check after the loop relies on.
            conn.setRequestProperty("Accept-Encoding", "identity");
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_GONE) {
                listener.onDownError(DownloadAppListener.ERROR_FILE_NOT_EXIST);
                return;
            }
            // Any other status, for example 500 or 403, is reported as a network error.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtils.e(TAG, "download response code " + responseCode);
                listener.onDownError(DownloadAppListener.ERROR_NETWORK);
                return;
            }
            // getContentLength gives -1 when the length is unknown. Only 0 is treated as a missing
            // file; -1 continues as an unknown size.
            fileSize = conn.getContentLength();
            if (fileSize == 0) {
                listener.onDownError(DownloadAppListener.ERROR_FILE_NOT_EXIST);
                return;
            }
            in = conn.getInputStream();
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when connect " + mUrl, e);
            close(in);
            disconnect(conn);
            listener.onDownError(DownloadAppListener.ERROR_NETWORK);
            return;
        }

        try {
            // Opening the output creates or truncates the file, and this happens only after a 200
            // answer, so a failed request leaves any earlier file untouched.
            out = new FileOutputStream(file);
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when create " + file, e);
            close(in);
            disconnect(conn);
            listener.onDownError(DownloadAppListener.ERROR_SDCARD_BAD);
            return;
        }

        listener.onDownStart(Math.max(fileSize, 0));
        // Progress is reported about every 1% of a known size: 5,000,000 bytes gives a step of
        // 50,000, and a 50-byte file gives max(0, 1) = 1. An unknown size reports every 64 KB.
        int step = fileSize > 0 ? Math.max(fileSize / 100, 1) : UNKNOWN_SIZE_STEP;
        int reported = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        // 0 means no failure so far; a read or write failure records its code and ends the loop.
        int errorCode = 0;
        while (!mExit) {
            int len;
            try {
                len = in.read(buffer);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when read " + mUrl, e);
                errorCode = DownloadAppListener.ERROR_NETWORK;
                break;
            }
            if (len == -1) {
                break;
            }
            try {
                out.write(buffer, 0, len);
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when write " + file, e);
                errorCode = DownloadAppListener.ERROR_SDCARD_BAD;
                break;
            }
            mDownloadSize += len;
            // reported holds the last size sent. With a step of 50,000 and full 8,192-byte reads,
            // the listener hears at 57,344, then at 114,688, and so on.
            if (mDownloadSize - reported >= step) {
                reported = mDownloadSize;
                listener.onDownloadSize(mDownloadSize);
            }
        }
        // Everything is closed before the outcome is chosen, so the file is complete on disk when
        // its size and md5 are checked.
        close(in);
        disconnect(conn);
        try {
            out.close();
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when close " + file, e);
            // A close failure counts only when the loop itself ended cleanly, so the first error
            // code wins.
            if (errorCode == 0) {
                errorCode = DownloadAppListener.ERROR_SDCARD_BAD;
            }
        }

        // A stop outranks any error code. The partial file is removed because each run starts
        // again from byte 0 with a truncated file.
        if (mExit) {
            file.delete();
            listener.onDownPause(mDownloadSize);
            return;
        }
        if (errorCode != 0) {
            file.delete();
            listener.onDownError(errorCode);
            return;
        }
        // Sends the final size when the last report fell short of it, so the listener always sees
        // the full total before the result.
        if (reported != mDownloadSize) {
            listener.onDownloadSize(mDownloadSize);
        }
        // Checked only when the length is known; a body cut short, such as 4,000,000 of 5,000,000
        // bytes, is deleted and reported as ERROR_FILE_BAD.
        if (fileSize > 0 && mDownloadSize != fileSize) {
            file.delete();
            listener.onDownError(DownloadAppListener.ERROR_FILE_BAD);
            return;
        }
        if (!file.exists()) {
            listener.onDownError(DownloadAppListener.ERROR_SAVED_FILE_NOT_EXIST);
            return;
        }
        // An empty or absent stored digest skips verification entirely.
        String expectedMd5 = PrefUtils.getStringPreferences(mContext, "cmt_prefs",
                SplashActivity.PREFS_KEY_APP_MD5, null);
        if (!TextUtils.isEmpty(expectedMd5)) {
            String md5 = getFileMd5(file);
            // An unreadable file is kept and reported as missing rather than bad.
            if (md5 == null) {
                listener.onDownError(DownloadAppListener.ERROR_SAVED_FILE_NOT_EXIST);
                return;
            }
            // Case is ignored and the stored value is trimmed, so an upper-case stored digest with
            // surrounding spaces still matches the lower-case hex from getFileMd5.
            if (!md5.equalsIgnoreCase(expectedMd5.trim())) {
                LogUtils.e(TAG, "md5 mismatch, expected " + expectedMd5 + " got " + md5);
                file.delete();
                listener.onDownError(DownloadAppListener.ERROR_FILE_BAD);
                return;
            }
        }
        listener.onDownFinish(file.getAbsolutePath());
    }

    /**
     * The last path segment of the URL, without query or fragment.
     */
    private static String getFileName(String url) {
        String path = url;
        int index = path.indexOf('?');
        if (index >= 0) {
            path = path.substring(0, index);
        }
        index = path.indexOf('#');
        if (index >= 0) {
            path = path.substring(0, index);
        }
        String name = path.substring(path.lastIndexOf('/') + 1).trim();
        // A URL ending in '/' gives an empty name and falls back to cmt.apk, as does a segment
        // that contains a colon.
        if (TextUtils.isEmpty(name) || name.contains(":")) {
            return DEFAULT_FILE_NAME;
        }
        return name;
    }

    /**
     * The file's md5 as lower-case hex, or null when it can not be read.
     */
    private static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff stops sign extension and %02x keeps two digits, so byte -1
                // becomes "ff" and 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, "no md5 digest", e);
            return null;
        } catch (IOException e) {
            LogUtils.e(TAG, "got IOException when read " + file, e);
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "got IOException when close stream", e);
            }
        }
    }

    private static void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
