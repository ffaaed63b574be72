/*
 * Null-tolerant string helpers: isEmpty treats null like an empty string, equals counts two nulls
 * as equal, and join concatenates an iterator's items.
 */
package com.mirazo.util;

import java.util.Iterator;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * The separator goes only between items, so ["a","b"] with "," gives "a,b". An empty iterator
	 * gives "", a null sep adds nothing and a null iterator gives null.
	 */
	public static String join(Iterator<String> it, String sep) {
		if (it == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			sb.append(it.next());
			if (it.hasNext() && sep != null) {
				sb.append(sep);
			}
		}
		return sb.toString();
	}
}
