/*
 * A buddy-list action delegate that ignores the selection and asks the location view to open its
 * submit-location window.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListDelegate;

import org.eclipse.jface.viewers.ISelection;

public class CreateSubmitLocationWindow implements BuddyListDelegate {

   @Override
   public void run(ISelection selection) {
      LocationPlugin.getDefault().getLocationView().createSubmitLocationWindow();

   }

}
