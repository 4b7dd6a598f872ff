/*
 * Plain public fields the engine fills and MTopLayout reads once per frame. The booleans name the
 * requests, and the float, String, int and long fields beside them carry each request's data, such
 * as rectangles, URLs, message types and times.
 */
package kr.co.welrirex.playercore;

/**
 * The requests the engine makes for one frame, read by MTopLayout.update1.
 */
public class SupportInfo {
    public boolean photoTakePicture, photoCameraSwitch, photoSave, photoAlbum;
    public float photoSaveX, photoSaveY, photoSaveWidth, photoSaveHeight;
    public boolean photoCameraOn, photoCameraOff, cameraOff;
    public float photoCameraOnX, photoCameraOnY, photoCameraOnWidth, photoCameraOnHeight;
    public boolean clearSelectedTextPart, showSelectedTextPart, isSelectedMemo;
    public boolean showUrl;
    public String url;
    public boolean setPreserveAspectRatio, preserveAspectRatio;
    public boolean setShowAppLayer, showAppLayer;
    public boolean showAppLaunchUrl;
    public String appLaunchUrl;
    public boolean ispageName;
    public String pageName;
    public boolean isshareMsg;
    public String shareMsg;
    public int shareMsgtype;
    public boolean isVibrateAction;
    public long vibrateActionTime;
    public boolean sceneChange;
}
