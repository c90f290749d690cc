/*
 * Gathers the enabled features installed on one selected agent and pre-checks the same features
 * under every other agent in the checked tree. run fills selectedFeaturesMap from a remote query,
 * then uses syncExec to expand the tree, check matching items through find and restore the
 * expansion. setBusyIndicator must be called before run, which ends by marking the indicator done;
 * callers then read the map through getSelectedFeaturesMap.
 */
package com.ibm.esupport.remoteinstall.ui.cas.rollback;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.cas.CASUMVersionIdentifier;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;
import com.ibm.esupport.remoteinstall.ui.cas.RIContainerCheckedTreeViewer;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class RollbackWork implements Runnable {
	/** Our known set of Agents */
	private final TreeSet<CASAgent> agentList;

	/** The main tree viewer */
	private final RIContainerCheckedTreeViewer treeViewer;

	/** Our busy cursor */
	private BusyIndicatorWorker busyIndicator;

	/** Selected Features Set */
	private final TreeMap<String, TreeSet<CASUMVersionIdentifier>> selectedFeaturesMap = new TreeMap<String, TreeSet<CASUMVersionIdentifier>>();

	/** The current selected Agent */
	private final CASAgent firstElement;

	/** Constants needed for logging */
	private static final String className = "com.ibm.esupport.remoteinstall.ui.cas.uninstall.UninstallWork";
	private static final Logger logger = Logger.getLogger(className);

	public RollbackWork(final CASAgent firstElement,
			final RIContainerCheckedTreeViewer treeViewer,
			final TreeSet<CASAgent> agentList) {

		this.agentList = agentList;
		this.firstElement = firstElement;
		this.treeViewer = treeViewer;
	}

	/**
	 * Set our busy indicator
	 */
	public void setBusyIndicator(final BusyIndicatorWorker busyIndicator) {
		this.busyIndicator = busyIndicator;
	}

	public void run() {
		final String agentLabel = firstElement.getAgent().getAgentLabel();

		final InstallToCAS isaInstall = firstElement.getIsaInstall();

		try {
			// Queries the feature service at the selected agent's host and port; if either caught
			// exception is thrown it is logged, the map stays empty and the tree pass below checks
			// nothing.
			final ArrayList rifl = isaInstall
					.getRemoteInstalledFeaturesList(isaInstall.getFeatureService(
							isaInstall.getHostIPAddress(),
							isaInstall.getPort()));

			final TreeSet<CASUMVersionIdentifier> rifs = new TreeSet<CASUMVersionIdentifier>();

			// Only display enabled features
			int i = rifl.size();
			// Counts down to 0; the order is irrelevant because the TreeSet sorts its own entries.
			// Disabled entries are dropped.
			while (--i >= 0) {
				if (((CASUMVersionIdentifier) rifl.get(i)).isEnabled()) {
					rifs.add((CASUMVersionIdentifier) rifl.get(i));
				}
			}

			// Copy the enabled features to every other agent

			for (final CASAgent foundAgent : agentList) {
				if (foundAgent.getAgent().getAgentLabel().equals(agentLabel))
					continue;

				// Every other agent label maps to one shared TreeSet instance: with agents A, B
				// and C and A selected, B and C both point at A's enabled set.
				selectedFeaturesMap.put(foundAgent.getAgent().getAgentLabel(),
						rifs);
			}
		} catch (final RepositoryException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "RepositoryException", e);
			}
		} catch (final CommunicationException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "CommunicationException", e);
			}
		}

		final Display display = Display.getDefault();
		// syncExec blocks until the tree work finishes on the display thread, so the busy
		// indicator is marked done only afterwards.
		display.syncExec(new Runnable() {

			public void run() {
				// Store off our expanded tree
				final TreePath[] expandedTreePaths = treeViewer
						.getExpandedTreePaths();

				// Expand all the nodes so we can find all the items
				treeViewer.expandAll();

				try {
					final Tree tree = treeViewer.getTree();

					final int count = tree.getItemCount();
					// Visits only top-level items, each expected to hold a CASAgent; other data
					// raises ClassCastException, which is caught per item so the loop moves on.
					for (int i = 0; i < count; i++) {
						try {
							final TreeItem treeItem = tree.getItem(i);

							// Get the Effective Agent from the TreeItem
							CASAgent treeAgent = (CASAgent) treeItem.getData();

							final TreeSet<CASUMVersionIdentifier> rifs = selectedFeaturesMap
									.get(treeAgent.getAgent().getAgentLabel());

							// Agents without an entry, including the selected one, stay unchecked.
							if (rifs == null)
								continue;

							for (final UMVersionIdentifier umviNode : rifs) {
								if (umviNode != null) {
									find(treeItem, umviNode.getId(), true);
								}
							}
						} catch (final ClassCastException e) {
							if (RollbackWork.logger.isLoggable(Level.FINEST)) {
								RollbackWork.logger.log(Level.SEVERE,
										"Exception", e);
							}
						}
					}
				} catch (final ClassCastException e) {
					if (RollbackWork.logger.isLoggable(Level.FINEST)) {
						RollbackWork.logger.log(Level.SEVERE, "Exception", e);
					}
				} finally {
					// Collapse it back to what it looked like
					treeViewer.setExpandedTreePaths(expandedTreePaths);
				}
			}
		});

		// wake lets a display thread blocked in sleep notice that the work is done.
		busyIndicator.setDone(true);
		display.wake();
	}

	/**
	 * Return our Selected Features Set
	 */
	public TreeMap<String, TreeSet<CASUMVersionIdentifier>> getSelectedFeaturesMap() {
		return selectedFeaturesMap;
	}

	/**
	 * Depth-first search for the first item whose text equals findString; on a match that item and
	 * its direct children, not deeper ones, are set to newChecked and true is returned. A
	 * collapsed non-matching item ends its branch with false, so run expands the whole tree first.
	 */
	public boolean find(final TreeItem item, final String findString,
			final boolean newChecked) {
		if (item.getText().equals(findString)) {
			treeViewer.setChecked(item.getData(), newChecked);
			final TreeItem[] items = item.getItems();
			int i = item.getItemCount();
			while (--i >= 0) {
				treeViewer.setChecked(items[i].getData(), newChecked);
			}
			return true;
		}
		if (item.getExpanded() == false) {
			return false;
		}
		final int count = item.getItemCount();
		for (int i = 0; i < count; i++) {
			if (find(item.getItem(i), findString, newChecked)) {
				return true;
			}
		}
		return false;
	}
}
