// Stand-in for the Unity engine's activity, which is not rebuilt here: a plain Activity, so that
// the plug-in's activities can be started under Robolectric.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
