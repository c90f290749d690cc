package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.ui.ImageMgr;

import org.eclipse.swt.graphics.Image;

/**
 * Private groups use the shared group image and report the type "private".
 */
public class PrivateGroupImpl extends BaseNestableGroup implements PrivateGroup
{
	protected PrivateGroupImpl(String name)
	{
		super(name);
	}

	public Image getImage()
	{
		return ImageMgr.getInstance().getGroupImage();
	}

	public String getType()
	{
		return "private";
	}
}
