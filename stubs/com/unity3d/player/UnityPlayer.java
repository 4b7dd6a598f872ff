// Stand-in for Unity's UnityPlayer (the Unity engine is not here): the activity a Unity game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
