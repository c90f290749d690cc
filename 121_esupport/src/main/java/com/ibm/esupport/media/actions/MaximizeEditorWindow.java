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
 * This class contains the functionality for the Maximize Editor Window action
 *
 *-----------------------------------------------------------------------------------------------------------------<P>
 */
public class MaximizeEditorWindow extends Action implements IWorkbenchWindowActionDelegate {

  /**
   * Set by init when this runs as a workbench window delegate.
   */
  IWorkbenchWindow window = null;
  /**
   * Same label as MaximizePlayerWindow.
   */
  private static String label = UIStrings.MAXIMIZE;
  /**
   * Looked up once at class load through the plugin singleton, so the plugin must be started
   * first.
   */
  private static Image image = MediaUIPlugin.getDefault().getImage("MAXIMIZE");
  
  /**
   * Static, so every instance sees and flips the same state. It is separate from
   * MaximizePlayerWindow's flag. setMaximized lets other code bring it back in line with the view.
   */
  private static boolean maximized=false;
  
/*****************************************************************************
  NAME: MaximizeEditorWindow

  DESCRIPTION: Initializes the maximize editor window action in the MediaView.
  
  INPUT  PARMS: None
  OUTPUT PARMS: None
 *****************************************************************************/  
  public MaximizeEditorWindow() {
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
    
    
    // Toggles on each run: the first run maximizes the editor window and the next restores the
    // view.
    if (maximized){
      // restore the view
      MediaView.getInstance().restoreView();
      // Updated only after the view call, so if that call throws, the flag keeps its old state.
      maximized=false; 
    } else {
      MediaView.getInstance().maximizeEditorWindow();
      // Updated only after the view call, so if that call throws, the flag stays false.
      maximized=true;
    }  
  }


/*****************************************************************************
  NAME: run

  DESCRIPTION: Called by the MediaSource editor action bar when this action is
               clicked.  Responsible for executing the run() function.
  
  INPUT  PARMS: IAction action - will always equal instance of this action.
  OUTPUT PARMS: None
 *****************************************************************************/  
  public void run(IAction action) {   
    // Both entry points share the one toggle.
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
   * Instance method, but it reads the state shared by all instances.
   */
  public boolean isMaximized() {
    return maximized;
  }

  /**
   * Changes the state seen by every instance without touching the view.
   */
  public static void setMaximized(boolean maximized) {
    MaximizeEditorWindow.maximized = maximized;
  }

}
