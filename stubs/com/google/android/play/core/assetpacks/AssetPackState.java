// Stand-in for Play Asset Delivery's AssetPackState (the Play Store isn't here): one pack's state as
// reported to the registered listeners.
package com.google.android.play.core.assetpacks;

public class AssetPackState
{
	private final String m_kName;
	private final int m_nStatus;
	private final int m_nErrorCode;
	private final long m_nBytesDownloaded;
	private final long m_nTotalBytesToDownload;
	private final int m_nTransferProgressPercentage;

	AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload, int transferProgressPercentage)
	{
		m_kName = name;
		m_nStatus = status;
		m_nErrorCode = errorCode;
		m_nBytesDownloaded = bytesDownloaded;
		m_nTotalBytesToDownload = totalBytesToDownload;
		m_nTransferProgressPercentage = transferProgressPercentage;
	}

	public String name()
	{
		return m_kName;
	}

	public int status()
	{
		return m_nStatus;
	}

	public int errorCode()
	{
		return m_nErrorCode;
	}

	public long bytesDownloaded()
	{
		return m_nBytesDownloaded;
	}

	public long totalBytesToDownload()
	{
		return m_nTotalBytesToDownload;
	}

	public int transferProgressPercentage()
	{
		return m_nTransferProgressPercentage;
	}
}
