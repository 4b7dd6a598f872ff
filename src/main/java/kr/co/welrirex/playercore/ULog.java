package kr.co.welrirex.playercore;

import android.util.Log;

/**
 * The player's log: written only while useLog and MTopLayout.writeLog are both on.
 */
public class ULog {
    public static boolean useLog = false;

    public static void e(String tag, String msg) {
        if (useLog && MTopLayout.writeLog) Log.e(tag, msg);
    }
}
