// Stand-in for Play Asset Delivery's AssetPackStates (the Play Store isn't here): the answer of a fetch
// whose packs are all there (the states themselves reach the listeners).
package com.google.android.play.core.assetpacks;

public class AssetPackStates
{
	AssetPackStates()
	{
	}
}
