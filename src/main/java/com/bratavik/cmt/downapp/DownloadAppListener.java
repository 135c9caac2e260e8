package com.bratavik.cmt.downapp;

/**
 * 应用下载进度回调，在下载线程中调用
 */
public interface DownloadAppListener {

    /** 5 网络异常 */
    int ERROR_NETWORK = 5;
    /** 7 没有SD卡 */
    int ERROR_NO_SDCARD = 7;
    /** 8 服务器上的文件不存在 */
    int ERROR_FILE_NOT_EXIST = 8;
    /** 10 SD卡不可写 */
    int ERROR_SDCARD_BAD = 10;
    /** 11 文件不完整或校验失败 */
    int ERROR_FILE_BAD = 11;
    /** 12 下载后的文件不存在 */
    int ERROR_SAVED_FILE_NOT_EXIST = 12;

    /**
     * 开始下载
     *
     * @param fileSize 文件大小(字节)
     */
    void onDownStart(int fileSize);

    /**
     * 下载进度
     *
     * @param downloadSize 已下载大小(字节)
     */
    void onDownloadSize(int downloadSize);

    /**
     * 下载被停止
     *
     * @param completeSize 已下载大小(字节)
     */
    void onDownPause(int completeSize);

    /**
     * 下载完成
     *
     * @param downloadFile 保存的文件路径
     */
    void onDownFinish(String downloadFile);

    /**
     * 下载失败
     *
     * @param code 错误码，见 ERROR_*
     */
    void onDownError(int code);
}
