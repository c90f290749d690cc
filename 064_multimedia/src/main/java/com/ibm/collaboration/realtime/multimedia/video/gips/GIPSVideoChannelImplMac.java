package com.ibm.collaboration.realtime.multimedia.video.gips;

import org.eclipse.swt.widgets.Canvas;

public class GIPSVideoChannelImplMac extends GIPSVideoChannelImpl
{
	public void addRemoteRenderer(Canvas ctrl, int level, float left, float top, float width, float height) throws GIPSVideoException
	{
		gipsVideo.checkAndInitThread();
		
		// GIPS Mac OSX specific code needs to be told which control to render into.
		int hControl = 0; 
		// A null canvas sends handle 0 to the native renderer instead of failing here.
		if (ctrl != null)
		{
			hControl = MACOSUtil.getControlHandle(ctrl);
		}
		evalResult(GIPSVideoChannelNative.GIPSVideo_AddRemoteRenderer(getChannel(), hControl, level, left, top, width, height));
	}
}
