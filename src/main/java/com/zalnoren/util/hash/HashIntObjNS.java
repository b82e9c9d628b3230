package com.zalnoren.util.hash;

import java.util.HashMap;

/**
 * An unsynchronized map from int keys to objects.
 */
public class HashIntObjNS {
	private final HashMap map;

	public HashIntObjNS(int initialCapacity) {
		map = new HashMap(initialCapacity);
	}

	/**
	 * Returns the value of the key, or null when there is none.
	 */
	public Object get(int key) {
		// The key is boxed. null comes back both for a missing key and for a key mapped to null.
		return map.get(new Integer(key));
	}

	public Object put(int key, Object value) {
		// Returns the previous value, or null. Callers sharing the map across threads must lock it
		// themselves.
		return map.put(new Integer(key), value);
	}

	public Object remove(int key) {
		return map.remove(new Integer(key));
	}

	public void removeAll() {
		map.clear();
	}
}
