/*
 * Null-tolerant helpers to test, add to, remove from or set membership in a set. Adding may create
 * the set, so callers must keep the returned reference.
 */
package com.obnetra.tpms.util;

import java.util.HashSet;
import java.util.Set;

public class SetUtils {
	public static <T> boolean isEmpty(Set<T> set) {
		return (set == null || set.size() == 0);
	}
	
	public static <T> Set<T> add(Set<T> set, T ele) {
		if (set == null) {
			set = new HashSet<T>();
		}
		set.add(ele);
		return set;
	}
	
	public static <T> boolean remove(Set<T> set, T ele) {
		boolean removed = false;
		if (set != null && set.contains(ele)) {
			set.remove(ele);
			removed = true;
		}
		return removed;
	}
	
	public static <T> Set<T> setMembership(Set<T> set, T ele, boolean isMember) {
		if (isMember) {
			set = add(set, ele);
		} else {
			// Removing from a null set leaves it null, so the result may still be null.
			remove(set, ele);
		}
		return set;
	}
}
