/*
 * Mirrors com.fenrono.app.android.GCMTools except for its sender ID constant; registration IDs
 * still go to NotifyWSHelper and its boolean result is returned.
 */
package com.fenrono.app.android.unit;

import android.content.Context;

import com.fenrono.app.android.webservice.NotifyWSHelper;

import gcmhelper.GCMHelper;

public class GCMTools extends GCMHelper
{
	private final String SENDER_ID="YOUR_GCM_SENDER_ID_UNIT";
	public GCMTools(Context Context)
	{
		super(Context);
	}
	
	@Override
	public boolean sendRegistrationIdToBackend(String RegID)
	{
		NotifyWSHelper oNotifyWSHelper=new NotifyWSHelper(mContext);
		return oNotifyWSHelper.RegAndroidDTToDataBase(RegID);
	}
	
	/**
	 * Returns this package's constant, not the value held by com.fenrono.app.android.GCMTools.
	 */
	public String getSenderID()
	{
		return SENDER_ID;
	}
}
