/*
 * Finds the features that are installed on each of the other agents in the tree but not on a
 * chosen reference agent, then checks those features in the agent tree. run fetches the reference
 * agent's installed list, starts one UWork thread for each other agent and joins them all. Each
 * worker fills the shared selectedFeaturesMap while holding its lock. The UI thread then expands
 * the tree, checks the matching items through find and restores the expansion, after which the
 * busy indicator is marked done and the display is woken. setBusyIndicator must be called before
 * run, because run uses the indicator on each of its return paths.
 */
package com.ibm.esupport.remoteinstall.ui.cas.uninstall;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;
import com.ibm.esupport.remoteinstall.cas.CASUMVersionIdentifier;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.remoteinstall.ui.BusyIndicatorWorker;
import com.ibm.esupport.remoteinstall.ui.cas.RIContainerCheckedTreeViewer;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The <code>UninstallWork</code> class gets the list of installed features from
 * the host
 * 
 */
public class UninstallWork implements Runnable {

    /**
     * The <code>UWork</code> class does its work in another thread
     * 
     */
    private final class UWork implements Runnable {
        /**
         * Agent whose installed features this worker fetches; its label is the key in
         * selectedFeaturesMap.
         */
        private final CASAgent agent;
        /**
         * The reference agent's installed features, which are subtracted from this agent's set.
         */
        private final ArrayList<CASUMVersionIdentifier> selectedAgentList;

        /**
         * Both arguments are kept by reference; the list is the same one handed to every worker,
         * and the worker only reads it.
         */
        @SuppressWarnings("synthetic-access")
        private UWork(CASAgent aSelectedComponent, ArrayList<CASUMVersionIdentifier> aSelectedAgentList) {
            agent = aSelectedComponent;
            selectedAgentList = aSelectedAgentList;
        }

        /**
         * On a RepositoryException or CommunicationException the failure is logged and the worker
         * returns without touching the map, so that agent gets no entry and nothing is checked
         * under it.
         */
        public void run() {
            // get the list of installed features from that agent
            InstallToCAS casInstall = agent.getIsaInstall();
            ArrayList installedAgentList;
            try {
                installedAgentList = casInstall.getRemoteInstalledFeaturesList(casInstall.getFeatureService(casInstall.getHostIPAddress(),casInstall.getPort()));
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

            // the map is shared by all worker threads
            synchronized (selectedFeaturesMap) {
                // Adds each installed feature to this agent's set and creates the set on first
                // use. An agent with no installed features gets no entry, and the comparator
                // decides which entries count as duplicates.
                for (int i = installedAgentList.size() - 1; i >= 0; i--) {
                    UMVersionIdentifier installedFeature = (UMVersionIdentifier) installedAgentList.get(i);
                    String agentLabel = agent.getAgent().getAgentLabel();
                    TreeSet<UMVersionIdentifier> thisFeaturesList = selectedFeaturesMap.get(agentLabel);
                    if (thisFeaturesList == null) {
                        thisFeaturesList = new TreeSet<UMVersionIdentifier>(new UMVersionIdComparator());
                        UninstallWork.this.selectedFeaturesMap.put(agentLabel, thisFeaturesList);
                    }
                    thisFeaturesList.add(installedFeature);
                }

                // Removes each reference feature that compares equal under UMVersionIdComparator.
                // For example, installed {A, C} minus reference {A, B} leaves {C}.
                for (int i = selectedAgentList.size() - 1; i >= 0; i--) {
                    UMVersionIdentifier selectedFeature = selectedAgentList.get(i);
                    String agentLabel = agent.getAgent().getAgentLabel();
                    TreeSet<UMVersionIdentifier> thisFeaturesList = selectedFeaturesMap.get(agentLabel);
                    if (thisFeaturesList != null) {
                        thisFeaturesList.remove(selectedFeature);
                    }
                }
            }
        }
    }

    private static final String className = "com.ibm.esupport.remoteinstall.ui.cas.uninstall.UninstallWork"; //$NON-NLS-1$

    private final static Logger logger = Logger.getLogger("com.ibm.esupport.remoteinstall.ui.cas.uninstall.UninstallWork"); //$NON-NLS-1$

    /**
     * Reference agent: its installed list is subtracted from the other agents' lists, and it gets
     * no worker of its own.
     */
    private final CASAgent firstElement;

    /**
     * Maps an agent label to the features to check under that agent. Worker threads fill it under
     * its own monitor, and the UI thread reads it later.
     */
    private final TreeMap<String, TreeSet<UMVersionIdentifier>> selectedFeaturesMap = new TreeMap<String, TreeSet<UMVersionIdentifier>>();

    private final RIContainerCheckedTreeViewer treeViewer;
    private final TreeSet<CASAgent> agentList;

    /**
     * Null until setBusyIndicator is called; run marks it done before each return.
     */
    private BusyIndicatorWorker busyIndicator;

    public UninstallWork(CASAgent aFirstElement, RIContainerCheckedTreeViewer aTreeViewer, TreeSet<CASAgent> aAgentList) {
        super();
        agentList = aAgentList;
        firstElement = aFirstElement;
        treeViewer = aTreeViewer;
    }

    @SuppressWarnings("synthetic-access")
    public void run() {
        // get the list of installed features from that agent
        String agentLabel = firstElement.getAgent().getAgentLabel();
        // A failure here ends run early with the indicator marked done, so no worker starts and no
        // items are checked.
        InstallToCAS casInstall = firstElement.getIsaInstall();
        ArrayList installedAgentList;
        try {
            installedAgentList = casInstall.getRemoteInstalledFeaturesList(casInstall.getFeatureService(casInstall.getHostIPAddress(),casInstall.getPort()));
        } catch (RepositoryException e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, "RepositoryException", e); //$NON-NLS-1$
            }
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

        // one worker thread for each of the other agents
        ArrayList<Thread> threads = new ArrayList<Thread>(agentList.size());
        Iterator<CASAgent> iterator = agentList.iterator();
        while (iterator.hasNext()) {
            CASAgent thisAgent = iterator.next();

            // let's not do 'this' agent
            if (!thisAgent.getAgent().getAgentLabel().equals(agentLabel)) {
                // Every worker gets the same reference list. Agents are matched by label, so any
                // agent that shares the reference label is also skipped.
                UWork work = new UWork(thisAgent, installedAgentList);
                Thread thread = new Thread(work);
                threads.add(thread);
            }
        }

        // get the info
        int i = threads.size();
        // All threads are started before any join, so the fetches for different agents run at the
        // same time.
        while (--i >= 0) {
            threads.get(i).start();
        }

        i = threads.size();
        // An interrupted join is logged and the loop moves on to the next thread, so that worker
        // may still be running when the tree is updated.
        while (--i >= 0) {
            Thread thread = threads.get(i);
            try {
                thread.join();
            } catch (InterruptedException e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
                }
            }
        }

        Display display = Display.getDefault();
        // syncExec blocks until the UI-thread runnable ends, so the indicator is stopped only
        // after the checks are applied.
        display.syncExec(new Runnable() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                TreePath[] expandedElements = treeViewer.getExpandedTreePaths();
                // find does not search below collapsed items, so the whole tree is expanded first;
                // the finally block restores the saved paths.
                treeViewer.expandAll();
                
                try {
                    Tree tree = treeViewer.getTree();
                    int cCount = tree.getItemCount();
                    for (int i = 0; i < cCount; i++) {
                        try {
                            TreeItem aItem = tree.getItem(i);
                            // A top-level item whose data is not a CASAgent raises
                            // ClassCastException, which skips only that item.
                            CASAgent agent = (CASAgent) aItem.getData();

                            TreeSet<UMVersionIdentifier> selectedFeatures = selectedFeaturesMap.get(agent.getAgent().getAgentLabel());
                            if (selectedFeatures != null) {
                                Iterator<UMVersionIdentifier> iterator = selectedFeatures.iterator();
                                while (iterator.hasNext()) {
                                    UMVersionIdentifier featureId = iterator.next();
                                    if (featureId != null) {
                                        // Matches by id only, searching under this agent's item;
                                        // the version is not compared.
                                        find(aItem, featureId.getId(), true);
                                    }
                                }
                            }
                        } catch (ClassCastException e) {
                            if (logger.isLoggable(Level.FINEST)) {
                                logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
                            }
                        }
                    }
                } catch (ClassCastException e) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
                    }
                } finally {
                    treeViewer.setExpandedTreePaths(expandedElements);
                }
            }
        });
        
        //kill the hour glass thread
        busyIndicator.setDone(true);
        // Wakes the UI thread if it is sleeping, so that it sees the done flag.
        display.wake();
    }

    /**
     * Returns the live map, not a copy; it is complete only after run has joined its workers.
     */
    public TreeMap<String, TreeSet<UMVersionIdentifier>> getSelectedFeaturesMap() {
        return selectedFeaturesMap;
    }

    /**
     * Depth-first search below aItem for the first item whose text equals featureId. On a match it
     * sets the checked state b on that item and its direct children and returns true. It does not
     * search below collapsed items.
     */
    @SuppressWarnings("synthetic-access")
    public boolean find(TreeItem aItem, String featureId, boolean b) {
        String aName = aItem.getText();
        if (aName.equals(featureId)) {
            treeViewer.setChecked(aItem.getData(), b);
            TreeItem[] items = aItem.getItems();
            int i = aItem.getItemCount();
            while (--i >= 0) {
                treeViewer.setChecked(items[i].getData(), b);
            }
            return true;
        } else if (!aItem.getExpanded()) {
            // if it is not expanded just ignore it
            return false;
        } else {
            // Children are tried in order and the search stops at the first match, so a feature
            // that appears twice under one agent gets only its first occurrence marked.
            int cCount = aItem.getItemCount();
            for (int i = 0; i < cCount; i++) {
                if (find(aItem.getItem(i), featureId, b) == true)
                    return true;
            }
        }
        return false;
    }

    /**
     * Must be called before run.
     */
    public void setBusyIndicator(BusyIndicatorWorker indicator) {
        this.busyIndicator = indicator;
    }
}
