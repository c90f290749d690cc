/*
 * Process-wide map from tool ID to the adapter launched for it, plus one editor user ID, with both
 * guarded by the map's lock.
 */
package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.IToolAdapter;

import java.util.HashMap;

public class RunningToolsRegistry {
	private static HashMap runningTools = new HashMap();
	private static String editorUser = null;

	public static boolean isAToolRunning(String toolID) {
		synchronized (runningTools) {
			return runningTools.containsKey(toolID);
		}
	}
	public static IToolAdapter getAToolRunning(String toolID) {
		synchronized (runningTools) {
			return (IToolAdapter)runningTools.get(toolID);
		}
	}
	/**
	 * A second add under the same ID replaces the earlier adapter.
	 */
	public static void addATool(String toolID, IToolAdapter adapter) {
		synchronized (runningTools) {
			runningTools.put(toolID, adapter);
		}
	}

	public static String getEditorUser() {
		synchronized (runningTools) {
			return editorUser;
		}
	}
	public static void setEditorUser(String string) {
		synchronized (runningTools) {
			editorUser = string;
		}
	}

	/**
	 * Removing a tool also clears the editor user when it holds that same ID.
	 */
	public static void removeATool(String toolID) {
		synchronized (runningTools) {
			runningTools.remove(toolID);
			if (editorUser!=null && editorUser.equals(toolID))
				editorUser = null;
		}
	}
}
