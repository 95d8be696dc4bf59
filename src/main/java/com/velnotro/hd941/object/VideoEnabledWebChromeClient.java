/*
 * WebChromeClient that swaps the page area for the fullscreen view a page asks to show. On show it
 * hides the normal layout, adds the view full size to the video container and reports fullscreen;
 * on hide it reverses these steps and tells WebView that the view is gone. videoView and
 * videoViewCallback carry the shown view from one call to the other. loadingView, when given,
 * replaces the default buffering indicator.
 */
package com.velnotro.hd941.object;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Moves the page's custom (fullscreen video) view into videoLayout while it shows, and hides
 * nonVideoLayout meanwhile.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private View nonVideoLayout;
	private ViewGroup videoLayout;
	private View loadingView;
	private View videoView;
	/**
	 * Callback WebView passes with the custom view; it must be invoked when the view is dismissed.
	 */
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
		this.nonVideoLayout = nonVideoLayout;
		this.videoLayout = videoLayout;
		this.loadingView = loadingView;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		videoView = view;
		videoViewCallback = callback;
		nonVideoLayout.setVisibility(View.INVISIBLE);
		videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoLayout.setVisibility(View.VISIBLE);
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		// Makes a hide without a prior show, or a second hide, a no-op.
		if (videoView == null) {
			return;
		}
		videoLayout.setVisibility(View.GONE);
		videoLayout.removeView(videoView);
		nonVideoLayout.setVisibility(View.VISIBLE);
		if (videoViewCallback != null) {
			// Tells WebView that the custom view is dismissed, so the page can continue playing
			// inline.
			videoViewCallback.onCustomViewHidden();
		}
		// Clearing these makes the next hide return early until a new show.
		videoView = null;
		videoViewCallback = null;
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}
}
