/*
 * Hosts the Unity player and ties the shared discovery helper to the activity lifecycle, pausing
 * its registration and discovery in onPause and restarting what that pause stopped in onResume.
 */
package com.example.networktest;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class OneTouchConnectTestActivity extends UnityPlayerActivity {

	private NetworkServiceDiscoveryHelper mNetworkServiceDiscoveryHelper; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// getSingleton returns the one shared helper, so pause and resume act on the same state.
		mNetworkServiceDiscoveryHelper = NetworkServiceDiscoveryHelper.getSingleton(this);
		mNetworkServiceDiscoveryHelper.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TestNetwork", "OnResume");
		mNetworkServiceDiscoveryHelper = NetworkServiceDiscoveryHelper.getSingleton(this);
		mNetworkServiceDiscoveryHelper.resume();
	}
    
}
