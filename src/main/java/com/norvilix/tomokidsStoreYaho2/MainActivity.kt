/*
 * Runs the Flutter host activity in full screen and answers one Dart method-channel call with a
 * device serial read from a content provider. configureFlutterEngine registers the plugins, opens
 * the channel and makes this activity its handler. onMethodCall then passes "getPrivateSerial" to
 * the provider lookup. Full screen is applied in onCreate and again each time the window regains
 * focus.
 */
package com.norvilix.tomokidsStoreYaho2

import android.os.Bundle
import android.util.Log
import android.view.View
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity(), MethodChannel.MethodCallHandler {

    private val HANGULYAHO_CHANNEL = "com.norvilix.tomokidsStoreYaho2/channel"
    companion object {
        /**
         * Static, so it outlives this activity instance; it stays null until
         * configureFlutterEngine runs and holds the channel from the most recent call.
         */
        var _channel: MethodChannel? = null
    }

    private val GETPRIVATESERIAL = "getPrivateSerial"

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        fullScreen()
        Log.i("MainActivity", "onCreate!!!")
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        val dartExecutor: BinaryMessenger = flutterEngine.dartExecutor.binaryMessenger
        val channel = MethodChannel(dartExecutor, HANGULYAHO_CHANNEL)
        channel.setMethodCallHandler(this)

        _channel = channel

        Log.e("MainActivity", "configureFlutterEngine!!!")
    }

    /**
     * Only "getPrivateSerial" is answered; any other method name gets notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.e("MainActivity", "onMethodCall!!! " + call.method)
        when (call.method) {
            GETPRIVATESERIAL -> getPrivateSerial(result)
            else -> result.notImplemented()
        }
    }

    private fun getPrivateSerial(result: MethodChannel.Result) {

        try{
            val cursor = this.contentResolver.query(android.net.Uri.parse("content://com.mpgio.provider.SetMpgioSystem/get_serial"), null, null, null, null)
            if(cursor != null) {
                cursor.moveToFirst()
                // Takes column 0 of the first row, and the finally block closes the cursor even if
                // getString throws.
                val serialNo = try { cursor.getString(0) } finally { cursor.close() }
                result.success(serialNo)
            }
            else {
                // A null cursor and any exception both reply with an empty string, so Dart always
                // gets success, never an error.
                result.success("")
            }
        }
        catch (e: Exception) {
            result.success("")
        }
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive hide flags can be cleared when the system bars are revealed, so they are set
        // again on focus.
        if(hasFocus)
        {
            fullScreen()
        }
    }

    private  fun fullScreen() {
        // The layout flags let content draw behind the bars while the hide flags remove the status
        // and navigation bars.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
}
