package com.velnotro.hd941;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gcm.GCMRegistrar;
import com.velnotro.applib.AlwaysUse;
import com.velnotro.applib.UseSharedPreference;
import com.velnotro.hd941.object.ShowDialog;
import com.velnotro.hd941.object.UseActivity;
import com.velnotro.hd941.object.VideoEnabledWebChromeClient;
import com.velnotro.hd941.object.VideoEnabledWebView;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;

/**
 * Registered with UseActivity in onCreate and unregistered in onDestroy, bracketing its lifetime.
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainActivity extends Activity{
	private VideoEnabledWebView webView;
	private VideoEnabledWebChromeClient webChromeClient;
	// Last url whose load finished; intent and sms links reload it after handing off, and the
	// network-error dialog retries it. It is null until the first onPageFinished.
	private String nowUrl;
	// Created at the end of onCreate, after the first load is requested; the page callbacks show
	// and dismiss it.
	private ProgressDialog progressDialog;
	// Message code shared by the confirm listener and the handler's switch; it must stay a
	// compile-time constant to serve as a case label.
	private final int clickDone = 0;
	
	private boolean isShowPassword = false;	//是否顯示密碼頁面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UseActivity.SetMainActivity(MainActivity.this);
		
		webView = (VideoEnabledWebView) findViewById(R.id.videoEnabledWebView);
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

		// The empty onProgressChanged leaves the loading indicator to onPageStarted and
		// onPageFinished.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, webView) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		};

		
		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
				@Override
				public void toggledFullscreen(boolean fullscreen) {
					if (fullscreen) {
						// Fullscreen video may rotate with the sensor and keeps the screen on,
						// while leaving fullscreen locks portrait and clears both flags.
						MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getWindow().setAttributes(attrs);
						// The system UI visibility flags exist from API 14, hence the version
						// guard.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
						}
					} else {
						MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getWindow().setAttributes(attrs);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
						}
					}
				}
			});
		
		 webView.setWebViewClient(new WebViewClient(){
			
			 	@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			 		// Hides the page and shows a retry dialog whose button makes the view visible
			 		// and reloads nowUrl.
			 		progressDialog.dismiss();
					webView.setVisibility(View.GONE);
					showNetworkError();
				}
			 	
			    @Override
			    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			    	if (url.startsWith("intent://")) {
			    		
			    		final String packageName = url.replaceAll(".*;package=([^;]*).*", "$1");

			    		final PackageManager manager = getPackageManager();
			    		final Intent intent1 = new Intent().setPackage(packageName);
			    		// Any activity in that package counts as installed; an empty result falls
			    		// through to the store links.
			    		final List<ResolveInfo> infos = manager.queryIntentActivities(intent1,PackageManager.GET_INTENT_FILTERS);
			    		
			    		if ( infos != null && infos.size() >= 1 )
			    		{
			    			try {
								// Adding BROWSABLE and clearing component and selector means the
								// page cannot name a specific activity; only browsable filters
								// match.
								Intent intent = Intent.parseUri(url, 0);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setComponent(null);
								intent.setSelector(null);
								startActivity(intent);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
			    		}
			    		else
			    		{
			    			try {
			    				//Download from Market
			    				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ packageName));
			    				startActivity(intent);
			    			} 
							catch (ActivityNotFoundException e)
							{
								try {
									//Download from WebBrowser
									Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
					    			startActivity(intent);
					    			return true;
								} 
								catch (Exception e2) {
									// Returning false here lets the WebView try to load the intent
									// URL itself.
									return false;
								}
							}
			    		}
			    		
			    		//reload the current page
			    		view.loadUrl(nowUrl);
			    		return true;
					}
			    	else if(url.startsWith("sms:?"))
			    	{
			    		try {
							Intent intent = Intent.parseUri(url, 0);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
			    		
			    		//reload the current page
			    		view.loadUrl(nowUrl);
			    		return true;
			    	}
			    	else 
			    	{
			    		//並不是特殊網址 直接讀取
			        	view.loadUrl(url);
					}
			    	// Only ordinary urls reach this return, after view.loadUrl above.
			    	return false;
				}
			    
			    @Override 
			    public void onPageStarted(WebView view, String url, Bitmap favicon)
			    {
			    	// Shown on every page start, including the marker reload, and dismissed by
			    	// onPageFinished or onReceivedError.
			    	progressDialog.show();
			    	//reload once with a timestamp parameter appended
			    	if(!url.contains("asdghf"))
			    	{
			    		// A url without the marker is reloaded with it set to the current epoch
			    		// milliseconds, joined by & if a query exists and ? otherwise; e.g.
			    		// page?type=app becomes page?type=app&asdghf=T. The reloaded url contains
			    		// the marker, so the next start does not repeat this. The check is a plain
			    		// substring match anywhere in the url.
			    		if(url.contains("?"))
			    			LoadUrl(url + "&asdghf=" + new Date().getTime());
			    		else
			    			LoadUrl(url + "?asdghf=" + new Date().getTime());
			    	}
			    }
			    
			    @Override
			    public void onPageFinished(WebView view, String url) {
			    	super.onPageFinished(view, url);
		        	// After the reload this url carries the marker, so retrying nowUrl later skips
		        	// the extra reload.
		        	nowUrl = url;
		        	progressDialog.dismiss();
		    	}
				
				@Override
				public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				    // Cancelling stops the load of any page whose certificate fails validation.
				    handler.cancel(); 
				 }
				
			 });
		 
		webView.setWebChromeClient(webChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		// Only methods marked @JavascriptInterface are callable from page scripts from API 17 on.
		webView.addJavascriptInterface(new JSInterface(), "JSInterface");
		
		Bundle b = getIntent().getExtras();
		// Any extras select the wrapper page; a bundle without "url" appends the text null.
		if(b != null)
			LoadUrlByGCM(b.getString("url"));
		else
			LoadUrl("http://www.videoportal.example/mobile/?type=app");
		
		// Registration runs only with a network and Play services present, on LoadThread off the
		// UI thread.
		if(AlwaysUse.HasNetwork(MainActivity.this) && AlwaysUse.CheckGooglePlayServices(MainActivity.this,false))
		{
			LoadThread loadThread = new LoadThread();
			loadThread.start();
		}
		
		// Created and dismissed at once so the object exists for the page callbacks, which show it
		// again on the next page start.
		progressDialog = ShowDialog.ShowProgressDialog(MainActivity.this);
		progressDialog.dismiss();
	 }
	
	public void LoadUrl(String url){
		webView.loadUrl(url);
	 }
	
	public void LoadUrlByGCM(String url){
		// The url is appended without encoding; e.g. a?x=1&y=2 makes y a separate parameter of the
		// wrapper page.
		webView.loadUrl("http://www.videoportal.example/mobile/app_ad.php?url=" + url);
	}

	// checkDevice throws when the device cannot use GCM, and any exception ends registration
	// silently. The ID arrives later in GCMIntentService.onRegistered; the value returned here is
	// discarded.
	private void registerUserDevice() {
        try {
            GCMRegistrar.checkDevice(MainActivity.this);
            GCMRegistrar.register(MainActivity.this, GCMIntentService.SENDER_ID);
            GCMRegistrar.getRegistrationId(MainActivity.this);
        }
        catch (Exception e) {
        }
	}

	private class LoadThread extends Thread{
		@Override
		public void run(){
			registerUserDevice();
		}
	}

	private void showNetworkError() {
	    ShowDialog.ShowMessageDialog(MainActivity.this, getResources().getString(R.string.asd), 
	    		getResources().getString(R.string.dfdsfs),  
	    		getResources().getString(R.string.dfs), 
	    		new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					webView.setVisibility(View.VISIBLE);
					LoadUrl(nowUrl);		
				}
			});	    	 	
	 }
	
	 public final class JSInterface {    
	    
		 @JavascriptInterface
		 public void showMessage(String message){
			// One button labelled by R.string.dsafs with a null listener, so closing it does
			// nothing further.
			ShowDialog.ShowMessageDialog(MainActivity.this,getResources().getString(R.string.asd),message, getResources().getString(R.string.dsafs),null);
		 }
					

		 @JavascriptInterface
		 public void showMessageTwoButton(String message){
			ShowDialog.ShowMessageDialog(MainActivity.this, getResources().getString(R.string.asd), message, 
					getResources().getString(R.string.dssdfafs), getResources().getString(R.string.dsafs),null, 
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Posting through handler makes clickDone() run via webView.loadUrl on
							// the thread that created the handler.
							Message msg = new Message();
							msg.what = clickDone;
		    				handler.sendMessage(msg);
						}
					});
		 }
		 
	 }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  boolean ret = false;
	  // An unrepeated Back steps back in WebView history and returns false; at the start of
	  // history it returns true, consuming the key. Other keys and repeats get default handling.
	  if (keyCode == KeyEvent.KEYCODE_BACK
	    && event.getRepeatCount() == 0) {
		  if(webView.canGoBack())
		  {
			  ret = false;
			  webView.goBack();
		  }
		  else {
			ret = true;
		}
		  event.startTracking();
	  }
	  else {
	   ret = super.onKeyDown(keyCode, event);
	  }
	  return ret;  
	 }

	 // Request code 0 is not checked in onActivityResult; the result code alone decides.
	 private void goPasswordActivity(String correctPassword)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(MainActivity.this, PasswordActivity.class);
			bundle.putString("password", correctPassword);
			bundle.putBoolean("fromSplashActivity", false);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			if(isShowPassword)
			{
				String correctPassword = UseSharedPreference.ReadSharedPreferenceString(MainActivity.this, "password", "password");
				// If the stored value is empty, a default is saved and no prompt is shown this
				// time; the flag stays set, so the next resume prompts.
				if(correctPassword.equals(""))
				{
					UseSharedPreference.SaveSharedPreferenceString(MainActivity.this, "password", "password", "0000");
				}
				else {
					goPasswordActivity(correctPassword);
				}
				
			}
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			// Any stop arms the prompt, including the one caused by opening PasswordActivity
			// itself.
			isShowPassword = true;
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// onActivityResult runs before onResume, so clearing the flag here keeps the following
			// resume from prompting again; any other result, such as backing out, closes the
			// activity.
			if (resultCode == RESULT_OK) {
				isShowPassword = false;
			} else {
				progressDialog.dismiss();
				finish();
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			UseActivity.RemoveMainActivity();
		}
		
		// Created with the activity on the main thread, so JSInterface messages are handled there;
		// only clickDone is acted on.
		private Handler handler = new Handler()
			{

				@Override
				public void handleMessage(Message msg) 
				{
					super.handleMessage(msg);
		    		
					switch(msg.what)
		    		{
		    			case clickDone:
		    				webView.loadUrl("javascript:clickDone();");
		    				break;
		    			default:
		    				break;
		    		}
				}
		        
			};
}
