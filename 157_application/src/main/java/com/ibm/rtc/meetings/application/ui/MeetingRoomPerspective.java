/*
 * Lays out the meeting-room perspective with the editor area hidden. The participants and
 * projector views are placed beside the editor area, and the video, library and messages views are
 * stacked around participants.
 */
package com.ibm.rtc.meetings.application.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class MeetingRoomPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(false);
		
		// A ratio is the share kept by the left or top part when the reference area is split. Any
		// call that names participants or library as its reference must come after the call that
		// adds that view.
		layout.addStandaloneView("com.ibm.rtc.spaces.participants.view", 
				true, 
				IPageLayout.LEFT, 
				0.23500f, 
				editorArea);
		
		layout.addStandaloneView("com.ibm.projector.views.ProjectorView", 
							false, 
							IPageLayout.LEFT, 
							1.0f, 
							editorArea);
		
	
		layout.addStandaloneView("com.ibm.rtc.spaces.video.view", 
				true, 
				IPageLayout.TOP, 
				0.2f, 
				"com.ibm.rtc.spaces.participants.view");
		// Only the video view is made non-closeable.
		layout.getViewLayout("com.ibm.rtc.spaces.video.view").setCloseable(false);
		
		layout.addStandaloneView("com.ibm.rtc.meetings.library.ui.libraryview", 
				true, 
				IPageLayout.BOTTOM, 
				0.33000f, 
				"com.ibm.rtc.spaces.participants.view");

		layout.addStandaloneView("com.ibm.rtc.spaces.messages.view", 
				true, 
				IPageLayout.BOTTOM, 
				0.50000f, 
				"com.ibm.rtc.meetings.library.ui.libraryview");
		
	}

}
