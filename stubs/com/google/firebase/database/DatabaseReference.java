// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path in the tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandInFirebase;

public class DatabaseReference {
	private final FirebaseDatabase m_Db;
	private final String m_Path;	// "" for the root, else "a/b/c"

	DatabaseReference(FirebaseDatabase db, String path) {
		m_Db = db;
		m_Path = path;
	}

	/** pathString may hold several segments: "a/b". */
	public DatabaseReference child(String pathString) {
		return new DatabaseReference(m_Db, StandInFirebase.child(m_Path, pathString));
	}

	public Task<DataSnapshot> get() {
		return StandInFirebase.later(() -> m_Db.snapshot(m_Path));
	}

	/** null removes the value. Maps, Lists, Strings, Numbers and Booleans are accepted. */
	public Task<Void> setValue(Object value) {
		Object node;
		try {
			node = FirebaseDatabase.normalize(value);
		} catch (Exception e) {
			return StandInFirebase.later(() -> { throw e; });
		}
		return StandInFirebase.later(() -> {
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
