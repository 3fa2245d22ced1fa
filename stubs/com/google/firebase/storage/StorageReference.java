// Stand-in for Firebase Cloud Storage's StorageReference (see FirebaseStorage): an object path; its bytes
// are the file at that path. Tasks complete on the main thread; a missing object is a failure.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInFirebase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class StorageReference {
	private final FirebaseStorage m_Storage;
	private final String m_Path;	// "" for the root, else "a/b/c"

	StorageReference(FirebaseStorage storage, String path) {
		m_Storage = storage;
		m_Path = path;
	}

	/** pathString may hold several segments: "a/b". */
	public StorageReference child(String pathString) {
		return new StorageReference(m_Storage, StandInFirebase.child(m_Path, pathString));
	}

	/** The last path segment. */
	public String getName() {
		return m_Path.substring(m_Path.lastIndexOf('/') + 1);
	}

	public UploadTask putBytes(byte[] bytes) {
		final byte[] data = bytes.clone();
		return new UploadTask(StandInFirebase.later(() -> {
			File file = file();
			if (m_Path.isEmpty() || file.isDirectory()) throw new Exception("Cannot upload to " + this);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			return new UploadTask.TaskSnapshot(Uri.fromFile(file), data.length);
		}));
	}

	/** Fails for a missing object and for one larger than maxDownloadSizeBytes. */
	public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
		return StandInFirebase.later(() -> {
			File file = existing();
			if (file.length() > maxDownloadSizeBytes)
				throw new Exception("The maximum allowed size was exceeded: " + file.length() + " bytes > " + maxDownloadSizeBytes);
			return Files.readAllBytes(file.toPath());
		});
	}

	public Task<Void> delete() {
		return StandInFirebase.later(() -> {
			File file = existing();
			if (!file.delete()) throw new Exception("Could not delete " + this);
			for (File dir = file.getParentFile(); !dir.equals(m_Storage.m_Dir) && dir.delete(); dir = dir.getParentFile()) ;
			return null;
		});
	}

	@Override
	public String toString() {
		return "gs://" + m_Storage.m_Bucket + "/" + m_Path;
	}

	private File file() throws Exception {
		File file = new File(m_Storage.m_Dir, m_Path);
		if (!file.getCanonicalPath().startsWith(m_Storage.m_Dir.getCanonicalPath() + File.separator))
			throw new Exception("Invalid path: " + m_Path);
		return file;
	}

	private File existing() throws Exception {
		File file = file();
		if (!file.isFile()) throw new Exception("Object does not exist at location.");
		return file;
	}
}
