/*
 * Wraps a Unity GameObject name so that Java code can send it string messages through
 * UnitySendMessage.
 */
package com.brarizo.facebook.facebooksdkhelper;

import com.unity3d.player.UnityPlayer;

public class UnityObject {

	private String mGameObject;

	public UnityObject(String gameObject)
	{
		mGameObject = gameObject;
	}
	
	public void Call(String method,String arg)
	{
		UnityPlayer.UnitySendMessage(mGameObject,method,arg);
	}

}
