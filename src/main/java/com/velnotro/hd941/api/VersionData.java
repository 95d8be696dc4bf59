/*
 * Holds the integer version and the url read from the version JSON.
 */
package com.velnotro.hd941.api;

public class VersionData {
	public int version;
	public String url;
}
