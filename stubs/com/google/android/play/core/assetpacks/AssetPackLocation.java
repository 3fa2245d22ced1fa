// Stand-in for Play Asset Delivery's AssetPackLocation (the Play Store isn't here): where a downloaded
// pack's files are.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation
{
	private final String m_kAssetsPath;

	AssetPackLocation(String assetsPath)
	{
		m_kAssetsPath = assetsPath;
	}

	public String assetsPath()
	{
		return m_kAssetsPath;
	}
}
