/*
 * Receives push messages through the GCM base service, logs them and turns each into a status-bar
 * notification that opens ChooseOpenActivity with the message's url, while new registration IDs go
 * to UpdateMobileToken. A flag is cleared when a notification is posted and set again one second
 * later by a Handler, and onMessage skips any message arriving inside that window.
 */
package com.velnotro.hd941;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.velnotro.hd941.api.UpdateMobileToken;

public class GCMIntentService extends GCMBaseIntentService{
	
	/**
	 * Passed to the base service here and reused by MainActivity.registerUserDevice, so the
	 * registered sender and the listened-for sender match.
	 */
	public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public GCMIntentService() {
		super(SENDER_ID);
	}
	
	private boolean canShowNotification = true;
	
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {  
		// A missing key yields null, which is logged as "null" and stored in the notification
		// intent unchanged.
		String msg = intent.getExtras().getString("msg");
        String url = intent.getExtras().getString("url"); 

		Log.d("GCM","GCM: " + msg + " " + url);
		if(canShowNotification)
			showNotification(context,msg,url);
	}  

	@Override
	protected void onRegistered(Context context, String registrationId) {
		new UpdateMobileToken(registrationId);		//上報GCM註冊ID
	} 
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
	
	private void showNotification(Context context,String msg,String url){
		//連續推播按,只出現第一次
		canShowNotification = false;
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				canShowNotification = true;
			}
		}, 1000);
		
        // CLEAR_TOP closes activities above an existing ChooseOpenActivity instead of stacking
        // another copy.
        Intent notificationIntent = new Intent(context, ChooseOpenActivity.class);
        Bundle bundle = new Bundle();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        bundle.putString("url", url);
        notificationIntent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping always delivers the latest url.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
        Notification notification = new Notification(); 
        notification.icon = R.drawable.ic_launcher;  
        notification.tickerText = msg;  
        notification.defaults = Notification.DEFAULT_ALL;  
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.setLatestEventInfo(context, "941HD", msg, contentIntent); 
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
        // The fixed id 0 makes each notification replace the previous one.
        notificationManager.notify(0, notification);
	}
}
