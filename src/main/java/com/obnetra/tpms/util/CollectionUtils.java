/*
 * Null-tolerant helpers that clear lists and sets or test them for emptiness, treating null like
 * an empty collection.
 */
package com.obnetra.tpms.util;

import java.util.List;
import java.util.Set;

public class CollectionUtils {
	public static <T> void clearList(List<T> list) {
		if(list != null) {
			list.clear();
		}
	}
	
	/**
	 * Takes only sets of String, whatever T is.
	 */
	public static <T> void clearSet(Set<String> set) {
		if (set != null && set.size() > 0) {
			set.clear();
		}
	}
	
	public static <T> boolean isListEmpty(List<T> list) {
		return (list == null || list.size() == 0);
	}
	
	public static <T> boolean isSetEmpty(Set<T> set) {
		return (set == null || set.size() == 0);
	}
}
