package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.model.BCSListModel;

import org.eclipse.swt.graphics.Image;

/**
 * An entry of a broadcast list model: a community, an application or a recent broadcast.
 */
public interface BCSListable extends Comparable, Cloneable {

	public String getDisplayName();

	public String getDescription();

	public Image getIcon();

	public void setList(BCSListModel list);

	public Object clone();
}
