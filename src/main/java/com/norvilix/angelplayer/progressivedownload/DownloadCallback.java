package com.norvilix.angelplayer.progressivedownload;

/**
 * DownloadTask's progress and results. onDownloadStart and onDownloadIntialBuffered may come from
 * the download's thread; the others come on the main thread.
 */
public interface DownloadCallback {
    void onDownloadStart(DownloadableItem item, long fullLength, boolean localPlay);

    void onDownloadIntialBuffered(DownloadableItem item, long fullLength);

    void onDownloadPercent(DownloadableItem item, int percent);

    void onDownloadComplete(DownloadableItem item, boolean preview, long fullLength, boolean localPlay);

    void onDownloadAlreadyExist(DownloadableItem item, long fullLength, boolean localPlay);

    void onDownloadPreviewFileExist(DownloadableItem item, long fullLength, long previewLength);

    void onDownloadNetworkError(DownloadableItem item, int errorCode);

    void onDownloadNotEnoughMemory(DownloadableItem item);

    void onDownloadUserCancel(DownloadableItem item);
}
