/*
 * Sends error messages to Android's error log under one fixed tag.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.content.Context;
import android.util.Log;

public class MyLog {
    public static void e(Context context, String msg) {
        Log.e("AngelPlayer", msg);
    }
}
