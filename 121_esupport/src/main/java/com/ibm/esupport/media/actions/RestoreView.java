/*
 * Workbench window action that, whether run directly or through the delegate entry point, tells
 * the shared MediaView instance to minimize its media player window.
 */
package com.ibm.esupport.media.actions;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.ui.MediaUIPlugin;
import com.ibm.esupport.media.ui.view.MediaView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class RestoreView extends Action implements IWorkbenchWindowActionDelegate
{
    public RestoreView()
    {
        // Static fields are set when the class loads, before any constructor runs, so the label
        // text and image are ready here even though they are declared below.
        super(label, ImageDescriptor.createFromImage(image));
    }

    IWorkbenchWindow window = null;
    static String label = UIStrings.RESTORE;
    static Image image = MediaUIPlugin.getDefault().getImage("RESTORE");
    
    public void dispose() {}
    public void init(IWorkbenchWindow window)
    {
        this.window = window;
    }
    public void run(IAction action)
    {
        run();
    }
    public void run()
    {
		MediaView.getInstance().minimizeMediaPlayerWindow();
    }
    public void selectionChanged(IAction action, ISelection selection) {}  
}
