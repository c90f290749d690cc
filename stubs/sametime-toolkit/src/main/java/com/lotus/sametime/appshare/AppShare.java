// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.appshare;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.appshare.event.AppShareAdapter;
import com.lotus.sametime.appshare.viewer.event.STAppShareViewerListener;

/** The appshare component: its listeners and its viewer controller. */
public class AppShare {

	private final List<AppShareAdapter> listeners = new CopyOnWriteArrayList<AppShareAdapter>();
	private final ViewerController viewerController = new ViewerController();

	public void addAppShareListener(AppShareAdapter listener) {
		listeners.add(listener);
	}

	public void removeAppShareListener(AppShareAdapter listener) {
		listeners.remove(listener);
	}

	public ViewerController getViewerController() {
		return viewerController;
	}

	/** Keeps the listeners of the viewer's events. */
	public static class ViewerController {

		private final List<STAppShareViewerListener> listeners = new CopyOnWriteArrayList<STAppShareViewerListener>();

		public void addAppShareListener(STAppShareViewerListener listener) {
			listeners.add(listener);
		}

		public void removeAppShareListener(STAppShareViewerListener listener) {
			listeners.remove(listener);
		}
	}
}
