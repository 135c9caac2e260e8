/*
 * Buffers log lines in one shared-preferences entry and uploads them in chunks. Each i() call
 * echoes the line to logcat, reads the stored text, appends a timestamped line and writes the
 * whole text back. commitLog() sends at most the first 500 characters, only when the network is
 * connected. On a response whose code is 0 it strips that prefix and calls itself again, so the
 * buffer drains chunk by chunk. sSb is one static builder that every i() call reuses.
 */
package com.bratavik.cmt.util;

import android.text.TextUtils;
import android.util.Log;

import com.bratavik.cmt.CmtApplication;
import com.bratavik.cmt.entity.ResultEntity;
import com.bratavik.cmt.net.BaseAsyncHttpHandler;

import org.apache.http.Header;

public class SLog {

    private static final String TAG = "SLog";
    /**
     * 上传日志文件的KEY
     */
    private static final String KEY_LOG_NAME = "postLogName";
    /**
     * 上传日志内容的KEY
     */
    private static final String KEY_LOG_CONTENT = "postLogContent";
    /**
     * 一次上传的日志请求最大长度
     */
    private static final int MAX_CONTENT_LENGTH = 500;
    /**
     * 每条日志记录都写到这个对象当中
     */
    private static StringBuilder sSb = new StringBuilder();

    public static void i(String tag, String msg) {
        
        //打印到logcat
        Log.d(tag, msg);
        //每次记录一条日志的时候，就从SharePreferences中读取出来，并放进去
        sSb.setLength(0);
        // The full stored log is read back and rewritten on every call, so each call costs more as
        // the stored text grows.
        sSb.append(PrefUtils.getStringPreferences(CmtApplication.sApplication, KEY_LOG_NAME, KEY_LOG_CONTENT, ""));
        sSb.append(TimeUtils.getDate(TimeUtils.SDF_HMSSSS, System.currentTimeMillis())).append(":").append(tag)
                .append(":").append(msg).append("\n");
        
        PrefUtils.setStringPreferences(CmtApplication.sApplication, KEY_LOG_NAME, KEY_LOG_CONTENT, sSb.toString());
        
    }
    
    public static void i(String msg) {
        
        SLog.i(TAG, msg);
    }
    
    public static void commitLog() {
        
        String content = PrefUtils.getStringPreferences(CmtApplication.sApplication, KEY_LOG_NAME, KEY_LOG_CONTENT,
                null);
        if (!TextUtils.isEmpty(content)) {
            // A 1200-character log sends characters 0 to 499 now; a 300-character log is sent
            // whole.
            int length = content.length() <= MAX_CONTENT_LENGTH ? content.length() : MAX_CONTENT_LENGTH;
            content = content.substring(0, length);
            if (!TextUtils.isEmpty(content))
                commitLog(content);
        }
    }
    
    private static void commitLog(final String content) {

        if (NetWorkDetectionUtils.isNetworkConnected(CmtApplication.sApplication)) {
            RequestUtils.commitFeedBack(CmtApplication.sApplication, content, new BaseAsyncHttpHandler() {
                
                @Override
                public void onExtSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    
                    super.onExtSuccess(statusCode, headers, responseBody);
                    if (responseBody != null) {
                        try {
                            String data = new String(responseBody);
                            ResultEntity resultEntity = JsonUtils.parse(data,
                                    ResultEntity.class);
                            if (null != resultEntity && resultEntity.getCode() == 0) {
                                // Only the sent prefix is removed, so lines that i() appended
                                // while the request was in flight stay for the next chunk.
                                clearLog(content);
                                // Repeats until the stored text is empty, the network is down, or
                                // a response is not code 0.
                                commitLog();
                            } 
                        } catch (Exception e) {
                            LogUtils.e(TAG, "got Exception when parse response", e);
                        }

                    }
                }

            });
                
        }
    }
    
    /**
     * 清除日志，在提交success返回后调用
     * @param content 已提交的日志内容
     */
    private static void clearLog(String content) {
        
        String saveContent = PrefUtils.getStringPreferences(CmtApplication.sApplication, KEY_LOG_NAME, KEY_LOG_CONTENT,
                null);
        if (!TextUtils.isEmpty(saveContent)) {
            // This assumes the stored text still begins with the chunk that was sent, which holds
            // because i() only appends at the end.
            PrefUtils.setStringPreferences(CmtApplication.sApplication, KEY_LOG_NAME, KEY_LOG_CONTENT,
                    saveContent.substring(content.length()));
        }
    }

}
