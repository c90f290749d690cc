/*
 * Works out which add-ons of the clicked agent should be checked on every other agent, then checks
 * them in the tree. run first reads the installed add-on list of firstElement, then starts one
 * InstalWork thread per agent. Each thread reads its agent's own installed add-ons and records,
 * under that agent's label in selectedFeaturesMap, the clicked agent's add-ons that are missing
 * there or, in update mode, newer. After joining all threads, run checks the recorded add-ons in
 * the tree on the display thread and signals the busy indicator. setBusyIndicator must be called
 * before run, because every exit path of run uses it.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;
import com.ibm.esupport.remoteinstall.cas.CASUMVersionIdentifier;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class Work implements Runnable {
	
	/**
	 * False means install mode, which records add-ons an agent lacks; true means update mode,
	 * which records add-ons newer than the agent's installed version.
	 */
	private boolean update = false;
	private final TreeSet<CASAgent> agentList;
	
	/**
	 * Per-agent job run on its own thread. It skips the clicked agent, identified by label, and
	 * returns without recording anything if that agent's feature list cannot be read.
	 */
	private final class InstalWork implements Runnable {
	    private final ArrayList<CASUMVersionIdentifier> selectedAgentAddonList;
	    private final String nodeNameClicked;
	    private final CASAgent agent;

        private InstalWork(
                ArrayList<CASUMVersionIdentifier> selectedAgentAddonList,
                String nodeNameClicked, CASAgent agent) {
            this.selectedAgentAddonList = selectedAgentAddonList;
            this.nodeNameClicked = nodeNameClicked;
            this.agent = agent;
        }

        @SuppressWarnings("unchecked")
        public void run() {
	     // Get list of installed add ons
            Map<String, UMVersionIdentifier> installedAddonsMap = new TreeMap<String, UMVersionIdentifier>();
            ArrayList<CASUMVersionIdentifier> agentAddonList = null;
            if (!agent.getAgent().getAgentLabel().equals(nodeNameClicked)) {
                InstallToCAS isaInstall = agent.getIsaInstall();
                try {
                    agentAddonList = isaInstall
                            .getRemoteInstalledFeaturesList(isaInstall.getFeatureService(isaInstall
                                    .getHostIPAddress(), isaInstall.getPort()));
                } catch (RepositoryException e) {
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.log(Level.SEVERE, "RepositoryException", e); //$NON-NLS-1$
                    }
                    return;
                } catch (CommunicationException e) {
                    if (logger.isLoggable(Level.SEVERE)) {
                        logger.log(Level.SEVERE, "CommunicationException", e); //$NON-NLS-1$
                    }
                    return;
                }
                //find the highest version of UMVersionIdentifier for each feature
                int idx = agentAddonList.size(); 
                while (--idx >= 0) {
                    UMVersionIdentifier agentAnAddon = agentAddonList.get(idx);                              
                    String id = agentAnAddon.getId();
                    UMVersionIdentifier mapAnAddon = installedAddonsMap.get(id);
                    if (mapAnAddon == null) {
                        installedAddonsMap.put(id, agentAnAddon);
                    } else {
                        if (agentAnAddon.isGreaterThan(mapAnAddon)) {
                            installedAddonsMap.put(id, agentAnAddon);
                        }                            
                    }
                }          
                
                idx = selectedAgentAddonList.size(); 
                while (--idx >= 0) {
                    UMVersionIdentifier selectedAnAddon = selectedAgentAddonList.get(idx);                             
                    UMVersionIdentifier mapAnAddon = installedAddonsMap.get(selectedAnAddon.getId());
                    // In install mode, an add-on the agent has no version of at all is recorded.
                    if (mapAnAddon == null && !update) {                           
                        // the map is shared by all worker threads
                        synchronized (selectedFeaturesMap) {
                            TreeSet<UMVersionIdentifier> set = selectedFeaturesMap.get(agent.getAgent().getAgentLabel());
                            if (set == null) {
                                // The set is ordered by the comparator, so entries the comparator
                                // reports as equal are stored only once.
                                set = new TreeSet<UMVersionIdentifier>(new UMVersionIdComparator());
                                selectedFeaturesMap.put(agent.getAgent().getAgentLabel(), set);
                            }
                            set.add(selectedAnAddon);
                        }
                    } else {
                        // check for an update of an installed add on
                        if (update && selectedAnAddon.isGreaterThan(mapAnAddon)) {
                            // Same insertion under the same lock as the install branch.
                            synchronized (selectedFeaturesMap) {
                                TreeSet<UMVersionIdentifier> set = selectedFeaturesMap.get(agent.getAgent().getAgentLabel());
                                if (set == null) {
                                    set = new TreeSet<UMVersionIdentifier>(new UMVersionIdComparator());
                                    selectedFeaturesMap.put(agent.getAgent().getAgentLabel(), set);
                                }
                                set.add(selectedAnAddon);
                            }
                        }
                    }
                }
            }
        }
	}

    private final CASAgent firstElement;
	private BusyIndicatorWorker busyIndicator;
	
	private final RIContainerCheckedTreeViewer treeViewer;
	/**
	 * Written by the InstalWork threads under its own lock, and read on the display thread only
	 * after all of them are joined.
	 */
	private final TreeMap<String, TreeSet<UMVersionIdentifier>> selectedFeaturesMap = new TreeMap<String, TreeSet<UMVersionIdentifier>>();//key agent label
	
	private static final String className = "com.ibm.esupport.remoteinstall.ui.cas.Work";//$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(className);

	public Work(boolean update, CASAgent firstElement, RIContainerCheckedTreeViewer tree, TreeSet<CASAgent> agentList) {
		this.agentList = agentList;
		this.firstElement = firstElement;
		this.treeViewer = tree;
		this.update = update;
	}
	
	
	@SuppressWarnings("unchecked")
	public void run() {		
		// The clicked agent's installed add-ons are the candidates offered to every other agent.
		String nodeNameClicked = firstElement.getAgent().getAgentLabel();
		InstallToCAS isaInstall = firstElement.getIsaInstall();
		ArrayList selectedAgentAddonList;
		try {
		    selectedAgentAddonList = isaInstall.getRemoteInstalledFeaturesList(isaInstall.getFeatureService(isaInstall.getHostIPAddress(), isaInstall.getPort()));
		} catch (RepositoryException e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "RepositoryException", e); //$NON-NLS-1$
            }
            // On failure the busy indicator is still marked done and the display woken, so
            // whatever waits on it does not wait forever.
            busyIndicator.setDone(true);
            Display.getDefault().wake();
            return;
        } catch (CommunicationException e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "CommunicationException", e); //$NON-NLS-1$
            }
            busyIndicator.setDone(true);
            Display.getDefault().wake();
            return;
        }
		int idx = -1;
		// One thread per agent; idx starts at -1 so the pre-increment fills slots 0 to size-1 in
		// set order.
		Thread[] threadList = new Thread[agentList.size()];
		for (CASAgent agent: this.agentList) {
		    threadList[++idx] = new Thread(new InstalWork(selectedAgentAddonList, nodeNameClicked, agent));		     		         
		} 
		idx = threadList.length;
		while (--idx >= 0) {
		    threadList[idx].start();
		}
		// Joining every thread before touching the tree means selectedFeaturesMap is complete when
		// it is read; an interrupted join is logged and the loop moves on to the next thread.
		idx = threadList.length;
		while (--idx >= 0) {
		    Thread thread = threadList[idx];
		    try {
                thread.join();
            } catch (InterruptedException e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
                }
            }
		}
		final Display display = Display.getDefault();
	    // syncExec runs the tree work on the display thread and blocks until it finishes, so
	    // setDone below happens only after the checks are applied.
	    display.syncExec(new Runnable() {

            public void run() {
                // The current expansion is saved and everything expanded because find never
                // descends into collapsed items; the finally block restores the saved expansion
                // even if a cast fails.
                TreePath[] paths = treeViewer.getExpandedTreePaths();
                treeViewer.expandAll();
                    try {
                        Tree tree = treeViewer.getTree();
                        int len = tree.getItemCount();
                        for (int i = 0; i < len; i++) {
                            try {
                                TreeItem anItem = tree.getItem(i);
                                // Top-level items are expected to hold CASAgent data; an item
                                // holding anything else is logged and skipped.
                                CASAgent agent = (CASAgent) anItem.getData();
                                TreeSet<UMVersionIdentifier> set = selectedFeaturesMap
                                        .get(agent.getAgent().getAgentLabel());
                                if (set != null) {
                                    for (UMVersionIdentifier anAddon : set) {
                                        if (anAddon != null) {
                                            // Checks the first item under this agent whose text
                                            // equals the add-on id.
                                            find(anItem, anAddon.getId(), true);
                                        }
                                    }
                                }
                            } catch (ClassCastException ccEx) {
                                //possible that the tree has no agent children
                                if (logger.isLoggable(Level.FINEST)) {
                                    logger.log(Level.SEVERE,
                                            "Exception", ccEx); //$NON-NLS-1$
                                }
                            }
                        }
                    } catch (ClassCastException e) {
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
                        }
                    } finally {
                        treeViewer.setExpandedTreePaths(paths);
                    }
                                    

            }
        });
	    // Done is set only after syncExec returns, and the display is woken so a sleeping event
	    // loop notices it.
	    busyIndicator.setDone(true);
        display.wake();
	}

    /**
     * @return the selected features keyed by agent label
     */
    public TreeMap<String, TreeSet<UMVersionIdentifier>> getSelectedFeaturesMap() {
        // Returns the live map, not a copy; its contents are complete only after run has joined
        // its threads.
        return selectedFeaturesMap;
    }

    /**
     * Depth-first search from item for an item whose text equals name. On a match it sets that
     * item and its direct children to isChecked and returns true, which stops the search. The
     * children of a collapsed item are never searched; for example, with name "X", a collapsed
     * brand holding "X" returns false.
     */
    public boolean find(TreeItem item, String name, boolean isChecked) {     
        //if the name and the item are the same then set the check state of the item and its children
        if (item.getText().equals(name)) {
            treeViewer.setChecked(item.getData(), isChecked);
            TreeItem[] children = item.getItems();
            int len = item.getItemCount();
            while (--len >= 0) {
                treeViewer.setChecked(children[len].getData(), isChecked);
            }
            return true;
        }
        //dont search an unexpanded tree
        if (!item.getExpanded()) {
            return false;
        }
        
        //check children for item
        int len = item.getItemCount();
        for (int i = 0; i < len; i++) {
            if (find(item.getItem(i), name, isChecked)) {
                return true;
            }
        }
        return false;
    }
    
    public void setBusyIndicator(BusyIndicatorWorker busyIndicator) {
        this.busyIndicator = busyIndicator;
    }
}
