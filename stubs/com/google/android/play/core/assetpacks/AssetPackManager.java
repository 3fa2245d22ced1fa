// Stand-in for Play Asset Delivery's AssetPackManager (the Play Store isn't here, and asset-delivery is
// not served): a pack named P is the app's own assets folder P/. fetch copies it into
// <files dir>/assetpacks/P/assets on a worker thread and reports each state change to the registered
// listeners on the main thread, as the real one does for a download.
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetPackManager
{
	private static final String TAG = "AssetPackManager";
	// Error codes as Play Asset Delivery reports them.
	private static final int ERROR_PACK_UNAVAILABLE = -2;
	private static final int ERROR_INTERNAL = -100;

	private final Context m_Context;
	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	private final List<AssetPackStateUpdateListener> m_Listeners = new CopyOnWriteArrayList<>();
	private final Set<String> m_kFetching = new HashSet<>();

	AssetPackManager(Context context)
	{
		m_Context = context;
	}

	public void registerListener(AssetPackStateUpdateListener listener)
	{
		if(!m_Listeners.contains(listener))
			m_Listeners.add(listener);
	}

	public AssetPackLocation getPackLocation(String packName)
	{
		File assets = new File(packDir(packName), "assets");
		if(!assets.isDirectory())
			return null;
		return new AssetPackLocation(assets.getAbsolutePath());
	}

	public Task<AssetPackStates> fetch(List<String> packNames)
	{
		final TaskCompletionSource<AssetPackStates> source = new TaskCompletionSource<>();
		final List<String> names = new ArrayList<>(packNames);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String unavailable = null;
				for(String name : names) {
					if(!hasPack(name))
						unavailable = name;
				}
				if(unavailable != null)
					source.setException(new IOException("Asset pack unavailable: " + unavailable));
				else
					source.setResult(new AssetPackStates());

				for(String name : names)
					download(name);
			}
		}).start();
		return source.getTask();
	}

	public Task<Void> removePack(String packName)
	{
		deleteDir(packDir(packName));
		Log.i(TAG, "removePack: " + packName);
		return Tasks.forResult(null);
	}

	private File packDir(String packName)
	{
		return new File(new File(m_Context.getFilesDir(), "assetpacks"), packName);
	}

	private void download(String name)
	{
		synchronized(m_kFetching) {
			if(m_kFetching.contains(name)) {
				Log.i(TAG, "already fetching: " + name);
				return;
			}
			m_kFetching.add(name);
		}
		try {
			AssetManager assets = m_Context.getAssets();
			List<String> files = new ArrayList<>();
			listFiles(assets, name, files);
			if(files.isEmpty()) {
				Log.i(TAG, "no assets folder for pack: " + name);
				report(name, AssetPackStatus.FAILED, ERROR_PACK_UNAVAILABLE, 0, 0, 0);
				return;
			}
			long total = 0;
			for(String f : files)
				total += assetSize(assets, f);

			File dir = packDir(name);
			if(new File(dir, "assets").isDirectory()) {
				report(name, AssetPackStatus.COMPLETED, 0, total, total, 100);
				return;
			}

			report(name, AssetPackStatus.PENDING, 0, 0, total, 0);
			File tmp = new File(dir.getParentFile(), name + ".tmp");
			deleteDir(tmp);
			long done = 0;
			for(String f : files) {
				File out = new File(tmp, "assets" + f.substring(name.length()));
				done += copy(assets, f, out);
				report(name, AssetPackStatus.DOWNLOADING, 0, done, total, 0);
			}
			// The transfer here is a single rename, so this stub reports a fixed 50 percent,
			// unlike Play Asset Delivery, which reports rising transfer progress while a pack is
			// TRANSFERRING.
			report(name, AssetPackStatus.TRANSFERRING, 0, done, total, 50);
			deleteDir(dir);
			if(!tmp.renameTo(dir))
				throw new IOException("rename failed: " + dir);
			report(name, AssetPackStatus.COMPLETED, 0, done, total, 100);
		} catch(IOException e) {
			Log.i(TAG, "fetch " + name + " failed: " + e.getLocalizedMessage());
			report(name, AssetPackStatus.FAILED, ERROR_INTERNAL, 0, 0, 0);
		} finally {
			synchronized(m_kFetching) {
				m_kFetching.remove(name);
			}
		}
	}

	private void report(String name, int status, int errorCode, long bytes, long total, int percent)
	{
		final AssetPackState state = new AssetPackState(name, status, errorCode, bytes, total, percent);
		m_MainHandler.post(new Runnable() {
			@Override
			public void run() {
				for(AssetPackStateUpdateListener listener : m_Listeners)
					listener.onStateUpdate(state);
			}
		});
	}

	// A pack is there when the app's assets have a folder of its name with something in it.
	private boolean hasPack(String name)
	{
		try {
			String[] entries = m_Context.getAssets().list(name);
			return entries != null && entries.length > 0;
		} catch(IOException e) {
			return false;
		}
	}

	private static void listFiles(AssetManager assets, String path, List<String> out) throws IOException
	{
		String[] entries = assets.list(path);
		if(entries == null)
			return;
		for(String entry : entries) {
			String child = path + "/" + entry;
			String[] sub = assets.list(child);
			if(sub != null && sub.length > 0)
				listFiles(assets, child, out);
			else
				out.add(child);
		}
	}

	private static long assetSize(AssetManager assets, String path) throws IOException
	{
		long size = 0;
		byte[] buffer = new byte[8192];
		InputStream in = assets.open(path);
		try {
			int read;
			while((read = in.read(buffer)) != -1)
				size += read;
		} finally {
			in.close();
		}
		return size;
	}

	private static long copy(AssetManager assets, String path, File out) throws IOException
	{
		out.getParentFile().mkdirs();
		long size = 0;
		byte[] buffer = new byte[8192];
		InputStream in = assets.open(path);
		OutputStream os = new FileOutputStream(out);
		try {
			int read;
			while((read = in.read(buffer)) != -1) {
				os.write(buffer, 0, read);
				size += read;
			}
		} finally {
			in.close();
			os.close();
		}
		return size;
	}

	private static void deleteDir(File dir)
	{
		File[] files = dir.listFiles();
		if(files != null) {
			for(File f : files)
				deleteDir(f);
		}
		dir.delete();
	}
}
