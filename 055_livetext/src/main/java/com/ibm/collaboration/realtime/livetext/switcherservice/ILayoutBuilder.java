package com.ibm.collaboration.realtime.livetext.switcherservice;

import org.eclipse.ui.IPageLayout;

/**
 * Interface for building a perspective's layout
 */
public interface ILayoutBuilder {
	
	/**
	 * Build layout for perspective
	 * 
	 * @param pageLayout
	 */
	public void buildLayout(IPageLayout pageLayout);
}
