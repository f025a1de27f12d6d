// Stand-in for the ad service's listener, which no registry serves: the stand-in view never calls it.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}
}
