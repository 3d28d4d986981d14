/*
 * Tests what BTWPlugin does when launched under Robolectric: which system UI flags are set after
 * resume, and what checkArrr returns for the installer package recorded for com.iss.braketowin.
 * Before each launch through the helper, the static arrr flag is reset by reflection, because
 * otherwise a value set by an earlier launch would carry over.
 */
package com.iss.braketowin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BTWPluginTest {

	/** Launches BTWPlugin as a fresh process would, after this test's own call set the installer. */
	private static BTWPlugin launchInstalledBy(String installer) throws Exception {
		Field arrr = BTWPlugin.class.getDeclaredField("arrr");
		arrr.setAccessible(true);
		arrr.setBoolean(null, false);
		// With null the installer is left unset, which is the no-installer case.
		if (installer != null) {
			RuntimeEnvironment.getApplication().getPackageManager()
					.setInstallerPackageName("com.iss.braketowin", installer);
		}
		return Robolectric.buildActivity(BTWPlugin.class).setup().get();
	}

	@Test
	public void resumeGoesImmersive() throws Exception {
		int flags = launchInstalledBy(null).findViewById(android.R.id.content).getSystemUiVisibility();
		int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// Masking with the three flags checks only those bits, so any other flags set on the view
		// do not matter.
		assertEquals(immersive, flags & immersive);
	}

	@Test
	public void storeInstallPassesTheCheck() throws Exception {
		launchInstalledBy("com.android.vending");
		assertFalse(BTWPlugin.checkArrr());
	}

	@Test
	public void missingOrOtherInstallerSetsArrrForGood() throws Exception {
		launchInstalledBy(null);
		assertTrue(BTWPlugin.checkArrr());
		launchInstalledBy("com.example.sideloader");
		assertTrue(BTWPlugin.checkArrr());
		// This launch skips launchInstalledBy, so arrr is not reset. A store installer set
		// afterwards must not clear it.
		RuntimeEnvironment.getApplication().getPackageManager()
				.setInstallerPackageName("com.iss.braketowin", "com.android.vending");
		Robolectric.buildActivity(BTWPlugin.class).setup();
		assertTrue(BTWPlugin.checkArrr());
	}
}
