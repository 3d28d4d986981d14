package com.example.networktest;

import android.app.Activity;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Wraps NsdManager to register, discover and resolve DNS-SD services, and forwards every result to
 * the Unity object "OneTouchConnectManager" through UnitySendMessage.
 */
public class NetworkServiceDiscoveryHelper {
	final String TAG = "TestNetwork";
	String mServiceName;
	Context mContext;
	NsdServiceInfo mServiceInfo;
	NsdManager mNetworkDiscoveryManager;
	NsdManager.RegistrationListener mRegistrationListener;
	NsdManager.ResolveListener mResolveListener;
	NsdManager.DiscoveryListener mDiscoveryListener;
	

	private boolean hasRegisteredAService;
	private boolean isSearching;
	// What the last pause stopped, for resume to start again
	private boolean pausedRegistration;
	private boolean pausedSearching;
	NsdServiceInfo mRegisteredServiceInfo;
	String mServiceType;
	private static NetworkServiceDiscoveryHelper sharedNetworkServiceDiscoveryHelper;
	
	public NetworkServiceDiscoveryHelper(Activity currentActivity)
	{
		mContext = currentActivity;
		Log.i("Debug", "constructor Called Successfully");
		mNetworkDiscoveryManager = (NsdManager)mContext.getSystemService(Context.NSD_SERVICE);
	}
	/**
	 * Creates one shared instance on the first call; the Activity passed on later calls is
	 * ignored, so the helper keeps the first context it was given.
	 */
	public static NetworkServiceDiscoveryHelper getSingleton(Activity currentActivity)
	{
		Log.i("Debug", "Get Singleton called Successfully");
		if (sharedNetworkServiceDiscoveryHelper == null)
		{
			sharedNetworkServiceDiscoveryHelper = new NetworkServiceDiscoveryHelper(currentActivity);
		}
		Log.i("Debug", "Get Singleton finished Successfully");
		return sharedNetworkServiceDiscoveryHelper;
	}
	/**
	 * Sets up the three listeners; registerService, discoverServices and each found service also
	 * make a new one of their own before they hand it to NsdManager.
	 */
	public void initializeNsd() {
		Log.i("Debug", "Initialize Nsd called successfully");
	    initializeResolveListener();
	    initializeDiscoveryListener();
	    initializeRegistrationListener();
	}
	
	//This has to be called for each unique service you want to register
	public void registerService(String serviceName, String serviceType, int port) {
		Log.i("Debug", "Register Service called successfully");
	    // Create the NsdServiceInfo object, and populate it.
	    NsdServiceInfo serviceInfo  = new NsdServiceInfo();

	    // The name is subject to change based on conflicts
	    // with other services advertised on the same network.
	    serviceInfo.setServiceName(serviceName + Build.MODEL);
	    serviceInfo.setServiceType(serviceType);
	    // A port of -1 means advertise any free local port; if no socket can be opened, port 0 is
	    // registered.
	    if (port == -1)
	    {
	        serviceInfo.setPort(initializeServerSocket());	    	
	    } else
	    {
	        serviceInfo.setPort(port);
	    }

	    mRegisteredServiceInfo = serviceInfo;
	    // NsdManager holds a listener while its service is registered, so each service gets its own
	    initializeRegistrationListener();
	    mNetworkDiscoveryManager.registerService(
	            serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);

		Log.i("Debug", "Attempting to register service: " + serviceInfo);
		Log.i("Debug", toString());
		// Set when the request is made, before the listener reports success or failure; pause
		// relies on it to decide whether to unregister.
		hasRegisteredAService = true;

	}
	
	//This has to be called for each unique service you want to scan for
	public void discoverServices(String serviceType) {
		Log.i("Debug", "Discover service called successfully");
		Object discoveryManager = null;
		try {
			discoveryManager = mContext.getSystemService(Context.NSD_SERVICE);
		}catch(Exception e)
		{
			Log.d(TAG,"Not Working");
		}
		mNetworkDiscoveryManager = (NsdManager) discoveryManager;
		mServiceType = serviceType;
		// NsdManager holds a listener while its discovery runs, so each service type gets its own
		initializeDiscoveryListener();
        mNetworkDiscoveryManager.discoverServices(
                serviceType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        // Set on the request, not in onDiscoveryStarted; pause relies on it to decide whether to
        // stop discovery.
        isSearching = true;
	}


	public int initializeServerSocket() {
		Log.i("Debug", "initializeServerSocket Called Successfully");
	    // Initialize a server socket on the next available port.
		ServerSocket serverSocket = null;
	    try {
			// Port 0 lets the system pick a free port, and that port number is what gets
			// advertised.
			serverSocket = new ServerSocket(0);
		} catch (IOException e) {
			return 0;
		}
		return serverSocket.getLocalPort();
	}


	public void initializeRegistrationListener() {
		Log.i("Debug","initializeRegistrationListener Called Successfully");
	    mRegistrationListener = new NsdManager.RegistrationListener() {
	        @Override
	        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
	        	
	        Log.i("DEBUG", toString());
	            // Save the service name.  Android may have changed it in order to
	            // resolve a conflict, so update the name you initially requested
	            // with the name Android actually used.
				Log.i("DEBUG", "Service Registered" + serviceInfo);
	            // onServiceFound compares against this name to skip resolving this device's own
	            // service.
	            mServiceName = serviceInfo.getServiceName();
	            UnityPlayer.UnitySendMessage
	    		("OneTouchConnectManager", "OnServiceRegistrationSuccess", serviceInfo.getServiceName());
	        }

	        @Override
	        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
	        	Log.i("Debug","Registration Failed");
	            // Unity gets only the requested service name; the error code is not passed on.
	            UnityPlayer.UnitySendMessage
	    		("OneTouchConnectManager", "OnServiceRegistrationFailed", serviceInfo.getServiceName());
	        }

	        @Override
	        public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
	            // Service has been unregistered.  This only happens when you call
	            // NsdManager.unregisterService() and pass in this listener.
	        }

	        @Override
	        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
	        }
	    };
	}

	public void initializeResolveListener() {
		Log.i("Debug", "InitialiseResolveListener called successfully");
	    mResolveListener = new NsdManager.ResolveListener() {

			@Override
	        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
	            // Called when the resolve fails.  Use the error code to debug.
	            Log.e(TAG, "Resolve failed" + errorCode + " " + serviceInfo);
	            UnityPlayer.UnitySendMessage
	    		("OneTouchConnectManager", "OnServiceFoundAndResolutionFailed", createStringToPass(serviceInfo));
	            
	        }

			@Override
	        public void onServiceResolved(NsdServiceInfo serviceInfo) {
	            Log.e(TAG, "Resolve Succeeded. " + serviceInfo);
	            
	            // Pass the resolved service details on to Unity.
	            UnityPlayer.UnitySendMessage
	    		("OneTouchConnectManager", "OnServiceFoundAndResolved", createStringToPass(serviceInfo));
	            // Keeps the last resolved service for getServiceInfo; onServiceLost clears it when a
	            // service of the same name is lost.
	            mServiceInfo = serviceInfo;
	        }
	    };
	}
	
	// Builds "name|hostAddress|port|"
	private String createStringToPass(NsdServiceInfo serviceInfo)
	{
		String separator = "|";
		
        String finalString = serviceInfo.getServiceName();
        finalString += separator;
        // The host is not known when a resolve has failed
        if (serviceInfo.getHost() != null) {
            Log.i("Service Info Host",serviceInfo.getHost().toString());
            Log.i("Service Info Host IP",serviceInfo.getHost().getHostAddress());
            finalString += serviceInfo.getHost().getHostAddress();
        }
        finalString += separator;
        finalString += serviceInfo.getPort();
        finalString += separator;
        
		Log.d(TAG, finalString);
		
		
		return finalString;
	}

	public void initializeDiscoveryListener() {
		Log.i("Debug", "InitializeDiscoveryListener Called Successfully");
	    mDiscoveryListener = new NsdManager.DiscoveryListener() {

	        @Override
	        public void onDiscoveryStarted(String regType) {
	            Log.d(TAG, "Started");
	            UnityPlayer.UnitySendMessage
	    		("OneTouchConnectManager", "OnBrowsingBegin", "Browsing Begun");
	            
	        }

	        @Override
	        public void onServiceFound(NsdServiceInfo service) {
	            // A service was found!  Do something with it.
	            Log.d(TAG, "Service discovery success" + service);
	            // Matching is by exact name, so until onServiceRegistered has set mServiceName
	            // every found service, this device's own included, is resolved.
	            if (!service.getServiceName().equals(mServiceName)) {
	                // Not our own registered service, so resolve it
	                Log.d(TAG, "ServiceBeingResolved " + service);
	                // NsdManager holds a resolve listener until it answers, so each service gets its own
	                initializeResolveListener();
					mNetworkDiscoveryManager.resolveService(service, mResolveListener);
	            }
	        }

	        @Override
	        public void onServiceLost(NsdServiceInfo service) {
	            // When the network service is no longer available.
	            Log.e(TAG, "service lost" + service);
	            // Sent for every lost service of the type, with no filter for this device's own.
	            UnityPlayer.UnitySendMessage
	    		("OneTouchConnectManager", "OnServiceLost", service.getServiceName());
	            if (mServiceInfo != null && mServiceInfo.getServiceName().equals(service.getServiceName())) {
	                mServiceInfo = null;
	            }
	        }

	        @Override
	        public void onDiscoveryStopped(String serviceType) {
	            Log.i(TAG, "Discovery stopped: " + serviceType);
	            UnityPlayer.UnitySendMessage
	    		("OneTouchConnectManager", "OnBrowsingEnd", "Browsing End");
	        }

	        @Override
	        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
	            Log.e(TAG, "Discovery failed: Error code:" + errorCode);
	            // NsdManager has already dropped this listener, so there is nothing to stop, now or
	            // at a later pause.
	            isSearching = false;
	        }

	        @Override
	        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
	            Log.e(TAG, "Discovery failed: Error code:" + errorCode);
	            mNetworkDiscoveryManager.stopServiceDiscovery(this);
	        }
	    };
	}

	public void tearDown() {
		mNetworkDiscoveryManager.unregisterService(mRegistrationListener);
		hasRegisteredAService = false;
	}


	public NsdServiceInfo getServiceInfo() {
		return mServiceInfo;
	}

	public void stopDiscovery()
	{
		mNetworkDiscoveryManager.stopServiceDiscovery(mDiscoveryListener);
		isSearching = false;
	}

	/**
	 * Stops discovery and unregisters only if each was started since the last pause, and clears
	 * each flag, so a repeated pause makes no further NsdManager calls.
	 */
	public void pause()
	{
		
		if (isSearching) {
			mNetworkDiscoveryManager.stopServiceDiscovery(mDiscoveryListener);
			isSearching = false;
			pausedSearching = true;
		}
		if (hasRegisteredAService) {
			mNetworkDiscoveryManager.unregisterService(mRegistrationListener);
			hasRegisteredAService = false;
			pausedRegistration = true;
		}
		
		Log.i(TAG, "pause called");
	}

	/**
	 * Starts again only what the last pause stopped: the same service registration and the
	 * discovery of the same service type.
	 */
	public void resume()
	{
		if (pausedRegistration) {
			mNetworkDiscoveryManager.registerService(
					mRegisteredServiceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
			hasRegisteredAService = true;
			pausedRegistration = false;
		}
		if (pausedSearching) {
			discoverServices(mServiceType);
			pausedSearching = false;
		}
		Log.i(TAG, "resume called");
	}
}
