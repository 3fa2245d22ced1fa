// Stand-in for Firebase Realtime Database: it isn't served here and Firebase's servers can't be had.
// It keeps the tree in memory (saved as JSON in the app's preferences, so it outlives a restart), calls the
// value listeners on change, and completes its Tasks on the main thread.
package com.google.firebase.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
	private static final String KEY_ROOT = "root";
	private static FirebaseDatabase s_Instance;
	private final FirebaseApp m_App;
	private final SharedPreferences m_Prefs;
	// Nodes are Map<String,Object> (never empty), String, Long, Double or Boolean; a write copies the maps
	// along its path, so a node once read never changes.
	private Object m_Root;
	private final Map<ValueEventListener, String> m_Listeners = new LinkedHashMap<>();

	private FirebaseDatabase(FirebaseApp app) {
		m_App = app;
		m_Prefs = app.getApplicationContext().getSharedPreferences("firebase_database", Context.MODE_PRIVATE);
		try {
			m_Root = normalize(fromJson(new JSONObject(m_Prefs.getString(KEY_ROOT, "{}"))));
		} catch (Exception e) {
			m_Root = null;
		}
	}

	public static synchronized FirebaseDatabase getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (s_Instance == null || s_Instance.m_App != app)
			s_Instance = new FirebaseDatabase(app);
		return s_Instance;
	}

	public DatabaseReference getReference() {
		return new DatabaseReference(this, "");
	}

	DataSnapshot snapshot(String path) {
		Object node = m_Root;
		for (String segment : segments(path))
			node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
		String[] segments = segments(path);
		return new DataSnapshot(segments.length == 0 ? null : segments[segments.length - 1], node);
	}

	/** On the main thread: stores the value, saves the tree, and calls the listeners whose value changed. */
	void write(String path, Object node) {
		Map<ValueEventListener, Object> before = new HashMap<>();
		for (Map.Entry<ValueEventListener, String> entry : m_Listeners.entrySet())
			before.put(entry.getKey(), snapshot(entry.getValue()).getValue());
		m_Root = put(m_Root, segments(path), 0, node);
		m_Prefs.edit().putString(KEY_ROOT, m_Root == null ? "{}" : new JSONObject((Map<?, ?>) m_Root).toString()).apply();
		for (Map.Entry<ValueEventListener, String> entry : new ArrayList<>(m_Listeners.entrySet())) {
			DataSnapshot now = snapshot(entry.getValue());
			if (m_Listeners.containsKey(entry.getKey()) && !Objects.equals(before.get(entry.getKey()), now.getValue()))
				entry.getKey().onDataChange(now);
		}
	}

	// The listeners are kept and called on the main thread only.
	void addListener(String path, ValueEventListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			m_Listeners.put(listener, path);
			listener.onDataChange(snapshot(path));
		});
	}

	void removeListener(String path, ValueEventListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (path.equals(m_Listeners.get(listener))) m_Listeners.remove(listener);
		});
	}

	private static String[] segments(String path) {
		return path.isEmpty() ? new String[0] : path.split("/");
	}

	@SuppressWarnings("unchecked")
	private static Object put(Object node, String[] segments, int i, Object value) {
		if (i == segments.length) return value;
		Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
		Object child = put(map.get(segments[i]), segments, i + 1, value);
		if (child == null) map.remove(segments[i]);
		else map.put(segments[i], child);
		return map.isEmpty() ? null : map;
	}

	/** A caller's value as a node: whole numbers become Long, other numbers Double, lists index-keyed maps. */
	static Object normalize(Object value) throws Exception {
		if (value == null || value instanceof String || value instanceof Boolean) return value;
		if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
			return ((Number) value).longValue();
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
		}
		Map<String, Object> map = new HashMap<>();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Object child = normalize(entry.getValue());
				if (child != null) map.put(String.valueOf(entry.getKey()), child);
			}
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				Object child = normalize(list.get(i));
				if (child != null) map.put(String.valueOf(i), child);
			}
		} else {
			throw new Exception("Failed to convert value of type " + value.getClass().getName());
		}
		return map.isEmpty() ? null : map;
	}

	/** A node as the caller gets it: new maps, and a List where the keys are 0..n-1. */
	static Object toPlain(Object node) {
		if (!(node instanceof Map)) return node;
		Map<?, ?> map = (Map<?, ?>) node;
		boolean isList = true;
		for (int i = 0; i < map.size() && isList; i++) isList = map.containsKey(String.valueOf(i));
		if (isList) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < map.size(); i++) list.add(toPlain(map.get(String.valueOf(i))));
			return list;
		}
		Map<String, Object> copy = new HashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) copy.put((String) entry.getKey(), toPlain(entry.getValue()));
		return copy;
	}

	private static Object fromJson(Object json) throws Exception {
		if (!(json instanceof JSONObject)) return json;
		JSONObject object = (JSONObject) json;
		Map<String, Object> map = new HashMap<>();
		for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
			String key = keys.next();
			map.put(key, fromJson(object.get(key)));
		}
		return map;
	}
}
