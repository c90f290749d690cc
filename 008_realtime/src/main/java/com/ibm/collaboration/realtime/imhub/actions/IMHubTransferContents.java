package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.viewers.IStructuredSelection;

/*  internal object for setting and retrieving with JFace clipboard APIs */
public class IMHubTransferContents {
  protected IStructuredSelection selection;
  protected int copyType;

  /**
   * copyType is one of the IMHubTransfer COPYTYPE constants; javaToNative writes it first, ahead
   * of the selection's nodes.
   */
  public IMHubTransferContents(int copyType, IStructuredSelection selection) {
    this.copyType = copyType;
    this.selection = selection;
  }
}
