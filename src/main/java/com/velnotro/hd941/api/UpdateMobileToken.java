/*
 * Sends a registration id to the server as a URL-encoded query parameter and parses the JSON reply
 * into a ResponseData, which is then only logged. The constructor starts the worker thread itself,
 * so creating the object is the whole call, and nothing is returned to the caller. Any failure,
 * whether network, status or JSON, leaves the result null and nothing is logged.
 */
package com.velnotro.hd941.api;

import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Reports the GCM registration id to the app's server on a worker thread; the reply is only
 * logged.
 */
public class UpdateMobileToken {

	private String registrationId;

	public UpdateMobileToken(String registrationId) {
		this.registrationId = registrationId;
		// The request runs off the calling thread, because Android does not allow network calls on
		// the main thread.
		LoadThread loadThread = new LoadThread();
		loadThread.start();
	}

	private class LoadThread extends Thread{
		@Override
		public void run() {
			ResponseData responseData = updateMobileToken();
			if(responseData != null){
				Log.d("UpdateMobileToken", responseData.code + " " + responseData.success + " " + responseData.message);
			}
		}
	}

	/**
	 * Expects {"code":int,"message":string,"success":string}; returns null on any error.
	 */
	private ResponseData updateMobileToken(){
		ResponseData responseData = null;
		try {
			// URLEncoder escapes characters that would break the query, for example a "+" in the
			// id becomes %2B.
			String url = "https://app.example/update_token.json?token=" + URLEncoder.encode(registrationId, "UTF-8");
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(new HttpGet(url), new BasicHttpContext());
			// A reply other than 200 leaves responseData null, so the thread logs nothing.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONObject jsonObj = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
				responseData = new ResponseData();
				// getInt and getString throw when a key is missing or has the wrong type; the
				// catch below turns that into null.
				responseData.code = jsonObj.getInt("code");
				responseData.message = jsonObj.getString("message");
				responseData.success = jsonObj.getString("success");
			}
		} catch (Exception e) {
			e.printStackTrace();
			responseData = null;
		}
		return responseData;
	}
}
