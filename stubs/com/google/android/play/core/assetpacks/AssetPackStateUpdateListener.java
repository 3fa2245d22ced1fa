// Stand-in for Play Asset Delivery's AssetPackStateUpdateListener (the Play Store isn't here): told of
// every state change of a fetched pack, on the main thread.
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener
{
	void onStateUpdate(AssetPackState state);
}
