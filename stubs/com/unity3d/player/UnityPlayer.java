// Stands in for the Unity engine, which loads these plug-ins: it prints and keeps what reaches Unity.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;
	public static final List<String> mMessages = new ArrayList<String>();

	/**
	 * Records and prints the message instead of delivering it to a Unity GameObject.
	 */
	public static void UnitySendMessage(String gameObject, String method, String arg) {
		String message = gameObject + "." + method + ": " + arg;
		mMessages.add(message);
		System.out.println(message);
	}
}
