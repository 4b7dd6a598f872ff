package com.norvilix.angelplayer.progressivedownload;

public class PreviewPolicy {
    public static final int PREVIEW_SECONDS = 60;

    /**
     * A preview is the video's first PREVIEW_SECONDS: that share of the full length by the
     * duration in seconds, or the whole file when the duration is unknown or no longer.
     */
    public static long getPreviewDownloadBytes(long fullLength, int duration) {
        if (duration <= PREVIEW_SECONDS) return fullLength;
        return fullLength * PREVIEW_SECONDS / duration;
    }
}
