// Stand-in for Play Asset Delivery's AssetPackManagerFactory (the Play Store isn't here): hands out the
// one AssetPackManager of the app.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory
{
	private static AssetPackManager m_Inst = null;

	private AssetPackManagerFactory()
	{
	}

	public static synchronized AssetPackManager getInstance(Context context)
	{
		if(m_Inst == null)
			m_Inst = new AssetPackManager(context.getApplicationContext());
		return m_Inst;
	}
}
