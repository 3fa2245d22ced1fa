// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path in the tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference {
	private final FirebaseDatabase m_Db;
	private final String m_Path;	// "" for the root, else "a/b/c"

	DatabaseReference(FirebaseDatabase db, String path) {
		m_Db = db;
		m_Path = path;
	}

	/** pathString may hold several segments: "a/b". */
	public DatabaseReference child(String pathString) {
		StringBuilder path = new StringBuilder(m_Path);
		for (String segment : pathString.split("/")) {
			if (segment.isEmpty()) continue;
			if (path.length() > 0) path.append('/');
			path.append(segment);
		}
		return new DatabaseReference(m_Db, path.toString());
	}

	public Task<DataSnapshot> get() {
		return FirebaseDatabase.later(() -> m_Db.snapshot(m_Path));
	}

	/** null removes the value. Maps, Lists, Strings, Numbers and Booleans are accepted. */
	public Task<Void> setValue(Object value) {
		Object node;
		try {
			node = FirebaseDatabase.normalize(value);
		} catch (Exception e) {
			return FirebaseDatabase.later(() -> { throw e; });
		}
		return FirebaseDatabase.later(() -> {
			m_Db.write(m_Path, node);
			return null;
		});
	}

	public Task<Void> removeValue() {
		return setValue(null);
	}

	/** The listener is called with the current value, then on every change of it. */
	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		m_Db.addListener(m_Path, listener);
		return listener;
	}

	/** Removes the listener if it was added at this path. */
	public void removeEventListener(ValueEventListener listener) {
		m_Db.removeListener(m_Path, listener);
	}

	@Override
	public String toString() {
		return "/" + m_Path;
	}
}
