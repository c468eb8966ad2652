/*
 * Keeps one live list of planes per class, created empty on first request, so callers edit it in
 * place.
 */
package com.fenrovo.opengl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Drawables {
	private Map<Class<?>, List<Plane>> planes = new HashMap<>();

	public List<Plane> getPlanes(Class<?> type) {
		return planes.computeIfAbsent(type, key -> new ArrayList<>());
	}
}
