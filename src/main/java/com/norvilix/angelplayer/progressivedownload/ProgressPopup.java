package com.norvilix.angelplayer.progressivedownload;

/**
 * The download's progress popup; DownloadTask only holds a field of this type.
 */
public class ProgressPopup {
}
