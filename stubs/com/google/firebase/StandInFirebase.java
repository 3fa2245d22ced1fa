// Stand-in internal (no such class in Firebase, whose servers aren't here): what the com.google.firebase
// stand-ins share: a Task completed on the main thread with the result of some work, and "a/b" paths.
package com.google.firebase;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public class StandInFirebase {
	/** The work runs on the main thread; what it throws fails the Task. */
	public static <T> Task<T> later(Callable<T> work) {
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				source.setResult(work.call());
			} catch (Exception e) {
				source.setException(e);
			}
		});
		return source.getTask();
	}

	/** path ("" for the root) joined with pathString, which may hold several segments: "a/b". */
	public static String child(String path, String pathString) {
		StringBuilder joined = new StringBuilder(path);
		for (String segment : pathString.split("/")) {
			if (segment.isEmpty()) continue;
			if (joined.length() > 0) joined.append('/');
			joined.append(segment);
		}
		return joined.toString();
	}
}
