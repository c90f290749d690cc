/*
 * Workbench action delegate that runs the V3 preference migration on demand. run creates a
 * MigratePreferences, calls migrate and prints any MigratePrefsException. The other callbacks do
 * nothing.
 */
package com.ibm.esupport.migration.prefs;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class PrefsTest implements IWorkbenchWindowActionDelegate {

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    public void run(IAction action) {
        MigratePreferences mps = new MigratePreferences();
        try{
            mps.migrate();            
        }catch(MigratePrefsException mpe){
            mpe.printStackTrace();
        }

    }

    public void selectionChanged(IAction action, ISelection selection) {
    }
}
