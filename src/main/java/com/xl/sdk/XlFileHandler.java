/*
 * Static helpers for files under an external-storage root and in the app's private file area.
 * setAssetManager must run first: it records the activity, moves RESOURCE_PATH to the package's
 * folder under Android/data, and stores the AssetManager and subfolder used by the path and copy
 * helpers. copyFileOrDir mirrors an asset tree onto RESOURCE_PATH recursively. save and read
 * append to and read back a named internal file.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XlFileHandler { 
	
	/**
	 * This default only holds until setAssetManager replaces it with the package-specific folder.
	 */
	public static String RESOURCE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +"/xl/";
	public static String ASSETS_DIR = "";
	public static Activity m_MainAC;
	public static AssetManager m_AssetManager;
	
	public static String LOGIN_SDK_ACCOUNT_ID = "";
	public static String EVENT_LOG_DIR = "log";
	public static void setAssetManager(Activity ac, String pathName) {
		m_MainAC = ac;
		XlFileHandler.RESOURCE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
				"/Android/data/" + m_MainAC.getPackageName() + "/";
		ASSETS_DIR = pathName;
		m_AssetManager = ac.getAssets();
	}

	public static void setLoginAccountID(String pAccountID) {
		LOGIN_SDK_ACCOUNT_ID = pAccountID;
	}
	
	/**
	 * RESOURCE_PATH already ends in "/", so ASSETS_DIR is joined without a separator. Callers add
	 * "/" before later names, for example root + "res" + "/googlebreak".
	 */
	public static String getAssetPath() {
		return RESOURCE_PATH + ASSETS_DIR;
	}
	
	public static final String GOOGLEBREAK_DIR = "googlebreak";
	public static void initGoogleBreakDir() {
		String path = getAssetPath() + "/" + GOOGLEBREAK_DIR;
		File mkfile = new File(path);
		if (!mkfile.exists()) {
			mkfile.mkdirs();
		}
	}
	public static String getGoogleBreakPath() {
		return getAssetPath() + "/" + GOOGLEBREAK_DIR;
	}
	
	
	public static String getEventLogPath() {
		return getAssetPath() + "/" + EVENT_LOG_DIR;
	}
	
	/**
	 * Deletes depth-first and ignores the result for each child. It returns only the outcome of
	 * deleting dir itself, so a path that does not exist gives false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDir(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return dir.delete();
	}
	
	/**
	 * AssetManager.list returns an empty array for a file, so such a path is copied as a file. A
	 * folder is created under RESOURCE_PATH and then each child is recursed with "/" joining.
	 */
	public static void copyFileOrDir(String path) {
		if (m_AssetManager == null) {
			Log.i("FileHandler", "setAssetManager() first!"); 
			return;
		}
			
		
		try {
			String assets[] = m_AssetManager.list(path);
			if (assets.length == 0) {
				copyFileToSDCard(path);
			} else {
				String fullPath =  RESOURCE_PATH + path;
				File dir = new File(fullPath);
				if (!dir.exists())
					dir.mkdirs();
				
				for (int i = 0; i < assets.length; ++i) {
					copyFileOrDir(path+"/"+assets[i]);
				}
			}
		} catch (IOException ex) {
			Log.e("FileHandler", "I/O Exception", ex);
		}
	}
	
	/**
	 * Writes to RESOURCE_PATH plus the same relative name and overwrites any existing file. The
	 * parent folder must already exist, which copyFileOrDir's recursion ensures. The two streams
	 * close in separate try blocks, so a failure closing one does not skip the other.
	 */
	public static void copyFileToSDCard(String filename)
	{
		if (m_AssetManager == null) {
			Log.i("FileHandler", "setAssetManager() first!"); 
			return;
		}
		
		InputStream in = null;
		OutputStream out = null;
		try {
			in = m_AssetManager.open(filename);
			String newFileName = RESOURCE_PATH + filename;
			
			Log.i("copyFile", newFileName);
			
			File file = new File(newFileName);
			out = new FileOutputStream(file);
			copyFile(in, out);
			out.flush();
		} catch (IOException e) {
			Log.e("copyFile", e.getMessage());
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				Log.e("copyFile", e.getMessage());
			}
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				Log.e("copyFile", e.getMessage());
			}
		}
	}
	
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1 KB chunks and writes only the bytes actually read, so the last partial chunk
		// is not padded.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	
	
	/**
	 * MODE_APPEND makes repeated saves under the same name concatenate. The text is encoded with
	 * the platform default charset, and m_MainAC must already be set.
	 */
	public static void save(String badgeNum, String badgeJson) throws Exception{
		FileOutputStream fileOutputStream = m_MainAC.openFileOutput(badgeNum, Context.MODE_APPEND);
		byte[] bytes = badgeJson.getBytes();
		fileOutputStream.write(bytes);
		fileOutputStream.close();
	}
	
	public static String read(String badgeNum) throws IOException{
		FileInputStream fileInputStream = m_MainAC.openFileInput(badgeNum);
		int avlen = fileInputStream.available();
		int chlen = (int) fileInputStream.getChannel().size();
		Log.i("avalen", avlen + "");
		Log.i("chlen", chlen + "");
		
		// The buffer is sized to the file length, so one read usually gets everything. An empty
		// file gives a zero-length buffer; read then returns 0, the loop ends and "" is returned.
		byte[] bytes = new byte[chlen];
		
		String contents = "";
		int len = 0;
		StringBuilder sb = new StringBuilder("");
		while((len = fileInputStream.read(bytes))>0){
			contents = new String( bytes , 0 , len );  
			sb.append(contents);
		}
		fileInputStream.close();
		
		return sb.toString();
	}
}
