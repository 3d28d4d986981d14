// Stand-in for the Unity engine, which is not rebuilt here: UnitySendMessage logs what Unity would
// receive, at info level under the tag "Unity", as gameObject.methodName(message).
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
