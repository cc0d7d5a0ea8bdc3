/*
 * Posts a status update to Facebook for a Unity game and reports the outcome back through a
 * UnityObject. Init and both method-name setters must run first, or the request's result is
 * dropped silently.
 */
package com.brarizo.facebook.facebooksdkhelper;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

public class FacebookSDKHelper {
	
	/**
	 * Shared by all calls and null until Init runs.
	 */
	static UnityObject mUnityObject;
	
	static String mMethodNameSuccess; 
	static String mMethodNameFailure;
	
	public static void Init( String className) {
		mUnityObject = new UnityObject(className);
	}
	
	public static void SetMethodNameSuccess( String param) {
		mMethodNameSuccess = param;
	}
	public static void SetMethodNameFailure( String param) {
		mMethodNameFailure = param;
	}
	
	/**
	 * Reads the active session on the calling thread, then checks it and builds the request on the
	 * UI thread.
	 */
	public static void Feed(final String msg, Activity activity) {	
		final Session session = Session.getActiveSession();
		activity.runOnUiThread(new Runnable() {
	          public void run() {
				if( session == null || !session.isOpened() ) {
					if (mUnityObject != null) {
						// A closed or missing session always reports to the fixed method name
						// onFailedFeed, not to the configured failure name.
						mUnityObject.Call("onFailedFeed","セッションが開いていません");
					}
					return;
				}

	  			final Request request= Request.newStatusUpdateRequest(session, msg, new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
						        if (response.getError() == null) {
									if (mUnityObject != null && mMethodNameSuccess != null){
										mUnityObject.Call(mMethodNameSuccess,"投稿に成功しました");
									}
						        }
						        else
						        {
									if (mUnityObject != null && mMethodNameFailure != null){
										mUnityObject.Call(mMethodNameFailure, "投稿に失敗しました。\nErrorLog:" + response.toString() );
									}
						        }
							}
	            	
	            }); 
	  			// Runs in the background, and onCompleted above delivers the result.
	  			request.executeAsync();
	        }
	  	});
	}
}
