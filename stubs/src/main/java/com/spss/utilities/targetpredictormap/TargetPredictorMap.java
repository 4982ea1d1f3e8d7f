/* Stand-in for the analytics server's target-predictor map utility: not the real thing.
 * It reads a graph written as JSON: each target series with the list of its predictor series. */
package com.spss.utilities.targetpredictormap;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TargetPredictorMap {
	private final List<String> targets = new ArrayList<String>();
	private final List<String> series = new ArrayList<String>();

	/** Reads {"target": ["predictor", ...], ...}. */
	public void fromJSON(InputStream in) throws IOException {
		JSONObject graph = (JSONObject) JSON.parse(in);
		for (Object entry : graph.entrySet()) {
			String target = String.valueOf(((Map.Entry<?, ?>) entry).getKey());
			targets.add(target);
			add(target);
			for (Object predictor : (List<?>) ((Map.Entry<?, ?>) entry).getValue())
				add(String.valueOf(predictor));
		}
	}

	private void add(String name) {
		if (!series.contains(name))
			series.add(name);
	}

	public List<String> getAllTargetSeries() {
		return targets;
	}

	public List<String> getAllSeries() {
		return series;
	}
}
