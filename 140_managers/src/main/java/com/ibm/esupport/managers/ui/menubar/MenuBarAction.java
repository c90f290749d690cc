package com.ibm.esupport.managers.ui.menubar;

import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.IFolder;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.casemgr.INote;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.IRemoteDirectory;
import com.ibm.esupport.managers.topology.impl.LocalAgent;
import com.ibm.esupport.managers.topology.impl.LocalAgentDirectory;
import com.ibm.esupport.managers.ui.CaseManagerView;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.TopologyManagerView;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.internal.nls.PluginStrings;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.Bundle;

/**
 * This action takes care of the file menu actions that show up on both the
 * topology manager view and the case manager view. It is a proxy class that
 * runs the appropriate command on selection.
 */
public class MenuBarAction implements IWorkbenchWindowActionDelegate {

    /**
     * Menu Bar Action ID.
     */
    public static final String ID = "com.ibm.esupport.managers.ui.MenuBarAction";

    /**
     * MenuBarAction Logger.
     */
    private static final Logger logger = Logger.getLogger(ID);

    /**
     * Action ID for NEW_CASE.
     */
    private final String NEW_CASE = PluginStrings.MenuBarAction_NEW_CASE;

    /**
     * Action ID for NEW_NOTE.
     */
    private final String NEW_NOTE = PluginStrings.MenuBarAction_NEW_NOTE;

    /**
     * Action ID for NEW_INCIDENT.
     */
    private final String NEW_INCIDENT = PluginStrings.MenuBarAction_NEW_INCIDENT;

    /**
     * Action ID for NEW_FOLDER.
     */
    private final String NEW_FOLDER = PluginStrings.MenuBarAction_NEW_FOLDER;

    /**
     * Action ID for EXPORT_CASE.
     */
    private final String EXPORT_CASE = PluginStrings.MenuBarAction_EXPORT_CASE;

    /**
     * Action ID for IMPORT_CASE.
     */
    private final String IMPORT_CASE = PluginStrings.MenuBarAction_IMPORT_CASE;

    /**
     * Action ID for COPY.
     */
    private final String COPY = PluginStrings.MenuBarAction_COPY;

    /**
     * Action ID for PASTE.
     */
    private final String PASTE = PluginStrings.MenuBarAction_PASTE;

    /**
     * Action ID for DELETE.
     */
    private final String DELETE = PluginStrings.MenuBarAction_DELETE;

    /**
     * Action ID for RENAME.
     */
    private final String RENAME = PluginStrings.MenuBarAction_RENAME;

    /**
     * Action ID for OPEN.
     */
    private final String OPEN = PluginStrings.MenuBarAction_OPEN;

    /**
     * Action ID for COPY_FILE_LOCATION.
     */
    private final String COPY_FILELOC_TO_CLIPBOARD = "com.ibm.esupport.managers.ui.case.copyFileLocation";

    /**
     * Action ID for OPEN_WITH_ARCHIVE_VIEWER.
     */
    private final String OPEN_WITH_ARCHIVE_VIEWER = PluginStrings.MenuBarAction_OPEN_WITH_ARCHIVE_VIEWER;

    /**
     * Action ID for SHOW_INVENTORY.
     */
    private final String SHOW_INVENTORY = PluginStrings.MenuBarAction_SHOW_SOFTWARE_INVENTORY;

    /**
     * Action ID for REFRESH.
     */
    private final String REFRESH = "com.ibm.esupport.managers.ui.topologyActionSet.refreshAction";

    /**
     * Action ID for IMPORT_FILE.
     */
    private final String IMPORT_FILE = PluginStrings.MenuBarAction_IMPORT_FILE;

    /**
     * Action ID for ADD_TO.
     */
    private final String ADD_TO = PluginStrings.MenuBarAction_ADD_TO;

    /**
     * ID for the Delete Context.
     */
    private static final String DELETE_CONTEXT = "com.ibm.esupport.managers.ui.contexts.Delete";

    /**
     * ID for the Synchronize Context.
     */
    private static final String SYNCHRONIZE_CONTEXT = "com.ibm.esupport.managers.ui.contexts.Synchronize";

    /**
     * ID for the context of the "New Incident" action.
     */
    private static final String NEW_INCIDENT_CONTEXT = "com.ibm.esupport.managers.ui.contexts.NewIncident";

    /**
     * ID for the context of the "New Folder" action.
     */
    private static final String NEW_FOLDER_CONTEXT = "com.ibm.esupport.managers.ui.contexts.NewFolder";

    /**
     * ID for the context of the "New Note" action.
     */
    private static final String NEW_NOTE_CONTEXT = "com.ibm.esupport.managers.ui.contexts.NewNote";

    /**
     * ID for the context of the "Export Case" action.
     */
    private static final String EXPORT_CASE_CONTEXT = "com.ibm.esupport.managers.ui.contexts.ExportCase";

    /**
     * ID for the context of the "Import Case" action.
     */
    private static final String IMPORT_CASE_CONTEXT = "com.ibm.esupport.managers.ui.contexts.ImportCase";

    /**
     * ID for the context of the "New Case" action.
     */
    private static final String NEW_CASE_CONTEXT = "com.ibm.esupport.managers.ui.contexts.NewCase";

    /**
     * ID for a context that enables the "Copy" action.
     */
    public static final String COPY_CONTEXT = "com.ibm.esupport.managers.ui.contexts.Copy";

    /**
     * ID for a context that enables the "Paste" action.
     */
    public static final String PASTE_CONTEXT = "com.ibm.esupport.managers.ui.contexts.Paste";

    /**
     * ID for the context of the "Open with Archive Viewer" action.
     */
    private static final String OPEN_IN_ARCHIVE_VIEWER_CONTEXT = "com.ibm.esupport.managers.ui.contexts.OpenInArchiveViewer";

    /**
     * ID for the context of the "Rename" action.
     */
    private static final String RENAME_CONTEXT = "com.ibm.esupport.managers.ui.contexts.Rename";

    /**
     * ID for the context of the "Show Software Inventory" action.
     */
    private static final String SHOW_SOFTWARE_CONTEXT = "com.ibm.esupport.managers.ui.contexts.ShowSoftwareInventory";

    /**
     * ID for the context of the "Add To" action.
     */
    private static final String ADD_TO_CONTEXT = "com.ibm.esupport.managers.ui.contexts.AddTo";

    /**
     * ID for the context of the "Open" action.
     */
    private static final String OPEN_CONTEXT = "com.ibm.esupport.managers.ui.contexts.Open";

    /**
     * ID for the context of the "Copy File Location" action.
     */
    private static final String COPY_FILE_LOC_CONTEXT = "com.ibm.esupport.managers.ui.contexts.CopyFileLoc";

    /**
     * ID for the context of the "Import File" action.
     */
    private static final String IMPORT_FILE_CONTEXT = "com.ibm.esupport.managers.ui.contexts.ImportFile";

    /**
     * ID for the context of the "Refresh" action.
     */
    private static final String REFRESH_CONTEXT = "com.ibm.esupport.managers.ui.contexts.Refresh";

    /**
     * ContextActivation for the "Delete" action.
     */
    static IContextActivation deleteActivation = null;

    /**
     * ContextActivation for the "Synchronize" action.
     */
    static IContextActivation synchronizeActivation = null;

    /**
     * ContextActivation for the "New Incident" action
     */
    static IContextActivation newIncidentActivation = null;

    /**
     * ContextActivation for the "New Folder" action
     */
    static IContextActivation newFolderActivation = null;

    /**
     * ContextActivation for the "New Note" action
     */
    static IContextActivation newNoteActivation = null;

    /**
     * ContextActivation for the "Export Case" action
     */
    static IContextActivation exportCaseActivation = null;

    /**
     * ContextActivation for the "Import Case" action
     */
    static IContextActivation importCaseActivation = null;

    /**
     * ContextActivation for the "New Case" action
     */
    static IContextActivation newCaseActivation = null;

    /**
     * ContextActivation for the "Copy" action
     */
    public static IContextActivation copyActivation = null;

    /**
     * ContextActivation for the "Paste" action
     */
    public static IContextActivation pasteActivation = null;

    /**
     * ContextActivation for the "Rename" action
     */
    static IContextActivation renameActivation = null;

    /**
     * ContextActivation for the "Show Software Inventory" action
     */
    static IContextActivation showSoftwareActivation = null;

    /**
     * ContextActivation for the "Admin Agent" action
     */
    static IContextActivation adminAgentActivation = null;

    /**
     * ContextActivation for the "Add To" action
     */
    static IContextActivation addToActivation = null;

    /**
     * ContextActivation for the "Open with" action
     */
    static IContextActivation openWithActivation = null;

    /**
     * ContextActivation for the "Open" action
     */
    static IContextActivation openActivation = null;

    /**
     * ContextActivation for the "Copy File Location" action
     */
    static IContextActivation copyFileLocActivation = null;

    /**
     * ContextActivation for the "Import File" action
     */
    static IContextActivation importFileActivation = null;

    /**
     * ContextActivation for the "Refresh" action
     */
    static IContextActivation refreshActivation = null;

    /**
     * ContextActivation for the "Open with Archive Viewer" action
     */
    static IContextActivation openWithArchiveViewerActivation = null;

    /**
     * Handler service from the Active WorkBenchWindow.
     */
    private IHandlerService handlerService = null;

    /**
     * Command Service from the Active WorkBenchWindow.
     */
    private ICommandService commandService = null;

    /**
     * Context Service from the Workbench.
     */
    private static IContextService contextService = null;

    /**
     * Looked up again on every init; null when no bundle with that symbolic name exists.
     */
    private Bundle inventoryBundle;

    /**
     * Read by setActionState to decide whether Show Software Inventory may stay enabled for a
     * remote agent.
     */
    private boolean inventoryPluginAvailable = false;

    /**
     * Activates the context with the specified ID.
     *
     * @param contextId
     * @return Context Activation
     */
    public static IContextActivation activate(String contextId) {

        // Each call creates a new activation; the caller must keep the returned handle, because
        // only that handle can deactivate it again. contextService is static and set by init, so
        // no instance may call this before some init has run.
        return contextService.activateContext(contextId);
    }

    /**
     * Deactivates the context if the activation is not null.
     * 
     * @param act
     *            Context Activation
     */
    public static void deactivate(IContextActivation act) {
        // A null handle is skipped, so callers can pass an activation that was never made.
        if (act != null) {
            contextService.deactivateContext(act);
        }
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#dispose()
     */
    @Override
    public void dispose() {
        // NOP
    }

    /**
     * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
     */
    @Override
    public void init(IWorkbenchWindow window) {
        if (this.handlerService == null) {
            this.handlerService = window
                    .getService(IHandlerService.class);
        }
        if (this.commandService == null) {
            this.commandService = window
                    .getService(ICommandService.class);
        }
        // The context service is static and shared by every instance; the first init fills it and
        // later calls keep that one. The two instance services are likewise filled only once per
        // object.
        if (contextService == null) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            contextService = workbench
                    .getService(IContextService.class);
        }

        // capture data about inventory plugin
        inventoryBundle = Platform
                .getBundle("com.ibm.esupport.inventory.ui"); //$NON-NLS-1$
        // A null bundle means the inventory plugin is not installed; the flag then stays false.
        if (inventoryBundle != null) {
            // if bundle has been resolved (and maybe started, lazily or not), then plugin is available
            if ((inventoryBundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0) {
                // The check runs once, here, and is not repeated later.
                inventoryPluginAvailable = true;
            }
        }
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run(IAction action) {

        // if this action is not enabled or not a listener on our view, we won't
        // handle it.
        if (!action.isEnabled() || !(action instanceof ISelectionChangedListener)) {
            // Disabled actions and actions that are not selection listeners do nothing.
            return;
        }

        // handlerService comes from init, so init must run before the first run call. The branches
        // test ID prefixes in this order and stop at the first match. An ID that starts with two
        // of these strings runs the earlier command, and an ID that matches none does nothing.
        try {
            // Depending on what button is pressed, execute the corresponding
            // command.
            if (action.getId().startsWith(this.NEW_INCIDENT)) {
                this.handlerService
                        .executeCommand(
                                "com.ibm.esupport.managers.ui.NewIncidentCommand",
                                null);
            } else if (action.getId().startsWith(this.NEW_CASE)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.NewCaseCommand", null);
            } else if (action.getId().startsWith(this.NEW_FOLDER)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.NewFolderCommand", null);
            } else if (action.getId().startsWith(this.NEW_NOTE)) {
                this.handlerService
                        .executeCommand(
                                "com.ibm.esupport.managers.ui.NewNoteCommand", null);
            } else if (action.getId().startsWith(this.IMPORT_CASE)) {
                this.handlerService
                        .executeCommand(
                                "com.ibm.esupport.managers.ui.ImportCaseCommand",
                                null);
            } else if (action.getId().startsWith(this.EXPORT_CASE)) {
                this.handlerService
                        .executeCommand(
                                "com.ibm.esupport.managers.ui.ExportCaseCommand",
                                null);
            } else if (action.getId().startsWith(this.DELETE)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.DeleteCommand", null);
            } else if (action.getId().startsWith(this.OPEN)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.OpenCommand", null);
            } else if (action.getId().equals(this.COPY_FILELOC_TO_CLIPBOARD)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.CopyFileLocCommand", null);
            } else if (action.getId().startsWith(this.RENAME)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.RenameCommand", null);
            } else if (action.getId().startsWith(this.COPY)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.CopyCommand", null);
            } else if (action.getId().startsWith(this.PASTE)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.PasteCommand", null);
            } else if (action.getId().startsWith(this.SHOW_INVENTORY)) {
                this.handlerService
                        .executeCommand(
                                "com.ibm.esupport.managers.ui.ShowSoftwareInventoryCommand",
                                null);
            } else if (action.getId().startsWith(this.OPEN_WITH_ARCHIVE_VIEWER)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.OpenInArchiveCommand",
                        null);
            } else if (action.getId().startsWith(this.IMPORT_FILE)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.ImportFileCommand", null);
            } else if (action.getId().startsWith(this.ADD_TO)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.AddToCommand", null);
            } else if (action.getId().startsWith(this.REFRESH)) {
                this.handlerService.executeCommand(
                        "com.ibm.esupport.managers.ui.RefreshCommand", null);
            }
        } catch (ExecutionException e) {
            // All four command failures are handled the same way: logged at SEVERE and swallowed,
            // so run never throws them to the caller.
            final String errorString = MessageFormat.format(
                    Messages.COMMAND_EXCEPTION, null);
            logger.logp(Level.SEVERE, ID, "run", errorString, e);
        } catch (NotDefinedException e) {
            final String errorString = MessageFormat.format(
                    Messages.COMMAND_EXCEPTION, null);
            logger.logp(Level.SEVERE, ID, "run", errorString, e);
        } catch (NotEnabledException e) {
            final String errorString = MessageFormat.format(
                    Messages.COMMAND_EXCEPTION, null);
            logger.logp(Level.SEVERE, ID, "run", errorString, e);
        } catch (NotHandledException e) {
            final String errorString = MessageFormat.format(
                    Messages.COMMAND_EXCEPTION, null);
            logger.logp(Level.SEVERE, ID, "run", errorString, e);
        }

    }

    /**
     * Deactivates all contexts.
     * 
     * @param contextService
     */
    private void deactivateAll(IContextService contextService) {

        // Each handle is checked for null because it stays null until its context is first
        // activated. The handles are not cleared here; setContextState reassigns only the ones the
        // new selection needs.
        if (deleteActivation != null) contextService.deactivateContext(deleteActivation);
        if (synchronizeActivation != null) contextService.deactivateContext(synchronizeActivation);
        if (newIncidentActivation != null) contextService.deactivateContext(newIncidentActivation);
        if (newFolderActivation != null) contextService.deactivateContext(newFolderActivation);
        if (newNoteActivation != null) contextService.deactivateContext(newNoteActivation);
        if (exportCaseActivation != null) contextService.deactivateContext(exportCaseActivation);
        if (importCaseActivation != null) contextService.deactivateContext(importCaseActivation);
        if (newCaseActivation != null) contextService.deactivateContext(newCaseActivation);
        if (copyActivation != null) contextService.deactivateContext(copyActivation);
        if (pasteActivation != null) contextService.deactivateContext(pasteActivation);
        if (renameActivation != null) contextService.deactivateContext(renameActivation);
        if (addToActivation != null) contextService.deactivateContext(addToActivation);
        if (openWithActivation != null) contextService.deactivateContext(openWithActivation);
        if (openActivation != null) contextService.deactivateContext(openActivation);
        if (copyFileLocActivation != null) contextService.deactivateContext(copyFileLocActivation);
        if (importFileActivation != null) contextService.deactivateContext(importFileActivation);
        if (showSoftwareActivation != null) contextService.deactivateContext(showSoftwareActivation);
        if (refreshActivation != null) contextService.deactivateContext(refreshActivation);
        if (openWithArchiveViewerActivation != null) contextService.deactivateContext(openWithArchiveViewerActivation);
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection curSelection) {
        // A selection that is not structured returns here before setContextState, so the contexts
        // from the previous selection stay active.
        if (!(curSelection instanceof IStructuredSelection)) {
            return;
        }

        final IStructuredSelection selection = (IStructuredSelection) curSelection;

        // An empty selection gives null here. setContextState then leaves only the three always-on
        // contexts, and setActionState returns at once.
        final Object firstElement = selection.getFirstElement();

        setContextState(firstElement, action);

        // if the action is a listener, then it is listening to the appropriate
        // view, so we make sure that
        // the appropriate actions are enabled
        if (action instanceof ISelectionChangedListener) {
            setActionState(action, firstElement);
        }
    }

    /**
     * Sets the state (enabled or disabled) of the specified action depending
     * upon the type of the specified Object.
     * 
     * @param action
     * @param selectedObject
     */
    private void setActionState(IAction action, Object selectedObject) {
        // A null selection or action leaves the enabled state as it was.
        if (selectedObject == null || action == null)
            return;

        // Get the Active Part ID so we know where the menu was called from
        final String actionID = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().getActivePart()
                .toString();

        // The active part's toString is matched against view IDs to tell which view holds the
        // selection. An active window, page and part are required; without them this throws before
        // any check.
        if (actionID.startsWith(CaseManagerView.ID)) {

            // New Case and Import Case are never changed from the Case Manager view, whatever is
            // selected; their contexts are also active for every selection.
            if (action.getId().startsWith(this.NEW_CASE)
                    || action.getId().startsWith(this.IMPORT_CASE)) {
                return;
            }
            // Case Manager actions.
            if (selectedObject instanceof IFolderContainer
                    || selectedObject instanceof ILocalArtifact
                    || selectedObject instanceof IRemoteArtifact
                    || selectedObject instanceof INote) {
                // Local artifacts are tested first. For them only Copy, Delete, Rename, Open and
                // Copy File Location escape this branch, so Open with Archive Viewer is disabled
                // here as well.
                if (!action.getId().startsWith(this.COPY)
                        && !action.getId().startsWith(this.DELETE)
                        && !action.getId().startsWith(this.RENAME)
                        && !action.getId().startsWith(this.OPEN)
                        && !action.getId().equals(this.COPY_FILELOC_TO_CLIPBOARD)
                        && selectedObject instanceof ILocalArtifact
                        && action instanceof ISelectionChangedListener) {
                    // Selected Object is a local artifact and the action is not a
                    // Copy/Delete/Rename/Open/Copy File Location, so the action
                    // should be disabled.
                    action.setEnabled(false);
                } else if (!action.getId().startsWith(this.COPY)
                        && !action.getId().startsWith(this.DELETE)
                        && !action.getId().startsWith(this.RENAME)
                        && selectedObject instanceof INote
                        && action instanceof ISelectionChangedListener) {
                    // Selected Object is a note and the action is not a
                    // Copy/Delete/Rename, so the action should be disabled.
                    action.setEnabled(false);
                } else if (action.getId().startsWith(this.NEW_INCIDENT) || action.getId().startsWith(this.EXPORT_CASE)) {
                    // New Incident and Export Case stay enabled only when a case is selected.
                    if (!(selectedObject instanceof ICase) && action instanceof ISelectionChangedListener) {
                        action.setEnabled(false);
                    }
                }
                // This runs after the chain above, so for a local artifact the .zip check has the
                // final say on Open with Archive Viewer.
                if (selectedObject instanceof ILocalArtifact) {
                    if (action.getId().startsWith(this.OPEN_WITH_ARCHIVE_VIEWER)) {
                        setOpenInArchiveViewer((ILocalArtifact) selectedObject, action);
                    }
                }
            } else {
                // Any other selected type disables every action except the two returned above.
                action.setEnabled(false);
            }
        } else if (actionID.startsWith(TopologyManagerView.ID)) {
            // Topology Manager actions.
            if (inventoryBundle != null) {
                logger.logp(Level.FINEST, ID, "setActionState", String
                        .valueOf(inventoryBundle.getState()));
            } else {
                logger.logp(Level.FINEST, ID, "setActionState",
                        "bundle is null");
            }
            // On an agent node only the refresh action keeps its state.
            if (!action.getId().startsWith(
                    "com.ibm.esupport.managers.ui.topologyActionSet.refreshAction")
                    && selectedObject instanceof IAgentNode
                    && action instanceof ISelectionChangedListener) {
                // Node/perspective object selected. Enable only refresh action
                // via keystroke.
                action.setEnabled(false);
            }
            // For agents and remote directories, every action except refresh is disabled. The one
            // exception is Show Software Inventory, when the inventory plugin is resolved and the
            // selection is not the local agent or one of its directories.
            if ((selectedObject instanceof IAgent || selectedObject instanceof IRemoteDirectory)
                    && action instanceof ISelectionChangedListener
                    && !action.getId()
                            .startsWith(
                                    "com.ibm.esupport.managers.ui.topologyActionSet.refreshAction")) {

                if (action.getId().startsWith(this.SHOW_INVENTORY)
                        && inventoryPluginAvailable) {
                    // show inventory is not offered for the local agent or its directories
                    if (selectedObject instanceof LocalAgent
                            || selectedObject instanceof LocalAgentDirectory) {
                        action.setEnabled(false);
                    }
                } else {
                    action.setEnabled(false);
                }
            }
            // On a remote artifact only Add To keeps its state.
            if (!action.getId().startsWith(this.ADD_TO)
                    && selectedObject instanceof IRemoteArtifact
                    && action instanceof ISelectionChangedListener) {
                action.setEnabled(false);
            }
            if ((selectedObject instanceof IAgent)) {
                IAgent selectedAgent = (IAgent) selectedObject;
                // The same state value 5 gates the Show Software Inventory context in
                // setContextState; keep both tests in step.
                if (selectedAgent.getState() != IAgent.STATE_RUNNING) {
                    // show inventory is only enabled for running agent
                    if (action.getId().startsWith(this.SHOW_INVENTORY)) {
                        action.setEnabled(false);
                    }
                    // MenuHelper.atInventory is static and shared, so this also changes the state
                    // other views see. The return skips the operating system check below.
                    MenuHelper.atInventory.setEnabled(false);
                    setInventoryEnabled(false);
                    return;
                } else {
                    MenuHelper.atInventory.setEnabled(true);

                    // check for supported operating systems
                    boolean inventoryOnSupportedOS = isInventoryOnSupportedOperatingSystem(selectedAgent);
                    // An unsupported operating system disables the Show Software Inventory
                    // action, along with the inventory menu item.
                    if (inventoryOnSupportedOS) {
                        setInventoryEnabled(true);
                        MenuHelper.atInventory.setEnabled(true);
                    } else {
                        if (action.getId().startsWith(this.SHOW_INVENTORY)) {
                            action.setEnabled(false);
                        }
                        setInventoryEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Sets the appropriate context activations depending upon the type of the
     * specified Object.
     * 
     * @param selectedObject
     */
    private void setContextState(Object selectedObject, IAction action) {
        // Everything is deactivated first so that only the contexts for the current selection
        // remain active.
        this.deactivateAll(contextService);

        // Import Case, New Case and Refresh are active for every selection, including an empty
        // one.
        importCaseActivation = activate(IMPORT_CASE_CONTEXT);
        newCaseActivation = activate(NEW_CASE_CONTEXT);
        refreshActivation = activate(REFRESH_CONTEXT);
        // The first matching type wins, so an object that is both an ICase and an IIncident or
        // IFolder gets the case contexts.
        if (selectedObject instanceof ICase) {
            newIncidentActivation = activate(NEW_INCIDENT_CONTEXT);
            newFolderActivation = activate(NEW_FOLDER_CONTEXT);
            deleteActivation = activate(DELETE_CONTEXT);
            newNoteActivation = activate(NEW_NOTE_CONTEXT);
            exportCaseActivation = activate(EXPORT_CASE_CONTEXT);
            copyActivation = activate(COPY_CONTEXT);
            pasteActivation = activate(PASTE_CONTEXT);
            renameActivation = activate(RENAME_CONTEXT);
            importFileActivation = activate(IMPORT_FILE_CONTEXT);
            synchronizeActivation = activate(SYNCHRONIZE_CONTEXT);
        } else if (selectedObject instanceof IIncident
                || selectedObject instanceof IFolder) {
            newFolderActivation = activate(NEW_FOLDER_CONTEXT);
            deleteActivation = activate(DELETE_CONTEXT);
            newNoteActivation = activate(NEW_NOTE_CONTEXT);
            copyActivation = activate(COPY_CONTEXT);
            pasteActivation = activate(PASTE_CONTEXT);
            renameActivation = activate(RENAME_CONTEXT);
            importFileActivation = activate(IMPORT_FILE_CONTEXT);
        } else if (selectedObject instanceof ILocalArtifact) {
            openActivation = activate(OPEN_CONTEXT);
            copyFileLocActivation = activate(COPY_FILE_LOC_CONTEXT);
            copyActivation = activate(COPY_CONTEXT);
            deleteActivation = activate(DELETE_CONTEXT);
            pasteActivation = activate(PASTE_CONTEXT);
            renameActivation = activate(RENAME_CONTEXT);
            openWithArchiveViewerActivation = activate(OPEN_IN_ARCHIVE_VIEWER_CONTEXT);
        } else if (selectedObject instanceof INote) {
            copyActivation = activate(COPY_CONTEXT);
            deleteActivation = activate(DELETE_CONTEXT);
            pasteActivation = activate(PASTE_CONTEXT);
            renameActivation = activate(RENAME_CONTEXT);
        } else if (selectedObject instanceof IAgent) {
            IAgent agent = (IAgent) selectedObject;
            // Show Software Inventory needs both state 5 and a supported operating system, the
            // same test setActionState applies to the action.
            if (agent.getState() == IAgent.STATE_RUNNING) {
                // check for supported operating systems
                boolean inventoryOnSupportedOS = isInventoryOnSupportedOperatingSystem(agent);
                if (inventoryOnSupportedOS)
                    showSoftwareActivation = activate(SHOW_SOFTWARE_CONTEXT);
            }
        } else if (selectedObject instanceof IRemoteArtifact) {
            addToActivation = activate(ADD_TO_CONTEXT);
        }
    }

    /**
     * Returns false only for operating system code "30"; any other code, including an unknown one,
     * counts as supported. A null node, platform or operating system string ends in a
     * NullPointerException, which callers do not catch.
     */
    private boolean isInventoryOnSupportedOperatingSystem(IAgent selectedAgent) {
        String platformOS = selectedAgent.getNode().getPlatform()
                .getOperatingSystem();
        // operating system code "30" does not support the inventory
        if (platformOS.equals("30")) {
            return false;
        }
        return true;
    }

    /**
     * Turns on or turns off the Inventory on the menu item enabled status.
     * 
     * @param b
     */
    private void setInventoryEnabled(boolean b) {
        try {
            // The menu position is fixed at menu 9, item 0. If the Topology Manager folder view
            // changes its menus, this enables or disables a different item. A missing view or a
            // wrong index is caught below.
            MenuHelper.tmView.getTmFolderView().getMenus()[9].getItem(0).setEnabled(b);
        } catch (Throwable t) {
            // Throwable is caught, so any failure to reach the item is only logged at WARNING and
            // the menu state is left unchanged.
            logger.logp(Level.WARNING, ID, "setInventoryEnabled",
                    t.getLocalizedMessage(), t);
        }
    }

    /**
     * Sets whether or not the "Open with Archive Viewer" option is available
     * according to the type of the specified selected object.
     * 
     * @param lca
     * @param action
     */
    private void setOpenInArchiveViewer(ILocalArtifact lca, IAction action) {
        try {
            // The menu position is fixed at menu 6, item 2 of the Case Manager files view. It must
            // match the Open with Archive Viewer entry there.
            MenuItem menuItem = MenuHelper.cmView.getCmFilesView().getMenus()[6].getItem(2);
            File file = lca.getLocalFile();
            // The suffix test ignores case, so "logs.ZIP" qualifies; the file does not have to
            // exist.
            if (file.getName().toLowerCase().endsWith(".zip")) {
                menuItem.setEnabled(true);
                action.setEnabled(true);
            } else {
                menuItem.setEnabled(false);
                action.setEnabled(false);
            }
        } catch (Throwable t) {
            // A null local file, a missing view or a bad menu index is only logged here. The menu
            // item and the action then keep their previous state.
            logger.logp(Level.WARNING, ID, "setOpenInArchiveViewer",
                    t.getLocalizedMessage(), t);
        }
    }

}
