/*
 * Supplies the text and images for a table whose rows are ErrorStatus objects: column 0 shows the
 * status time, column 1 the agent name and column 2 the class name of the wrapped exception. Rows
 * of another type get empty text in those three columns, no column images are supplied, and every
 * element gets the same shared workbench image.
 */
package com.ibm.esupport.remoteinstall.ui.views;

import com.ibm.esupport.remoteinstall.ErrorStatus;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

    private static final String className = "com.ibm.esupport.remoteinstall.ui.views.ViewLabelProviders"; //$NON-NLS-1$
    private static final Logger logger = Logger.getLogger(className);

    public String getColumnText(Object obj, int index) {

        // Starting value from LabelProvider.getText; only the default branch below keeps it, so an
        // index above 2 returns this text instead of an empty string.
        String text = getText(obj);
        ErrorStatus err = null;

        try {
            // A null obj casts to null and a non-ErrorStatus obj lands in the catch; either way
            // err stays null and the three known columns show empty text.
            err = (ErrorStatus) obj;

        } catch (ClassCastException cce) {
            if (ViewLabelProvider.logger.isLoggable(Level.FINEST)) {
                ViewLabelProvider.logger.log(Level.SEVERE, "Exception", cce); //$NON-NLS-1$
            }
        }

        switch (index) {

            case 0:    // column 1 : date time
                text = err == null ? "" : String.valueOf(err.getTime()); //$NON-NLS-1$
                break;

            case 1 :   // column 2 : agent name
                text = err == null ? "" : err.getAgentName(); //$NON-NLS-1$
                break;

            case 2 :   // column 3 : Exception
                text =  err == null ? "" : err.getException().getClass().getName(); //$NON-NLS-1$
                break;

            default :
                if (ViewLabelProvider.logger.isLoggable(Level.SEVERE)) {
                    ViewLabelProvider.logger.log(Level.SEVERE, "DEFAULT VALUE FOR SWITCH - problem"); //$NON-NLS-1$
                }
                break;
        }
        return text;

    }

    public Image getColumnImage(Object obj, int index) {

        return null;

    }

    @Override
    public Image getImage(Object obj) {

        return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"); //$NON-NLS-1$

    }

}
