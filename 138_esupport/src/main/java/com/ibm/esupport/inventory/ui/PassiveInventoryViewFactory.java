/*
 * Opens a PassiveInventoryView for a local artifact's file and uses the context as the artifact
 * directory. After disable() has been called, getViewer returns null for every later request.
 */
package com.ibm.esupport.inventory.ui;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.IArtifactDirectory;
import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.viewer.IViewer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/** Viewer that shows a local inventory file in a PassiveInventoryView dialog. */
public class PassiveInventoryViewFactory implements IViewer
{
  public PassiveInventoryViewFactory() { }
  
  /**
   * volatile makes a disable() call visible to threads that call getViewer later.
   */
  private static volatile boolean disabled = false;
  public static void disable() { disabled = true; }

  public Dialog getViewer(Shell parentShell, IArtifact artifact, Object context)
  {
    if (disabled)
      return null;
    // The context must be an IArtifactDirectory and the artifact an ILocalArtifact, or the casts
    // throw ClassCastException.
    return new PassiveInventoryView(parentShell, (IArtifactDirectory)context, ((ILocalArtifact)artifact).getLocalFile());
  }

  public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException
  {  }

  public Object create() throws CoreException
  { return new PassiveInventoryViewFactory(); }

}
