/*
 * Tests the service-discovery helper under Robolectric by driving it the way NsdManager and the
 * activity lifecycle would. Each test starts from a fresh singleton bound to a newly set-up test
 * activity. Network events are simulated by calling the listeners the helper gave to the shadow
 * NsdManager. The helper's output is checked through the messages it sends to Unity, read back
 * from the log in order.
 */
package com.example.networktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceDiscoveryHelperTest {
	/**
	 * One service type is used for registering, browsing and the peers found, so found services
	 * match the type being browsed.
	 */
	private static final String TYPE = "_braketowin._tcp";
	private ActivityController<OneTouchConnectTestActivity> controller;
	private NetworkServiceDiscoveryHelper helper;
	private ShadowNsdManager nsd;

	@Before
	public void startActivityWithCleanHelper() throws Exception {
		// Clearing the static singleton field makes getSingleton below build a new helper for this
		// test's activity instead of returning one left by an earlier test with its listeners
		// still set.
		Field shared = NetworkServiceDiscoveryHelper.class.getDeclaredField("sharedNetworkServiceDiscoveryHelper");
		shared.setAccessible(true);
		shared.set(null, null);
		controller = Robolectric.buildActivity(OneTouchConnectTestActivity.class).setup();
		helper = NetworkServiceDiscoveryHelper.getSingleton(controller.get());
		helper.initializeNsd();
		// The shadow of the activity's NsdManager exposes the registration, discovery and resolve
		// listeners the helper handed over, keyed by listener, type or service info.
		nsd = shadowOf((NsdManager) controller.get().getSystemService(Context.NSD_SERVICE));
	}

	/** What Unity has received since the last call, as gameObject.methodName(message). */
	private static List<String> unity() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		// Clearing the log means each call returns only what arrived since the previous call, so
		// tests also call unity() just to discard earlier messages.
		ShadowLog.clear();
		return messages;
	}

	/**
	 * Only name and type are set, so a peer that is never resolved has no host and port 0, which
	 * is why a failed resolve reports "Away||0|".
	 */
	private static NsdServiceInfo peer(String name) {
		NsdServiceInfo info = new NsdServiceInfo();
		info.setServiceName(name);
		info.setServiceType(TYPE);
		return info;
	}

	private NsdServiceInfo registered() {
		// Looking up by the helper's own registration listener gives null once the service is
		// unregistered, which the pause tests rely on.
		return nsd.getRegisteredServiceInfo(helper.mRegistrationListener);
	}

	@Test
	public void advertisesOnAFreePortOrTheGivenOne() {
		// A port of -1 makes the helper pick a port itself. The advertised name is the given one
		// with Build.MODEL appended, so "Host" becomes "Host" plus the model.
		helper.registerService("Host", TYPE, -1);
		assertEquals("Host" + Build.MODEL, registered().getServiceName());
		assertTrue(registered().getPort() > 0);
		assertEquals(List.of("OneTouchConnectManager.OnServiceRegistrationSuccess(Host" + Build.MODEL + ")"), unity());

		// tearDown unregisters the first service, so registered() then returns the service on port
		// 4242.
		helper.tearDown();
		helper.registerService("Host", TYPE, 4242);
		assertEquals(4242, registered().getPort());
		// The failure is simulated by calling the helper's listener directly, and Unity gets the
		// failure message with the full name.
		helper.mRegistrationListener.onRegistrationFailed(registered(), NsdManager.FAILURE_INTERNAL_ERROR);
		assertTrue(unity().contains("OneTouchConnectManager.OnServiceRegistrationFailed(Host" + Build.MODEL + ")"));
	}

	@Test
	public void browsesAndResolvesOthersButNotItself() {
		helper.registerService("Host", TYPE, 4242);
		helper.discoverServices(TYPE);
		assertTrue(unity().contains("OneTouchConnectManager.OnBrowsingBegin(Browsing Begun)"));
		NsdManager.DiscoveryListener network = nsd.getDiscoveryListeners(TYPE).get(0);

		// A found service carrying this device's own advertised name gets no resolve request, so
		// it never reaches Unity.
		NsdServiceInfo self = peer("Host" + Build.MODEL);
		network.onServiceFound(self);
		assertNull(nsd.getResolveListeners(self));

		// Two peers found at once, as a network with several players reports them
		NsdServiceInfo other = peer("Guest");
		NsdServiceInfo failing = peer("Away");
		network.onServiceFound(other);
		network.onServiceFound(failing);
		other.setHost(InetAddress.getLoopbackAddress());
		other.setPort(5555);
		// The resolved message is name|host|port|, and the helper keeps this exact object as its
		// current service info.
		nsd.getResolveListeners(other).get(0).onServiceResolved(other);
		assertEquals(List.of("OneTouchConnectManager.OnServiceFoundAndResolved(Guest|"
				+ InetAddress.getLoopbackAddress().getHostAddress() + "|5555|)"), unity());
		assertSame(other, helper.getServiceInfo());

		// Resolution of the second peer fails independently of the first.
		nsd.getResolveListeners(failing).get(0).onResolveFailed(failing, NsdManager.FAILURE_INTERNAL_ERROR);
		assertEquals(List.of("OneTouchConnectManager.OnServiceFoundAndResolutionFailed(Away||0|)"), unity());
	}

	@Test
	public void losingTheResolvedServiceForgetsIt() {
		helper.discoverServices(TYPE);
		NsdManager.DiscoveryListener network = nsd.getDiscoveryListeners(TYPE).get(0);
		NsdServiceInfo other = peer("Guest");
		network.onServiceFound(other);
		nsd.getResolveListeners(other).get(0).onServiceResolved(other);
		unity();

		// NsdManager reports a lost service in a new object
		network.onServiceLost(peer("Away"));
		// A lost service is matched by name, not by object. Losing a different name keeps the
		// resolved one, and every loss is still reported to Unity.
		assertSame(other, helper.getServiceInfo());
		network.onServiceLost(peer("Guest"));
		assertNull(helper.getServiceInfo());
		assertEquals(List.of("OneTouchConnectManager.OnServiceLost(Away)",
				"OneTouchConnectManager.OnServiceLost(Guest)"), unity());
	}

	@Test
	public void pauseStopsAndResumeRestartsTheSameService() {
		helper.registerService("Host", TYPE, 4242);
		helper.discoverServices(TYPE);
		unity();

		// Pause ends browsing with one message and unregisters the service, leaving no discovery
		// listener for the type.
		controller.pause();
		assertEquals(List.of("OneTouchConnectManager.OnBrowsingEnd(Browsing End)"), unity());
		assertNull(registered());
		assertNull(nsd.getDiscoveryListeners(TYPE));

		// Resume re-registers on the same port 4242 and restarts browsing with exactly one
		// listener for the type, not a second one.
		controller.resume();
		assertEquals(List.of("OneTouchConnectManager.OnServiceRegistrationSuccess(Host" + Build.MODEL + ")",
				"OneTouchConnectManager.OnBrowsingBegin(Browsing Begun)"), unity());
		assertEquals(4242, registered().getPort());
		assertEquals(1, nsd.getDiscoveryListeners(TYPE).size());

		// A second pause must also stop what resume restarted.
		controller.pause();
		assertNull(registered());
		assertNull(nsd.getDiscoveryListeners(TYPE));
	}

	@Test
	public void whatStopDiscoveryAndTearDownEndedStaysEnded() {
		helper.registerService("Host", TYPE, 4242);
		helper.discoverServices(TYPE);
		unity();

		// Only stopDiscovery sends a message, and unregistering through tearDown sends none. After
		// this, pause and resume restart nothing and send nothing.
		helper.stopDiscovery();
		helper.tearDown();
		assertEquals(List.of("OneTouchConnectManager.OnBrowsingEnd(Browsing End)"), unity());
		assertNull(registered());

		controller.pause().resume();
		assertEquals(List.of(), unity());
		assertNull(registered());
		assertNull(nsd.getDiscoveryListeners(TYPE));
	}

	@Test
	public void eachServiceAndTypeGetsItsOwnListener() {
		// Each service and each type reports on its own, in call order. A shared listener would
		// report the second call differently.
		helper.registerService("Host", TYPE, 4242);
		helper.registerService("Lobby", TYPE, 4243);
		helper.discoverServices(TYPE);
		helper.discoverServices("_other._tcp");
		assertEquals(List.of("OneTouchConnectManager.OnServiceRegistrationSuccess(Host" + Build.MODEL + ")",
				"OneTouchConnectManager.OnServiceRegistrationSuccess(Lobby" + Build.MODEL + ")",
				"OneTouchConnectManager.OnBrowsingBegin(Browsing Begun)",
				"OneTouchConnectManager.OnBrowsingBegin(Browsing Begun)"), unity());
	}

	@Test
	public void aDiscoveryThatFailedToStartIsNotStopped() {
		helper.discoverServices(TYPE);
		NsdManager.DiscoveryListener network = nsd.getDiscoveryListeners(TYPE).get(0);
		// NsdManager drops the listener before it reports the failure
		ShadowNsdManager.reset();
		network.onStartDiscoveryFailed(TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
		// The test has no assertion. It passes only if pause completes without throwing after
		// discovery failed to start.
		controller.pause();
	}
}
