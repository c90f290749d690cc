/*
 * Workbench window action that saves the current playlist through PlaylistEditor's static methods,
 * with separate enabled and disabled icons loaded once from the plugin's image registry when the
 * class loads.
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

public class Save 
	extends Action
	implements IWorkbenchWindowActionDelegate 
{
	public Save()
	{
		super(label, ImageDescriptor.createFromImage(image));
		// JFace shows this icon in place of the normal one while the action is disabled.
		this.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disabledimage));
	}
	
	IWorkbenchWindow window = null;
	public static String label = UIStrings.SAVE;
	public static Image image = MediaUIPlugin.getDefault().getImage("SAVE");
	public static Image disabledimage = MediaUIPlugin.getDefault().getImage("SAVE_DISABLED");
	
	public void dispose() {}
	
	public void init(IWorkbenchWindow window) 
	{
		this.window = window;	
	}
	
	public void run(IAction action)	{run();}
	
	public void run()
	{
		// Save focus is set first, so savePlaylist runs only after the editor has been told to
		// take it.
		PlaylistEditor.setSaveFocus();
    	PlaylistEditor.savePlaylist();
	}
	
	public void selectionChanged(IAction action, ISelection selection) {}
}
