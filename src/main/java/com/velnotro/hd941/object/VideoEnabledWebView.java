package com.velnotro.hd941.object;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The portal's WebView; VideoEnabledWebChromeClient shows its fullscreen video.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
