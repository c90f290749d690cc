package com.ibm.esupport.media.actions;

import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.ui.MediaUIPlugin;
import com.ibm.esupport.media.ui.view.MediaSourceComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 *
 * This class contains the functionality for the Media Source Collapse action
 *
 *-----------------------------------------------------------------------------------------------------------------<P>
 */
public class Collapse extends Action implements IWorkbenchWindowActionDelegate {

  /**
   * Set by init when this runs as a workbench window delegate.
   */
  IWorkbenchWindow window = null;
  /**
   * Read once when the class loads and shared by all instances.
   */
  private static String label = UIStrings.COLLAPSE;
  /**
   * Looked up once at class load through the plugin singleton. The plugin must be started before
   * Collapse is first referenced.
   */
  private static Image image = MediaUIPlugin.getDefault().getImage("COLLAPSE");
  /**
   * Shown by JFace whenever the action is disabled.
   */
  private static Image disabledimage = MediaUIPlugin.getDefault().getImage("COLLAPSE_DISABLED");

  
/*****************************************************************************
  NAME: Collapse

  DESCRIPTION: Initializes the collapse action in the MediaView.
  
  INPUT  PARMS: None
  OUTPUT PARMS: None
 *****************************************************************************/  
  public Collapse() {
    // Wraps the shared image so the same Image backs every instance.
    super(label, ImageDescriptor.createFromImage(image));
    // Without this, JFace derives a greyed image from the enabled one.
    setDisabledImageDescriptor(ImageDescriptor.createFromImage(disabledimage));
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
    // Static call; it does not take the window passed to init.
    MediaSourceComposite.collapseAll();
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

}
