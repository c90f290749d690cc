package com.ibm.collaboration.realtime.multimedia.video.gips;

import org.eclipse.swt.widgets.Canvas;

public class GIPSVideoGeneralMac extends GIPSVideoGeneral
{
	@Override
    public void addLocalRenderer(Canvas ctrl, int level, float left, float top, float width, float height) throws GIPSVideoException 
    { 
        checkAndInitThread();

        // GIPS Mac OSX specific code needs to be told which control to render into.
        int hControl = 0; 
		// A null canvas passes handle 0 on.
		if (ctrl != null)
		{
			hControl = MACOSUtil.getControlHandle(ctrl);
		}

        // Configure GIPS to do video display with OpenGL
    	GIPSVideoGeneralNative.GIPSVideo_EnableOpenGLRendering(true);
        // The given position arguments are ignored: the local view always spans the whole control,
        // from 0,0 to 1,1.
        evalResult(GIPSVideoGeneralNative.GIPSVideo_AddLocalRenderer(hControl, level, 0.0f /* left */, 0.0f /* top */, 1.0f /* width */, 1.0f /* height */));

    }
    
	@Override
    public void getSnapShot(int width) throws GIPSVideoException 
    {
    }

}
