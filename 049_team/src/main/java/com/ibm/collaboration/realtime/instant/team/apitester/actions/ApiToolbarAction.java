/*
 * Buddy-list toolbar action that opens the API client window by creating a new ApiActionApp and
 * running its GUI.
 */
package com.ibm.collaboration.realtime.instant.team.apitester.actions;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;

public class ApiToolbarAction extends BuddyListAction {

	  public void run() {
	    ApiActionApp instantTeamSessions = new ApiActionApp();
	    instantTeamSessions.initGUI();
	  }
	  
}
