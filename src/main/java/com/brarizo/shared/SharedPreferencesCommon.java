/*
 * Stores string values in the app's default SharedPreferences, encrypted with AES under a fixed
 * key and then Base64- and URL-encoded. Load reverses these steps and sends the plain text to a
 * named method on the Unity object set by Init. Both run on the UI thread of Unity's current
 * activity.
 */
package com.brarizo.shared;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brarizo.facebook.facebooksdkhelper.UnityObject;
import com.unity3d.player.UnityPlayer;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;

public class SharedPreferencesCommon {

	private static UnityObject mUnityObject;     
    /**
     * Passed to CryptAes.convertKey for both encoding and decoding, so changing it leaves earlier
     * saved values unreadable.
     */
    private static final String CONVERT_KEY = "HxdaT7N4ub9EESRh0K4lVg==";
    
	public static void Init( String className)
	{
		mUnityObject = new UnityObject(className);
	}
	
	public static void Save(final String key, final String value)
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
	          public void run() {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = pref.edit(); 
				String encData = encodeValue(value);
					// If encoding threw, an empty string is stored here, and Load then treats it
					// as absent.
					editor.putString(key, encData);
					editor.commit();
	        }
	    });
	}
	
	public static void Load(final String methodName, final String key)
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
	          public void run() {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
					String value = pref.getString(key, "");
					// A missing key yields the empty default, which is passed back unchanged.
					if (value == null || value.length() == 0)
					{
						// 格納されてない
						mUnityObject.Call(methodName, value);
					}
					else
					{
						// デコードしてゆにちゃんに返す
						String result = decodeValue(value);
						mUnityObject.Call(methodName, result);
					}
	        }
	    });
	}

    // エンコード関数
    private static String encodeValue(String value){
        String result = "";
        try{
            // 秘密鍵生成
            Key sKey = CryptAes.convertKey(CONVERT_KEY);
            // エンコード
            byte[] encodeData = CryptAes.encode(value.getBytes(), sKey);
            // Base64
            result = Base64.encodeBytes(encodeData);
            // urlencode
            result = URLEncoder.encode(result);
        }catch(Exception e){
            // On any exception the trace is printed and whatever result holds is returned: empty,
            // or the output of the last step that finished.
            e.printStackTrace();
        }
        return result;
    }
    
    // デコード関数
    private static String decodeValue(String value){
        String result = "";
        try{
            // urldecode
            result = URLDecoder.decode(value);
            // Base64
            byte[] encodeData = Base64.decode(result);
            // 秘密鍵生成
            Key skey = CryptAes.convertKey(CONVERT_KEY);
            // デコード
            byte[] decodeData = CryptAes.decode(encodeData, skey, "AES/ECB/PKCS5Padding");
            result = new String(decodeData);
        }catch(Exception e){
            // If the failure came after URL decoding, result holds the URL-decoded text rather
            // than plain text.
            e.printStackTrace();
        }
        return result;
    }
}
