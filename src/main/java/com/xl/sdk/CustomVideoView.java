package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

/**
 * Keeps the clip's aspect ratio when "xlplayvideo_aspect" is 1. Any other value fills the whole
 * measured size.
 */
class CustomVideoView extends VideoView
{
	static final String TAG = "CustomVideoView";
	private int m_nVideoWidth = 0;
	private int m_nVideoHeight = 0;
	int m_nVideoAcept = 0;
	Activity m_MainAC;
	
	public CustomVideoView(Context context)
	{
		super(context);
		// The context must be an Activity or this cast throws. Only this constructor reads the
		// aspect mode; the others keep 0.
		m_MainAC = (Activity) context;
		m_nVideoAcept = XlUtil.GetIntResourceByName(m_MainAC, "xlplayvideo_aspect");
		Log.i(TAG, "xlplayvideo_aspect mode " + m_nVideoAcept);
	}
	
	public CustomVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CustomVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	@Override protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setVideoURI(Uri uri)
	{
		super.setVideoURI(uri);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(getContext(), uri);
			// A missing key gives null and parseInt throws. The catch keeps whatever was already
			// set, which is 0 at first.
			m_nVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			m_nVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			Log.i(TAG, String.format("video W: %d H: %d", m_nVideoWidth, m_nVideoHeight));
		}
		catch (Exception ex)
		{
			Log.i(TAG, ex.getLocalizedMessage());
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (Exception ex)
			{
				Log.i(TAG, "release failed: " + ex);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		if(m_nVideoAcept == 1) //keepRatio
		{
			int width = getDefaultSize(m_nVideoWidth, widthMeasureSpec);
			int height = getDefaultSize(m_nVideoHeight, heightMeasureSpec);
			
			// Without both sizes, the defaults from the spec are used.
			if (m_nVideoWidth > 0 && m_nVideoHeight > 0)
			{
				// Example: a 1920x1080 clip in a 1080x2000 view gives 3555. That is wider than
				// 1080, so the size becomes 1080x607.
				int widthByHeight = viewHeight * m_nVideoWidth / m_nVideoHeight;
				
				if(widthByHeight > viewWidth) //overload
				{
					width = viewWidth;
					height = viewWidth * m_nVideoHeight / m_nVideoWidth;
				}
				else //inside
				{
					// Example: a 1920x1080 clip in a 2400x1080 view gives 1920, which fits, so the
					// size is 1920x1080.
					width = widthByHeight;
					height = viewHeight;
				}
			}
			
			setMeasuredDimension(width, height);
		}
		else
		{
			setMeasuredDimension(viewWidth, viewHeight);
		}
	}
}
