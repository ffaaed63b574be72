/*
 * Takes a name from a path; with no '/', lastIndexOf gives -1, so the whole path is returned.
 */
package com.mirazo.util;

/**
 * Helpers for files sent as Base64 text.
 */
public class Base64Util {

	/**
	 * The file's name: the part of path after the last '/'.
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
