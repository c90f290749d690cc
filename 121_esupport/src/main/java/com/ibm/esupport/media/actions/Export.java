package com.ibm.esupport.media.actions;

import com.ibm.esupport.internal.media.ui.MediaUILogger;
import com.ibm.esupport.internal.media.ui.nls.Messages;
import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.playlist.PlaylistToByteConverter;
import com.ibm.esupport.media.ui.MediaUIPlugin;
import com.ibm.esupport.media.ui.view.PlaylistEditor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 *
 * This class contains the functionality for the Export action
 *
 *-----------------------------------------------------------------------------------------------------------------<P>
 */
public class Export extends Action implements IWorkbenchWindowActionDelegate {

  /**
   * Set by init when this runs as a workbench window delegate.
   */
  IWorkbenchWindow window = null;
  /**
   * Read once when the class loads and shared by all instances.
   */
  private static String label = UIStrings.EXPORT;
  /**
   * Looked up once at class load through the plugin singleton. The plugin must be started before
   * Export is first referenced.
   */
  private static Image image = MediaUIPlugin.getDefault().getImage("EXPORT");
  /**
   * Shown by JFace while the action is disabled, which is its starting state.
   */
  private static Image disabledimage = MediaUIPlugin.getDefault().getImage("EXPORT_DISABLED");

  
/*****************************************************************************
  NAME: Export

  DESCRIPTION: Initializes the export action in the MediaView, disabled.
  
  INPUT  PARMS: None
  OUTPUT PARMS: None
 *****************************************************************************/  
  public Export() {
    // Wraps the shared image so the same Image backs every instance.
    super(label, ImageDescriptor.createFromImage(image));
    setDisabledImageDescriptor(ImageDescriptor.createFromImage(disabledimage));
    // Starts disabled. Nothing in this class enables it, so whoever shows it must call
    // setEnabled(true).
    setEnabled(false);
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
    // The open playlist goes to a file the user picks, in the form the player saves (.pls).
    FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
    dialog.setText(label);
    dialog.setFilterExtensions(new String[] {"*.pls"});
    dialog.setFileName(PlaylistEditor.getPlaylistName() + ".pls");
    dialog.setOverwrite(true);
    String filePath = dialog.open();
    if (filePath == null) {
      return;
    }
    if (!filePath.toLowerCase().endsWith(".pls")) {
      filePath = filePath + ".pls";
    }
    try {
      Files.write(Paths.get(filePath), PlaylistToByteConverter.playlistToByte((List) PlaylistEditor.getTableViewer().getInput()));
    } catch (IOException exc) {
      MediaUILogger.logger.logp(Level.WARNING, Export.class.getName(), "run", Messages.bind(Messages.FILE_WRITE_FAIL, filePath), exc);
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
