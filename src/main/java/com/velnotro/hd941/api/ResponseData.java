/*
 * Plain holder for a response's numeric code, message text and success field.
 */
package com.velnotro.hd941.api;

public class ResponseData {
	public int code;
	public String message;
	public String success;
}
