/*
 * Bridges a Flutter method channel to native code. Calls arriving on the channel are dispatched by
 * method name to start playback through UgenesisHandler or AngelPlayerHandler, to return device
 * identifiers, or to send an email intent. Playback reports come back through the Callback
 * methods, which pack flags and messages into maps and invoke named methods on the same channel.
 * The channel is created on engine attach, and the current activity is tracked through the
 * ActivityAware hooks, so playback and device calls depend on an attached activity. Device IDs are
 * MD5 hex digests of the Android ID, the hardware serial, or a random UUID kept in shared
 * preferences.
 */
package com.norvilix.ugenesis_viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

public class UgenesisViewerPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler,
        UgenesisHandler.Callback, AngelPlayerHandler.Callback {

    /**
     * The same string is both the preferences file name and the key inside that file.
     */
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_DEVICE_ID";
    /**
     * Caches the UUID for the life of the process, so preferences are read only until a value is
     * found or created.
     */
    private static String uniqueID = null;

    final String kChannelName = "flutter/ugenesisviewer";

    final String kStartUgenesisMethod = "startUgenesisHelper";
    final String kStartUgenesisWithMessageMethod = "startUgenesisWithMessageHelper";

    final String kGetPlatformVersion = "getPlatformVersion";

    final String kStartAngelPlayerMethod = "startAngelPlayerHelper";
    final String kDeviceId = "getDeviceId";
    final String kDeviceIdB2B = "getDeviceIdB2B";
    final String kSerial = "getSerial";
    final String kSendEmail = "sendEmail";
    /**
     * Names of methods invoked back on the Dart side; Ugenesis and AngelPlayer reports use
     * different names so Dart can tell the two players apart.
     */
    final String kLoadedInvokeMethod = "loadedListener";
    final String kResultInvokeMethod = "resultListener";
    final String kEventInvokeMethod = "eventListener";

    final String kAngelPlayerLoadedInvokeMethod = "playerLoadedListener";
    final String kAngelPlayerResultInvokeMethod = "playerResultListener";

    private MethodChannel channel;

    private Activity flutterActivity;

    /**
     * One handler of each kind is reused for every start request, with release() called before
     * each restart.
     */
    private UgenesisHandler ugenesisHandler = new UgenesisHandler();
    private AngelPlayerHandler angelPlayerHandler = new AngelPlayerHandler();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), kChannelName);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals(kGetPlatformVersion)) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals(kStartUgenesisMethod)) {
            // A present useTedPermission flag selects the four-argument overload; without it the
            // three-argument overload passes false.
            if (call.argument("useTedPermission") != null) {
                boolean useTedPermission = call.argument("useTedPermission");
                startUgenesisHelper(call.argument("contentsPath"), useTedPermission, result);
            } else {
                startUgenesisHelper(call.argument("contentsPath"), result);
            }
        } else if (call.method.equals(kStartUgenesisWithMessageMethod)) {
            // The flag defaults to false when the caller leaves it out.
            boolean useTedPermission = false;
            if (call.argument("useTedPermission") != null) {
                useTedPermission = call.argument("useTedPermission");
            }
            startUgenesisHelperWithMessage(call.argument("contentsPath"), call.argument("title"), call.argument("message"), useTedPermission, result);
        } else if (call.method.equals(kStartAngelPlayerMethod)) {
            startAngelPlayerHelper(call.argument("contentsPath"), result);
        } else if (call.method.equals(kDeviceId)) {
            // Device lookups use flutterActivity as their Context, so they need an activity to be
            // attached.
            result.success(getDeviceId(flutterActivity));
        } else if (call.method.equals(kDeviceIdB2B)) {
            result.success(getDeviceIdB2B(flutterActivity));
        } else if (call.method.equals(kSerial)) {
            result.success(getSerial(flutterActivity));
        } else if (call.method.equals(kSendEmail)) {
            String receiver = call.argument("receiver");
            String subject = call.argument("subject");
            String body = call.argument("body");
            boolean useFilter = false;
            if (call.argument("useFilter") != null) {
                useFilter = call.argument("useFilter");
            }
            // Dart receives the boolean from sendEmail, which is false when receiver, subject or
            // body is missing.
            result.success(sendEmail(flutterActivity, receiver, subject, body, useFilter));
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    private boolean sendEmail(Context context, String mail, String title, String body, boolean useFilter) {
        if (mail == null || title == null || body == null) {
            return false;
        }
        // Receivers are split on commas, so "a,b" becomes a two-element recipient array.
        String[] _recipient = mail.split(",");
        Intent _email = new Intent(Intent.ACTION_SEND);
        _email.setType("plain/text");
        _email.putExtra(Intent.EXTRA_EMAIL, _recipient);
        _email.putExtra(Intent.EXTRA_SUBJECT, title);
        _email.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(_email);
        return true;
    }

    private void startUgenesisHelperWithMessage(String contentsPath, String title, String message, boolean useTedPermission, MethodChannel.Result result) {
        // A missing path is reported as a resultListener call with endPlay false instead of
        // through result.
        if (ugenesisHandler == null || contentsPath == null) {
            onResult(false, "ugenesisHandler or contentsPath is null");
            return;
        }
        ugenesisHandler.release();
        ugenesisHandler.startUgenesisHelperWithMessage(flutterActivity, contentsPath, title, message, this, useTedPermission);
    }

    private void startUgenesisHelper(String contentsPath, boolean useTedPermission, MethodChannel.Result result) {
        if (ugenesisHandler == null || contentsPath == null) {
            onResult(false, "ugenesisHandler or contentsPath is null");
            return;
        }
        ugenesisHandler.release();
        ugenesisHandler.startUgenesisHelper(flutterActivity, contentsPath, this, useTedPermission);
    }

    private void startUgenesisHelper(String contentsPath, MethodChannel.Result result) {
        if (ugenesisHandler == null || contentsPath == null) {
            onResult(false, "ugenesisHandler or contentsPath is null");
            return;
        }
        ugenesisHandler.release();
        ugenesisHandler.startUgenesisHelper(flutterActivity, contentsPath, this);
    }

    private void startAngelPlayerHelper(String contentsPath, MethodChannel.Result result) {

        if (angelPlayerHandler == null || contentsPath == null) {
            // This failure goes through onResult, so Dart sees it as resultListener rather than
            // playerResultListener.
            onResult(false, "angelPlayerHandler or contentsPath is null");
            return;
        }
        angelPlayerHandler.release();
        angelPlayerHandler.startAngelPlayerHelper(flutterActivity, contentsPath, this);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        // This activity is handed to the handlers and device lookups; it is replaced after
        // configuration changes and cleared on detach.
        flutterActivity = activityPluginBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        flutterActivity = activityPluginBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        // From here until the next attach, start and device calls receive a null activity.
        flutterActivity = null;
    }

    // UgenesisHandler.Callback
    // UgenesisHandler로부터 전달된 콜백을 Flutter로 전달
    @Override
    public void onLoaded(boolean success, String errorMessage) {
        HashMap<String, Object> handlerResult = new HashMap<>();
        handlerResult.put("success", success);
        handlerResult.put("errorMessage", errorMessage);
        // Dart receives a map with success and errorMessage as the argument of loadedListener.
        channel.invokeMethod(kLoadedInvokeMethod, handlerResult);
    }

    // UgenesisHandler로부터 전달된 콜백을 Flutter로 전달
    @Override
    public void onResult(boolean endPlay, String errorMessage) {
        HashMap<String, Object> handlerResult = new HashMap<>();
        handlerResult.put("endPlay", endPlay);
        handlerResult.put("errorMessage", errorMessage);
        channel.invokeMethod(kResultInvokeMethod, handlerResult);
    }

    @Override
    public void onEvent(String eventName, String eventParam) {
        HashMap<String, Object> handlerResult = new HashMap<>();
        handlerResult.put("eventName", eventName);
        handlerResult.put("eventParam", eventParam);
        channel.invokeMethod(kEventInvokeMethod, handlerResult);
    }

    @Override
    public void onPlayerLoaded(boolean success, String errorMessage) {
        // AngelPlayer reports use the same map shapes as the Ugenesis ones but are sent under the
        // player-prefixed method names.
        HashMap<String, Object> handlerResult = new HashMap<>();
        handlerResult.put("success", success);
        handlerResult.put("errorMessage", errorMessage);
        channel.invokeMethod(kAngelPlayerLoadedInvokeMethod, handlerResult);
    }

    @Override
    public void onPlayerResult(boolean endPlay, String errorMessage) {
        HashMap<String, Object> handlerResult = new HashMap<>();
        handlerResult.put("endPlay", endPlay);
        handlerResult.put("errorMessage", errorMessage);
        channel.invokeMethod(kAngelPlayerResultInvokeMethod, handlerResult);
    }

    public static  String getDeviceIdB2B(Context context) {
        // Above API 28 the Android ID is hashed. On API 26 to 28 the value from Build.getSerial()
        // is hashed, falling back to Build.SERIAL if it throws SecurityException. Older versions
        // hash Build.SERIAL directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return getMD5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return getMD5(Build.getSerial());
            } catch (SecurityException exc) {
                exc.printStackTrace();
            }
        }
        return getMD5(Build.SERIAL);
    }

    public static String getDeviceId(Context context) {
        try {
            // From API 26 the hashed Android ID is returned; older versions, or any exception,
            // hash the persisted UUID instead, so this ID and getDeviceIdB2B differ on API 26 to
            // 28.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return getMD5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        } catch (Exception exc) {
        }
        return getMD5(getUUID(context));
    }

    /**
     * Synchronized so that concurrent first calls create and store only one UUID.
     */
    public synchronized static String getUUID(Context context) {
        if (uniqueID == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = preferences.getString(PREF_UNIQUE_ID, null);

            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // commit() writes synchronously, so the new ID is stored before it is returned.
                editor.commit();
            }
        }

        return uniqueID;
    }

    public static String getMD5(String md5) {
        String res = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest depends on that
            // encoding.
            digest.update(md5.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
            res = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null is returned only when the MD5 algorithm is unavailable.
        return res;
    }

    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getSerial(Context context) {
        // Uses the same serial lookup as getDeviceIdB2B, but returns it unhashed and also uses it
        // above API 28, falling back to Build.SERIAL when Build.getSerial() throws
        // SecurityException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException exc) {
                exc.printStackTrace();
            }
        }
        return Build.SERIAL;
    }
}
