/*
 * Fetches a version JSON over HTTP on a background thread as soon as an instance is built. It
 * reads the android version number and url, or gets null on any failure, and passes the result
 * through a Handler to the registered listener. The Handler binds to the Looper of the thread that
 * constructs the object, so construction must happen on a thread that has one.
 */
package com.velnotro.hd941.api;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CheckVersion {
	
	public interface OnCallBackListener{
		public void onSuccess(VersionData data);
	}
	
	/**
	 * Read on the Handler's thread; if it is still null when the result arrives, the result is
	 * dropped.
	 */
	private OnCallBackListener onCallBackListener;
	
	public CheckVersion() {
		LoadThread loadThread = new LoadThread();
		loadThread.start();	
	}
	
	private class LoadThread extends Thread{
		@Override
		public void run() {
			Message m = new Message();
			m.obj = checkVersion();
			// Posts even a null result, so the listener learns that the check finished without
			// data.
			handler.sendMessage(m);
		}
	}
	
	public void SetOnCallBackListener(OnCallBackListener onCallBackListener){
		this.onCallBackListener = onCallBackListener;
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists before the load
	 * thread that posts to it starts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(onCallBackListener != null){
				onCallBackListener.onSuccess((VersionData)msg.obj);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Returns null for a non-200 status and for any exception, including a missing key or a wrong
	 * type in the JSON.
	 */
	private VersionData checkVersion(){
		
		VersionData versionData = null;
		
		HttpContext localContext = new BasicHttpContext();
		String url = "https://app.example/version.json";
		HttpGet httpget = new HttpGet(url);
		
		try {
			HttpClient httpClient = new DefaultHttpClient();  
			HttpResponse response = httpClient.execute(httpget, localContext);  
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseData = EntityUtils.toString(response.getEntity(), "UTF-8"); 
				versionData = new VersionData();
				// Expects the body to hold an object under "android" with an int "version" and a
				// string "url".
				JSONObject jsonObj = (new JSONObject(responseData)).getJSONObject("android");
				versionData.version = jsonObj.getInt("version");
				versionData.url = jsonObj.getString("url");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			versionData = null;
		} catch (IOException e) {
			e.printStackTrace();
			versionData = null;
		} catch (JSONException e) {
			e.printStackTrace();
			versionData = null;
		} catch (Exception e) {
			e.printStackTrace();
			versionData = null;
		}
		
		
		return versionData;
	}
}
