/*
 * Lets the user pick a directory, either through a plain SWT directory dialog or, when plugins
 * contribute directoryBrowse elements to the shared browsers extension point, through a tabbed
 * MultiBrowserDialog with one tab per contributed IDirectoryBrowse. The constructor reads the
 * extension registry once and so fixes which of the two dialogs exists. open() must be called
 * before getDirectoryName(), which only reports the path stored by the most recent open().
 */
package com.ibm.esupport.browse.ui;

import com.ibm.esupport.browse.ui.logging.BrowseLogger;
import com.ibm.esupport.browse.ui.nls.Messages;

import java.util.ArrayList;
import java.util.logging.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Display a dialog asking the user to browse for a directory.
 * This may use a standard file-browsing dialog, or a technology-specific dialog
 * if one is available.
 * 
 */
public class DirectoryBrowseDialog {
    static class Browser {
        public final String name;
        public final IDirectoryBrowse instance;

        Browser(String name, IDirectoryBrowse instance) {
            this.name = name;
            this.instance = instance;
        }
    }

    /**
     * Holds the successfully created contributions in registry order; the tab index from
     * MultiBrowserDialog.getSelection() indexes straight into this list.
     */
    ArrayList browsers = new ArrayList(10);
    /**
     * After construction exactly one of these two dialogs is non-null, chosen by whether browsers
     * is empty.
     */
    private MultiBrowserDialog multiDialog = null;
    private DirectoryDialog localDialog = null;

    /**
     * Construct the directory browse dialog for the specified parent shell.
     * 
     * @param parent
     */
    public DirectoryBrowseDialog(final Shell parent) {
        /*
         * Get the list of browsers, if any, from the extension
         * registry.
         */
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] browserElements = registry
                .getConfigurationElementsFor(ExtensionSchema.extensionPointId);

        if (browserElements.length == 0
                && BrowseLogger.logger.isLoggable(Level.INFO)) {
            BrowseLogger.logger
                    .info(Messages.bind(
                            Messages.NoExtensions, ExtensionSchema.extensionPointId));
        }

        for (int i = 0; i < browserElements.length; i++) {
            String nme = null;
            // Elements of other kinds on the same extension point, such as artifactBrowse entries,
            // are skipped.
            if (ExtensionSchema.DirectoryBrowserElement
                    .equals(browserElements[i].getName())) {
                try {
                    nme = browserElements[i]
                            .getAttribute(ExtensionSchema.NameAttribute);
                    IDirectoryBrowse widget = (IDirectoryBrowse) browserElements[i]
                            .createExecutableExtension(ExtensionSchema.ClassAttribute);
                    browsers.add(new Browser(nme, widget));
                } catch (CoreException ce) {
                    BrowseLogger.logger.log(Level.WARNING,
                            Messages.bind(
                                    Messages.FailedCreateExecutable, nme),
                            ce);
                } catch (ClassCastException cce) {
                    BrowseLogger.logger
                            .warning(Messages.bind(
                                    Messages.WrongExecutableInstance, nme,
                                    IDirectoryBrowse.class.getName()));
                }
            }
        }
        // With no usable contribution, the native directory dialog is the only way to browse.
        if (browsers.isEmpty()) {
            localDialog = new DirectoryDialog(parent);
        } else {
            // The anonymous subclass reads browsers directly, so tab count, titles and pages match
            // the list built above.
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

    private String directory;

    /**
     * Return the name of the directory selected by the user.
     * 
     * @return The name of the directory selected.
     */
    public String getDirectoryName() {
        return directory;
    }

    /**
     * Open the dialog
     * 
     * @return Either Window.OK or Window.CANCEL
     */
    public int open() {
        int rc;

        if (browsers.isEmpty()) {
            directory = localDialog.open();
            // DirectoryDialog.open() returns null on cancel, which maps to Window.CANCEL.
            rc = directory != null ? Window.OK : Window.CANCEL;
        } else {
            rc = multiDialog.open();
            // On cancel, or on OK with no tab selected (selection still -1), directory is cleared
            // so a path from an earlier open() is not reported; rc stays the dialog's own result
            // even if the chosen browser returns a null directory.
            if (rc == Window.OK && multiDialog.getSelection() >= 0) {
                directory = ((Browser) browsers.get(multiDialog
                        .getSelection())).instance.getDirectoryName();
            } else {
                directory = null;
            }
        }
        return rc;
    }

}
