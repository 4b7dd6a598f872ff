package com.norvilix.angelplayer.progressivedownload;

import android.net.Uri;
import android.os.Environment;

public class FileIOUtil {
    /**
     * The last path segment of the URL, without its query.
     */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * True when the external storage has room for that many bytes.
     */
    public static boolean isAvailableUseSDcard(long bytes) {
        return Environment.getExternalStorageDirectory().getUsableSpace() > bytes;
    }
}
