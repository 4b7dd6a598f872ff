// Stand-in for Flutter's BinaryMessenger (the Flutter engine is not here): method calls pass as
// objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
