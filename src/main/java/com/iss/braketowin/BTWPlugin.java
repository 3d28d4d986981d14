/*
 * Hosts the Unity player in immersive full screen and, on each resume, checks how the app was
 * installed, setting a static flag that checkArrr reports.
 */
package com.iss.braketowin;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayerActivity;

public class BTWPlugin extends UnityPlayerActivity 
{
	private String me = "com.iss.braketowin";
	private String google = "com.android.vending";
	private String installer = "";
	/**
	 * Only ever set to true and static, so once any check fails it stays true for the life of the
	 * process.
	 */
	private static boolean arrr = false;

	public static boolean checkArrr()
	{
		return arrr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		// Null when the package manager records no installer for the package named by me.
		installer = getPackageManager().getInstallerPackageName(me);
		super.onResume();
		// Immersive sticky mode exists from API 19, so older versions keep their bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			findViewById(android.R.id.content).setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						   | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
						   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					);
		}
		if (getPackageManager() == null)
		{
			arrr = true;
			Log.d("BTW-Info","Cant get Package Manager!");
		}else
		{	
			Log.d("BTW-Info","Package Manager is " + getPackageManager().toString());
		}
			
		if (installer == null)
		{
			arrr = true;
			Log.d("BTW-Info","No Installer Package Name");		
		}
		else
		{
			// compareTo returns 0 only for an identical string, so any installer other than google
			// sets the flag.
			if(installer.compareTo(google) != 0)
			{
				arrr = true;
				Log.d("BTW-Info","Installer was actually " + installer.toString());		
			}
			else
			{
				Log.d("BTW-Info","Installer was " + installer.toString());
				// Reached only when the installer matched; the running package name must also
				// equal me.
				if (getPackageName().compareTo(me) != 0)
				{
					arrr = true;
					Log.d("BTW-Info",getPackageName());
				}
			}
		}
	}
}
