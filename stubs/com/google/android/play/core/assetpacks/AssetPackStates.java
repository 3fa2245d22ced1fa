// Stand-in for Play Asset Delivery's AssetPackStates (the Play Store isn't here): the answer of a fetch.
package com.google.android.play.core.assetpacks;

public class AssetPackStates
{
	private final long m_nTotalBytes;

	AssetPackStates(long totalBytes)
	{
		m_nTotalBytes = totalBytes;
	}

	public long totalBytes()
	{
		return m_nTotalBytes;
	}
}
