/*
 * Keeps the session's actions in a registry keyed by id so other code can look an action up by id.
 * On stop it disposes every registered action and drops the registry.
 */
package com.ibm.rtc.meetings.core.actions;

import com.ibm.rtc.meetings.core.AbstractController;
import com.ibm.rtc.meetings.core.Session;

import java.util.HashMap;
import java.util.Map;

public class ActionController extends AbstractController {

	public static final String ACTION_CONTROLLER_ID = "ActionController";

	/**
	 * Registering under an id already present replaces the earlier action. stop() sets this to
	 * null, so after stopping getActionById returns null.
	 */
	private Map<String, IBenderAction> actionsById = new HashMap<String, IBenderAction>(
			10);

	/**
	 * Default Constructor - Create the controller using the .ACTION_CONTROLLER_ID.
	 */
	public ActionController() {
		super(ACTION_CONTROLLER_ID);
	}

	public void registerAction(String actionId, IBenderAction action) {
		actionsById.put(actionId, action);
	}

	public IBenderAction getActionById(String actionId) {
		if (actionsById == null) {
			return null;
		}
		return actionsById.get(actionId);
	}

	@Override
	public void init(Session session) {
		super.init(session);
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void stop() {
		super.stop();

		// Dispose runs before clear, because after clear the actions can no longer be reached.
		for (IBenderAction action : actionsById.values()) {
			action.dispose();
		}
		actionsById.clear();
		actionsById = null;
	}

}
