/*
 * Workbench window action that saves the playlist under a new name by handing control to
 * PlaylistEditor's name editing with both flags off; its private label and icons load once when
 * the class loads.
 */
package com.ibm.esupport.media.actions;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.ui.MediaUIPlugin;
import com.ibm.esupport.media.ui.view.PlaylistEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SaveAs 
	extends Action
	implements IWorkbenchWindowActionDelegate 
{
	public SaveAs()
	{
		super(label, ImageDescriptor.createFromImage(image));
		// The disabled icon replaces the normal one whenever JFace disables this action.
		this.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disabledimage));
	}
	
	IWorkbenchWindow window = null;
	private static String label = UIStrings.SAVEAS;
	private static Image image = MediaUIPlugin.getDefault().getImage("SAVEAS");
	private static Image disabledimage = MediaUIPlugin.getDefault().getImage("SAVEAS_DISABLED");
	
	public void dispose() {}
	
	public void init(IWorkbenchWindow window) 
	{
		this.window = window;	
	}
	
	/**
	 * Delegate entry point from the workbench; the passed action is ignored and the plain run does
	 * the work.
	 */
	public void run(IAction action)	{run();}
	
	public void run()
	{
        PlaylistEditor.editPlaylistName(false, false);
	}
	
	public void selectionChanged(IAction action, ISelection selection) {}
}
