// Stand-in for Firebase Cloud Storage's UploadTask (see FirebaseStorage): a Task of the upload's snapshot,
// passing its listeners to the real Task the StorageReference completes.
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Extends Task directly, unlike Firebase's UploadTask, a StorageTask that also offers pause,
 * resume, cancel and progress listeners.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
	private final Task<TaskSnapshot> m_Task;

	UploadTask(Task<TaskSnapshot> task) {
		m_Task = task;
	}

	public static class TaskSnapshot {
		private final Uri m_Uri;
		private final long m_TotalByteCount;

		TaskSnapshot(Uri uri, long totalByteCount) {
			m_Uri = uri;
			m_TotalByteCount = totalByteCount;
		}

		/** Where the bytes were stored. */
		public Uri getUploadSessionUri() {
			// Returns the Uri it was built with; in Firebase this is the session Uri for resuming
			// an upload.
			return m_Uri;
		}

		public long getTotalByteCount() {
			return m_TotalByteCount;
		}
	}

	@Override
	public UploadTask addOnFailureListener(OnFailureListener listener) {
		m_Task.addOnFailureListener(listener);
		return this;
	}

	@Override
	public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
		m_Task.addOnFailureListener(activity, listener);
		return this;
	}

	@Override
	public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
		m_Task.addOnFailureListener(executor, listener);
		return this;
	}

	@Override
	public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
		m_Task.addOnSuccessListener(listener);
		return this;
	}

	@Override
	public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
		m_Task.addOnSuccessListener(activity, listener);
		return this;
	}

	@Override
	public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
		m_Task.addOnSuccessListener(executor, listener);
		return this;
	}

	@Override
	public Exception getException() {
		return m_Task.getException();
	}

	@Override
	public TaskSnapshot getResult() {
		return m_Task.getResult();
	}

	@Override
	public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
		return m_Task.getResult(exceptionType);
	}

	@Override
	public boolean isCanceled() {
		return m_Task.isCanceled();
	}

	@Override
	public boolean isComplete() {
		return m_Task.isComplete();
	}

	@Override
	public boolean isSuccessful() {
		return m_Task.isSuccessful();
	}
}
