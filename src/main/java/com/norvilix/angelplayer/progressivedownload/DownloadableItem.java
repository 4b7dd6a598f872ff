package com.norvilix.angelplayer.progressivedownload;

/**
 * What DownloadTask fetches: the URL, the folder it saves into, and the file name (taken from the
 * URL when empty).
 */
public class DownloadableItem {
    public String m_strDownloadUrl;
    public String m_strSaveDirectory;
    public String m_strFileName;

    public DownloadableItem(String downloadUrl, String saveDirectory, String fileName) {
        m_strDownloadUrl = downloadUrl;
        m_strSaveDirectory = saveDirectory;
        m_strFileName = fileName;
    }
}
