package com.ibm.esupport.media.actions;

import com.ibm.esupport.internal.media.ui.MediaUILogger;
import com.ibm.esupport.internal.media.ui.nls.Messages;
import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.playlist.PlaylistToByteConverter;
import com.ibm.esupport.media.playlist.PlaylistUtils;
import com.ibm.esupport.media.ui.MediaUIPlugin;
import com.ibm.esupport.media.ui.view.PlaylistEditor;

import java.io.File;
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
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 *
 * This class contains the functionality for the Import action
 *
 *-----------------------------------------------------------------------------------------------------------------<P>
 */
public class Import extends Action implements IWorkbenchWindowActionDelegate {

  /**
   * Set by init when this runs as a workbench window delegate.
   */
  IWorkbenchWindow window = null;
  /**
   * Read once when the class loads and shared by all instances.
   */
  private static String label = UIStrings.IMPORT;
  /**
   * Looked up once at class load through the plugin singleton. The plugin must be started before
   * Import is first referenced.
   */
  private static Image image = MediaUIPlugin.getDefault().getImage("IMPORT");
  /**
   * Shown by JFace while the action is disabled, which is its starting state.
   */
  private static Image disabledimage = MediaUIPlugin.getDefault().getImage("IMPORT_DISABLED");
  
/*****************************************************************************
  NAME: Import

  DESCRIPTION: Initializes the import action in the MediaView, disabled.
  
  INPUT  PARMS: None
  OUTPUT PARMS: None
 *****************************************************************************/  
  public Import() {
    // Wraps the shared image so the same Image backs every instance.
    super(label, ImageDescriptor.createFromImage(image));
    setDisabledImageDescriptor(ImageDescriptor.createFromImage(disabledimage));
    // Starts disabled; nothing in this class enables it.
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

  public void init(IWorkbenchWindow window) {
    // Disabled again here, so a window delegate ends up disabled after init even if it was enabled
    // before.
    setEnabled(false);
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
    // A playlist file (.pls, as the player saves it) becomes the open playlist under the file's
    // name, kept in the playlist folder where Open Playlist finds it.
    FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
    dialog.setText(label);
    dialog.setFilterExtensions(new String[] {"*.pls"});
    String filePath = dialog.open();
    if (filePath == null) {
      return;
    }
    byte[] bytes;
    try {
      bytes = Files.readAllBytes(Paths.get(filePath));
    } catch (IOException exc) {
      MediaUILogger.logger.logp(Level.WARNING, Import.class.getName(), "run", Messages.bind(Messages.FILE_READ_FAIL, filePath), exc);
      return;
    }
    String name = new File(filePath).getName();
    if (name.toLowerCase().endsWith(".pls")) {
      name = name.substring(0, name.length() - 4);
    }
    if (PlaylistUtils.playlistExists(name)) {
      MessageBox existsDialog = new MessageBox(Display.getDefault().getActiveShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
      existsDialog.setMessage(UIStrings.bind(UIStrings.EXISTS, name));
      if (existsDialog.open() == SWT.NO) {
        return;
      }
    }
    List items = PlaylistToByteConverter.byteToPlaylist(bytes);
    PlaylistUtils.save(name, items);
    PlaylistEditor.setPlaylistContext(name);
    PlaylistEditor.changePlaylist(items);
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
