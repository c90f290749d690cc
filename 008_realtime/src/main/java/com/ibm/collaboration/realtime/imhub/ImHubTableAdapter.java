/*
 * Keeps each group's expanded flag in step with tree expand and collapse events, and saves the
 * buddy list after each change, through one shared instance.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ImHubTableAdapter implements Listener
{
  private static ImHubTableAdapter adapter = new ImHubTableAdapter();
  private ImHubTableAdapter()
  {

  }

  static ImHubTableAdapter getInstance()
  {
    return adapter;
  }


  public void handleEvent(Event event)
  {
    Object data = event.data;
    // Only GroupNode data is handled. Other items and other event types are ignored, and the list
    // is saved only when a group's flag was set.
    if(SWT.Expand == event.type) {
      //expand
      if(data instanceof GroupNode) {
        ((GroupNode)data).setExpanded(true);
        BuddyListMgr.getInstance().saveBuddyList(false);
      }
    }
    else if(SWT.Collapse == event.type) {
      //collapse
      if(data instanceof GroupNode) {
        ((GroupNode)data).setExpanded(false);
        BuddyListMgr.getInstance().saveBuddyList(false);
      }
    }
  }


}
