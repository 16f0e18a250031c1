/*
 * Exposes methods that a page in a WebView can call from JavaScript, each of which is forwarded to
 * a UjoyJSPresenter. Every call checks for an attached activity and a presenter, then posts the
 * presenter call to the activity's UI thread. The activity and WebView come from the base bridge
 * class.
 */
package com.lanrato.riversdk.ujoy.model;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.ujoy.presenter.UjoyJSPresenter;

public class UjoyJSMethod extends SDKJSMethod{
	public static final String TAG = UjoyJSMethod.class.getSimpleName();
	private UjoyJSPresenter mPresenter;
	
	/**
	 * Each bridge instance owns its own presenter, so presenter state is never shared between
	 * WebViews.
	 */
	public UjoyJSMethod(){
		mPresenter = new UjoyJSPresenter();
	}
	
    @JavascriptInterface
    public void closeWebview() {
    	if(getActivity() != null && mPresenter != null){
    		// JavaScript interface methods are invoked on a WebView background thread, so UI work
    		// must be posted to the UI thread; with no activity attached the request is silently
    		// dropped.
    		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPresenter.closeWebView(getActivity(),getWebView());
				}
			});
    	}
    }
    
    @JavascriptInterface
	public void openFaqInBrowser() {
    	if(getActivity() != null && mPresenter != null){
    		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPresenter.openFaqInBrowser(getActivity());
				}
			});
    	}
	}
    
    @JavascriptInterface
	public void openChatInBrowser(final String gameId,final String serverId) {
    	if(getActivity() != null && mPresenter != null){
    		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPresenter.openChatInBrowser(getActivity(),gameId,serverId);
				}
			});
    	}
	}

    @JavascriptInterface
	public void openBrowserWithURL(final String url) {
    	if(getActivity() != null && mPresenter != null){
    		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPresenter.openBrowserWithURL(getActivity(), url);
				}
			});
    	}
	}
}
