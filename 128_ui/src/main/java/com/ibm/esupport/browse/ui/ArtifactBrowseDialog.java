package com.ibm.esupport.browse.ui;

import com.ibm.esupport.browse.ui.logging.BrowseLogger;
import com.ibm.esupport.browse.ui.nls.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Display a dialog asking the user to browse for a single artifact (file).
 * This may use a standard file-browsing dialog, or a technology-specific dialog
 * if one is available.
 * 
 */
public class ArtifactBrowseDialog {
    static class Browser {
        public final String name;
        public final IArtifactBrowse instance;

        Browser(String name, IArtifactBrowse instance) {
            this.name = name;
            this.instance = instance;
        }
    }

    /**
     * Holds one Browser per loaded extension, in registry order. Empty means the plain FileDialog
     * is used and multiDialog stays null; otherwise localDialog stays null. Every later method
     * branches on this.
     */
    ArrayList browsers = new ArrayList(10);
    private MultiBrowserDialog multiDialog = null;
    private FileDialog localDialog = null;

    /**
     * Construct the artifact browse dialog for the specified parent shell.
     * 
     * @param parent
     */
    public ArtifactBrowseDialog(final Shell parent) {
        /*
         * Get the list of browsers, if any, from the extension
         * registry.
         */
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] browserElements = registry
                .getConfigurationElementsFor(ExtensionSchema.extensionPointId);

        // Logged only when the extension point has no elements at all. Elements of other kinds are
        // skipped without a message.
        if (browserElements.length == 0
                && BrowseLogger.logger.isLoggable(Level.INFO)) {
            BrowseLogger.logger.info(Messages.bind(
                    Messages.NoExtensions, ExtensionSchema.extensionPointId));
        }

        for (int i = 0; i < browserElements.length; i++) {
            // Reset for each element. The name is read before the class is created, so both
            // warnings below can name the failing element.
            String nme = null;
            // directoryBrowse elements share this extension point and are ignored here.
            if (ExtensionSchema.ArtifactBrowserElement
                    .equals(browserElements[i].getName())) {
                try {
                    nme = browserElements[i]
                            .getAttribute(ExtensionSchema.NameAttribute);
                    IArtifactBrowse widget = (IArtifactBrowse) browserElements[i]
                            .createExecutableExtension(ExtensionSchema.ClassAttribute);
                    browsers.add(new Browser(nme, widget));
                } catch (CoreException ce) {
                    BrowseLogger.logger.log(
                            Level.WARNING,
                            Messages.bind(
                                    Messages.FailedCreateExecutable, nme), ce);
                } catch (ClassCastException cce) {
                    BrowseLogger.logger
                            .warning(Messages.bind(
                                    Messages.WrongExecutableInstance, nme,
                                    IArtifactBrowse.class.getName()));
                }
            }
        }
        if (browsers.isEmpty()) {
            localDialog = new FileDialog(parent);
        } else {
            // The tabs are built from this list. A tab index returned by getSelection is therefore
            // an index into browsers.
            multiDialog = new MultiBrowserDialog(parent) {
                protected IBrowseWidget getBrowser(int idx) {
                    return ((Browser) browsers.get(idx)).instance;
                }

                protected String getName(int idx) {
                    return ((Browser) browsers.get(idx)).name;
                }

                protected int getSize() {
                    return browsers.size();
                }
            };
        }
    }

    /**
     * Directory of the file chosen in the FileDialog. It is set only by open or open_async, and is
     * null before either is called or after a cancel.
     */
    private File parent = null;

    /**
     * Return the name of the file selected by the user.
     * Returns an absolute path name.
     * 
     * @return The name of the file selected.
     */
    public String getFileName() {
        if (browsers.isEmpty()) {
            // Before open, or after a cancel, this returns null.
            if (parent != null) {
                String nme = localDialog.getFileName();
                if (nme != null) {
                    // FileDialog gives the bare file name here, so it is joined to the directory
                    // taken from the path open returned. For example, "/tmp/a.log" gives parent
                    // "/tmp", and "a.log" becomes "/tmp/a.log".
                    File f = new File(parent, nme);
                    return f.getAbsolutePath();
                }
            }
        } else {
            // Stays -1 until OK is pressed in the tab dialog. The path returned is whatever the
            // browser reports; it is not made absolute here.
            if (multiDialog.getSelection() >= 0) {
                return ((Browser) browsers.get(multiDialog
                        .getSelection())).instance.getFileName();
            }
        }
        return null;
    }

    /**
     * Return the names of the file selected by the user when performing
     * a multi-select.

     * Returns absolute path names.
     * 
     * @return The name of the file selected.
     */
    public String[] getFileNames() {
        if (browsers.isEmpty()) {
            if (parent != null) {
                String nme[] = localDialog.getFileNames();
                if (nme != null && nme.length > 0) {
                    // Each name is rewritten in place, joined to the same parent directory.
                    for (int i=0; i<nme.length; i++) {
                        File f = new File(parent, nme[i]);
                        nme[i] = f.getAbsolutePath();
                    }
                    return nme;
                }
            }
        } else {
            if (multiDialog.getSelection() >= 0) {
                return ((Browser) browsers.get(multiDialog
                        .getSelection())).instance.getFileNames();
            }
        }
        // The FileDialog branch never returns null.
        return new String[0];
    }

    /**
     * Open the dialog
     * 
     * @return Either Window.OK or Window.CANCEL
     */
    public int open() {
        int rc;

        if (browsers.isEmpty()) {
            String nme = localDialog.open();
            if (nme != null) {
                rc = Window.OK;
                // Remembered so getFileName and getFileNames can build absolute paths.
                parent = new File(nme).getParentFile();
            } else {
                // Cleared so a previous selection is not reported after a cancel.
                parent = null;
                rc = Window.CANCEL;
            }
        } else {
            rc = multiDialog.open();
            if (rc == Window.OK) {
                // If OK was pressed with no tab selected, rc stays OK and no browser runs.
                if (multiDialog.getSelection() >= 0) {
                    // The browser's result replaces rc. Any value other than Window.OK means the
                    // load should not start.
                    rc = ((Browser) browsers.get(multiDialog
                            .getSelection())).instance.run();
                }
            }
        }
        return rc;
    }

    /**
     * If an artifact has been selected and the Browse is running as a job, the
     * returned value is the job. If not (OK pressed) then may return an empty
     * job. If null, then the dialog has been cancelled.
     * 
     * @return The job that is running
     */
    public Job open_async() {

        if (browsers.isEmpty()) {
            String nme = localDialog.open();
            if (nme != null) {
                parent = new File(nme).getParentFile();
                // There is nothing to run in the background, but a non-null job is needed to
                // signal success.
                return new EmptyJob();
            }
            parent = null;
        } else {
            if (multiDialog.open() == Window.OK) {
                if (multiDialog.getSelection() >= 0) {
                    Job j = ((Browser) browsers
                            .get(multiDialog.getSelection())).instance
                            .run_async();
                    // A null job is replaced so that null from this method keeps meaning
                    // cancelled.
                    return j == null ? new EmptyJob() : j;
                }
            }
        }

        // Only reach here if we cancelled or nothing was selected
        return null;
    }

    /**
     * Completes at once with an OK status. It is returned unscheduled, like any job from this
     * class.
     */
    private static class EmptyJob extends Job {
    	EmptyJob() {
    		super(Messages.EmptyJob);
    	}
    	
        protected IStatus run(final IProgressMonitor monitor) {
            return Status.OK_STATUS;
        }
    }
}
