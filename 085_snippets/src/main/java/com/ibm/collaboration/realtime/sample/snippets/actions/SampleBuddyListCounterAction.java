package com.ibm.collaboration.realtime.sample.snippets.actions;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;

/**
 * Example buddy list action with a delegated run() implementation.
 * 
 * Count the number of Persons selected in the BuddyList viewer.
 *
 */
public class SampleBuddyListCounterAction extends BuddyListAction {

	/**
	 * Inject this action class with a delegated implementation.
	 */
	public SampleBuddyListCounterAction() {
		// SampleBuddyListDelegate handles run and reports the selection size.
		super(new SampleBuddyListDelegate());
	}
}
