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

/**
 *
 * This class contains the functionality for the Minimize Player Window action
 *
 *-----------------------------------------------------------------------------------------------------------------<P>
 */
public class MinimizePlayerWindow extends Action implements IWorkbenchWindowActionDelegate {

  /**
   * Set by init when this runs as a workbench window delegate.
   */
  IWorkbenchWindow window = null;
  /**
   * Same label as MinimizeEditorWindow.
   */
  private static String label = UIStrings.MINIMIZE;
  /**
   * Same image key as MinimizeEditorWindow. It is looked up once at class load, so the plugin must
   * be started first.
   */
  private static Image image = MediaUIPlugin.getDefault().getImage("MIN");
  
  /**
   * Per instance, unlike the static maximize flags. run never changes it; only setMinimized does.
   */
  private boolean minimized=false;
  
/*****************************************************************************
  NAME: MinimizePlayerWindow

  DESCRIPTION: Initializes the minimize player window action in the MediaView.
  
  INPUT  PARMS: None
  OUTPUT PARMS: None
 *****************************************************************************/  
  public MinimizePlayerWindow() {
    // Wraps the shared image so the same Image backs every instance.
    super(label, ImageDescriptor.createFromImage(image));
  }

/*****************************************************************************
  NAME: dispose

  DESCRIPTION: Responsible for disposing of any resources defined in this class.
  
  INPUT  PARMS: None
  OUTPUT PARMS: None
 *****************************************************************************/    
  public void dispose() {
    
  }

  /**
   * The workbench calls this before run(IAction).
   */
  public void init(IWorkbenchWindow window) {
    this.window = window;
  }


/*****************************************************************************
  NAME: run

  DESCRIPTION: Called from when the toolbar or menu button is clicked.
  
  INPUT  PARMS: None
  OUTPUT PARMS: None
 *****************************************************************************/    
  @Override
  public void run() {
      // Minimizes on every run; there is no toggle and the flag is not updated.
      MediaView.getInstance().minimizeMediaPlayerWindow();
  }


/*****************************************************************************
  NAME: run

  DESCRIPTION: Called by the MediaSource editor action bar when this action is
               clicked.  Responsible for executing the run() function.
  
  INPUT  PARMS: IAction action - will always equal instance of this action.
  OUTPUT PARMS: None
 *****************************************************************************/  
  public void run(IAction action) {   
    // Both entry points end in the same run().
    run();    
  }

/*****************************************************************************
  NAME: selectionChanged

  DESCRIPTION: Inherited function not used in this implementation.
  
  INPUT  PARMS: None
  OUTPUT PARMS: None
 *****************************************************************************/  
  public void selectionChanged(IAction action, ISelection selection) {

  }

  /**
   * Reports only what setMinimized last stored, not the view's actual state.
   */
  public boolean isMinimized() {
    return minimized;
  }

  /**
   * Records state without touching the view.
   */
  public void setMinimized(boolean minimized) {
    this.minimized = minimized;
  }

 
}
