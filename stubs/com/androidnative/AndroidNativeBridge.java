// Stand-in for the Android Native plugin's Unity host activity: a plain Activity.
package com.androidnative;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidNativeBridge extends UnityPlayerActivity {
}
