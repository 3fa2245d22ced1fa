// Stand-in for Firebase Performance Monitoring: the real one needs Google Play services and Firebase's
// servers. It keeps every trace it makes in m_Traces, for a test to read back.
package com.google.firebase.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public class FirebasePerformance {
	private static FirebasePerformance s_Instance;
	private final FirebaseApp m_App;

	public final List<Trace> m_Traces = new ArrayList<>();

	private FirebasePerformance(FirebaseApp app) {
		m_App = app;
	}

	public static synchronized FirebasePerformance getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (s_Instance == null || s_Instance.m_App != app)
			s_Instance = new FirebasePerformance(app);
		return s_Instance;
	}

	public synchronized Trace newTrace(String traceName) {
		Trace trace = new Trace(traceName);
		m_Traces.add(trace);
		return trace;
	}
}
