/*
 * Hosts the Unity player and hands its lifecycle to the shared discovery helper: onPause stops any
 * running discovery and registration, and onResume starts again just what that pause stopped.
 */
package com.example.networktest;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class OneTouchConnectTestActivity extends UnityPlayerActivity {

	private NetworkServiceDiscoveryHelper jmDNS_NSDH; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		jmDNS_NSDH = NetworkServiceDiscoveryHelper.getSingleton(this);
		jmDNS_NSDH.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TestNetwork", "OnResume");
		jmDNS_NSDH = NetworkServiceDiscoveryHelper.getSingleton(this);
		jmDNS_NSDH.resume();
	}
    
}
