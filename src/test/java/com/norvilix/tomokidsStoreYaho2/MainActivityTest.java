/*
 * Builds MainActivity under Robolectric and sends method calls as Dart would, on the app channel
 * and on the plugin channel. Each test checks which channel answers which method, the full-screen
 * flags set at start and set again when focus returns, and the values and intents the calls
 * produce. call reduces each reply to one value so assertions can compare replies directly.
 */
package com.norvilix.tomokidsStoreYaho2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.mpgio.provider.SetMpgioSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String APP = "com.norvilix.tomokidsStoreYaho2/channel";
    static final String PLUGIN = "flutter/ugenesisviewer";
    /**
     * Only these three flags are checked; the tests mask the decor's flags with them, so other
     * flags may be set too.
     */
    static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;

    MainActivity activity;
    DartExecutor dart;

    @Before
    public void start() {
        // setup takes the activity through create, start and resume, so its engine and channels
        // are ready.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /** What Dart receives for a call: the success value, "error ..." or "notImplemented". */
    static Object call(DartExecutor dart, String channel, String method, Map<String, Object> arguments) {
        // The reply is read right after call returns, so a reply that comes later leaves null.
        Object[] answer = new Object[1];
        dart.call(channel, method, arguments, new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void error(String code, String message, Object details) {
                answer[0] = "error " + message;
            }

            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // pairs alternates key and value, so it must hold an even count of items with a String at
        // each even index.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void startsFullScreenAndAnswersOnBothChannels() {
        View decor = activity.getWindow().getDecorView();
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility() & FULL_SCREEN);
        // Flags are cleared and focus is regained; the activity must set full screen again.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility() & FULL_SCREEN);

        assertEquals("Android " + Build.VERSION.RELEASE, call(dart, PLUGIN, "getPlatformVersion", null));
        // Each method answers on one channel only: getPlatformVersion on the plugin channel,
        // getPrivateSerial on the app channel.
        assertEquals("notImplemented", call(dart, APP, "getPlatformVersion", null));
        assertEquals("notImplemented", call(dart, PLUGIN, "getPrivateSerial", null));
    }

    @Test
    public void privateSerialComesFromTheDeviceProvider() {
        // Before the device provider is registered the serial comes back empty; after, it equals
        // Build.SERIAL.
        assertEquals("", call(dart, APP, "getPrivateSerial", null));
        Robolectric.buildContentProvider(SetMpgioSystem.class).create(SetMpgioSystem.AUTHORITY);
        assertEquals(Build.SERIAL, call(dart, APP, "getPrivateSerial", null));
    }

    @Test
    public void deviceIdsHashTheAndroidId() {
        // The id is set to "abc", and both id methods must give the same fixed value from it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", call(dart, PLUGIN, "getDeviceId", null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", call(dart, PLUGIN, "getDeviceIdB2B", null));
        assertEquals(Build.SERIAL, call(dart, PLUGIN, "getSerial", null));
    }

    @Test
    public void sendEmailStartsSendWithSplitRecipientsOrNothing() {
        // Without a body, sendEmail answers false and starts no activity.
        assertEquals(false, call(dart, PLUGIN, "sendEmail", args("receiver", "a@x.kr", "subject", "s")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertEquals(true, call(dart, PLUGIN, "sendEmail", args("receiver", "a@x.kr,b@y.kr", "subject", "s", "body", "b")));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The comma-separated receiver becomes two addresses in EXTRA_EMAIL.
        assertArrayEquals(new String[]{"a@x.kr", "b@y.kr"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("s", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("b", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
