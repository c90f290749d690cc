/*
 * Background job that keeps the playlist view refreshing while any of its elements is
 * synchronizing. Each pass checks every element, posting a refresh and pausing 250 ms per element,
 * then pauses and refreshes once more. Passes repeat until no element reports synchronizing or the
 * monitor is canceled.
 */
package com.ibm.esupport.media.playlist;

import com.ibm.esupport.media.ui.view.PlaylistEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class PlaylistImageSyncJob extends Job
{
	List elementList = new ArrayList();
	StructuredViewer viewer = null;
	/**
	 * One Runnable is reused for every refresh request.
	 */
	UpdateThread updater = new UpdateThread();

	public PlaylistImageSyncJob(StructuredViewer viewer, PlaylistMediaSource element)
	{
		super("Media Image Synch");
		this.viewer = viewer;
		if (element != null)
		{
			elementList.add(element);
		}
	}
	public PlaylistImageSyncJob(StructuredViewer viewer, List elementList)
	{
		super("Media Image Synch");
		this.viewer = viewer;
		if (elementList != null && elementList.size() != 0)
		{
			this.elementList.addAll(elementList);
		}
	}
	@SuppressWarnings("unchecked")
	protected IStatus run(IProgressMonitor monitor)
	{
		boolean checkAgain = true;
		// Example: three elements with one still synchronizing give a pass of about one second
		// with four refreshes, then another pass; an empty list ends after a single pass.
		while (!monitor.isCanceled() && checkAgain)
		{
			checkAgain = false;
			Iterator checkAgainIt;
			for(checkAgainIt = elementList.iterator(); checkAgainIt.hasNext(); )
			{
				PlaylistMediaSource element = (PlaylistMediaSource) checkAgainIt.next();
				if (element.isSynchronizing())
				{
					checkAgain = true;
				}
                updateViewer();
                try 
                {
                	Thread.sleep(250);
                } 
                catch (InterruptedException e) {}
			}
            try
            {
            	Thread.sleep(250);
            }
            catch (InterruptedException e){}
            updateViewer();
		}
		return Status.OK_STATUS;
	}
    
    private void updateViewer()
    {
        // Widgets may only be touched on the UI thread, so the refresh is queued there with
        // asyncExec, and it is skipped once the display is disposed.
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (!display.isDisposed())
        {
            display.asyncExec(updater);
        }        
    }
    
	private class UpdateThread implements Runnable
    {
        public void run()
        {
            PlaylistEditor.updateViewer();
        }
    }
}
