package com.iss.braketowin;

import com.example.networktest.NetworkServiceDiscoveryHelper;
import com.example.networktest.OneTouchConnectTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the plug-in under Robolectric and does the Unity engine's part: launches both activities
 * and calls the helper as the game's scripts do. Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(BTWPlugin.class).setup();
		System.out.println("checkArrr() = " + BTWPlugin.checkArrr());

		ActivityController<OneTouchConnectTestActivity> game =
				Robolectric.buildActivity(OneTouchConnectTestActivity.class).setup();
		NetworkServiceDiscoveryHelper helper = NetworkServiceDiscoveryHelper.getSingleton(game.get());
		helper.initializeNsd();
		helper.registerService("BrakeToWin", "_braketowin._tcp", -1);
		helper.discoverServices("_braketowin._tcp");
		game.pause().resume();
	}
}
