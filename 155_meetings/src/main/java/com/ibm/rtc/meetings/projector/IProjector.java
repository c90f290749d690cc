package com.ibm.rtc.meetings.projector;

import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.viewer.IViewer;

/**
 * This interface represents the object in charge
 * of rendering the current active Content.  The Projector may also 
 * be responsible for performing various other tasks such as sending
 * data to the Viewer handler associated to be drawn by a particular
 * Viewer.
 *
 */
public interface IProjector {

	/**
	 * Sets the current active IViewer.
	 *  
	 * @param viewer IViewer
	 */
	public void setActiveViewer(IViewer viewer);
	
	/**
	 * Gets the current active IViewer.
	 *
	 * @return IViewer current active IViewer
	 */
	public IViewer getActiveViewer();
	
	/**
	 * Gets the current Content being presented by the 
	 * presenter.
	 * 
	 * @return Content current Content being presented 
	 * 				   by the Presenter
	 */
	public Content getCurrentPresentation();
	
	/**
	 * Gets the current presenter.
	 * 
	 * @return String current Presenter
	 */
	public String getPresenter();
	
	/**
	 * Returns the duration of time that the current the 
	 * current Content has been active for.
	 * 
	 * @return long the duration of time the current Content 
	 *              has been active for.
	 */
	public long getDurationContentPresented();
	
	/**
	 * Get the amount of time this current page has been active
	 * for.  In some presentation systems the user can navigate to
	 * different pages in the same file.
	 * 
	 * @return long amount of time this current page has been active
	 * 				for
	 */
	public long getDurationPagePresented();
}
