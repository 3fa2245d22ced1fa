// Stand-in for Firebase Performance's Trace (see FirebasePerformance): keeps its name, attributes,
// metrics and start/stop times in public fields. Metrics count only while the trace runs, as in the real one.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
	public final String m_Name;
	public final Map<String, String> m_Attributes = new HashMap<>();
	public final Map<String, Long> m_Metrics = new HashMap<>();
	public long m_StartTime;	// ms, 0 until started
	public long m_StopTime;		// ms, 0 until stopped

	public Trace(String name) {
		m_Name = name;
	}

	public synchronized void putAttribute(String attribute, String value) {
		m_Attributes.put(attribute, value);
	}

	public synchronized void start() {
		if (m_StartTime == 0) m_StartTime = System.currentTimeMillis();
	}

	public synchronized void stop() {
		if (m_StartTime != 0 && m_StopTime == 0) m_StopTime = System.currentTimeMillis();
	}

	public synchronized void incrementMetric(String metricName, long incrementBy) {
		if (m_StartTime == 0 || m_StopTime != 0) return;
		Long value = m_Metrics.get(metricName);
		m_Metrics.put(metricName, (value == null ? 0 : value) + incrementBy);
	}
}
