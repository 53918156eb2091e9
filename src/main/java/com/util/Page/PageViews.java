/*
 * A lazily created, process-wide registry of activities keyed by name; exit() finishes each one
 * not already finishing, in registration order, then empties the registry.
 */
package com.util.Page;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the screens registered by name so that exit() can close them all. */
public class PageViews {

	private static PageViews instance;
	private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

	public static synchronized PageViews getInstance() {
		if (instance == null) {
			instance = new PageViews();
		}
		return instance;
	}

	public void addActivity(String name, Activity activity) {
		// A repeated name replaces the earlier activity, so exit() no longer reaches it.
		activities.put(name, activity);
	}

	public void exit() {
		for (Activity activity : activities.values()) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
