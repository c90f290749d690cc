/*
 * Adds a web page image to a chosen palette. The expression enables the listener only for image
 * elements, or the tag name "IMG", while `ExCommunityAdapter` reports the palette preference page
 * as visible. `handleEvent` takes the image source and asks the user to pick a palette. If a
 * preferences dialog is already open, it switches that dialog to the palette editor page and adds
 * the file directly. Otherwise it stores the palette key and source in static fields of
 * `PaletteEditorPreferencePage` and opens preferences on that page.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.palettes.strings.Messages;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.browser.ImageListener;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLImageElement;

/**
 * Handles opening the add custom emoticon view
 *
 */
public class AddToPalette extends ImageListener
{
    public AddToPalette()
    {
    	// The result is TRUE only when the default variable is an `HTMLImageElement`, or a string
    	// equal to "IMG" in any letter case, and the palette page is visible. Every other value,
    	// including null, gives FALSE.
    	setExpression(new Expression()
    	{
            public EvaluationResult evaluate(IEvaluationContext context) throws CoreException
    	    {
    	        Object object = context.getDefaultVariable();

    		if (object instanceof HTMLImageElement)
    		{
	            if (ExCommunityAdapter.isPreferencePageVisible())
	                return EvaluationResult.TRUE;
	            else
	            	return EvaluationResult.FALSE;
    		}
 
    		if ((object instanceof String) && ((String)object).equalsIgnoreCase("IMG"))
	        {
	            if (ExCommunityAdapter.isPreferencePageVisible())
	            	return EvaluationResult.TRUE;
	            else
	            	return EvaluationResult.FALSE;
	        }

	        return EvaluationResult.FALSE;
        }
    	});    	
    }

    public void handleEvent(org.w3c.dom.events.Event event)
    {
        String src = getImgSrc(event);
    	if (src == null)
    		return;

    	Browser browser = getBrowser();
    	if (browser == null)
    		return;

	    PaletteViewerDialog palsDlg = new PaletteViewerDialog(browser.getParent().getShell());
	    palsDlg.setText(Messages.AddToPal);
	    palsDlg.setType(PaletteViewerDialog.TYPE_PALETTEPICKER);
	    Rectangle bounds = browser.getBounds();
	    // The dialog goes 20 pixels right of and below the browser's top-left corner, converted
	    // from parent coordinates to screen coordinates. For example, bounds at (100,50) become
	    // parent point (120,70) before mapping.
	    Point pt = browser.getParent().toDisplay(bounds.x + 20, bounds.y + 20);
	    palsDlg.setDialogPos(pt.x, pt.y);
        // A cancelled or closed picker ends here and adds nothing.
        if (!palsDlg.open())
    	    return;

       	String key = palsDlg.getPaletteChoice();
       	if (key == null || key.length() == 0)
    	    return;

        PreferenceDialog prefDialog = WorkbenchAdapter.getPreferencesDialog();
        // With a preferences dialog already open, the palette page is selected in place and fed
        // directly. Without one, the values are passed through static fields and a new preferences
        // window is opened.
        if (prefDialog != null)
        {
        	prefDialog.setSelectedNode("com.ibm.collaboration.realtime.palettes.page1");
        	prefDialog.getShell().setActive();
        	Object prefPage = prefDialog.getSelectedPage();
        	if (prefPage instanceof PreferencePage)
        	{
        		IPreferencePageContainer container = ((PreferencePage)prefPage).getContainer();
        		if (container instanceof PreferenceDialog)
        		{
        			// `setCurrentPageId` is found by name on the container's runtime class and
        			// called reflectively with the page id.
        			Class myClass = container.getClass();
        			try
        			{
            			Class[] params = { String.class };
            	        Object[] paraVals = { "com.ibm.collaboration.realtime.palettes.page1" };
            	        // If setCurrentPageId is missing on the container's runtime class,
            	        // getMethod throws, the catch below logs it, and no file is added.
            	        Method myMethod = myClass.getMethod("setCurrentPageId", params);
            			if (myMethod != null)
            			{
            				myMethod.invoke(container, paraVals);
            				// The selected page is read again after the switch, because the page
            				// returned before the call may be a different type.
            				prefPage = prefDialog.getSelectedPage();
            				if (prefPage instanceof PaletteEditorPreferencePage)
            				{
            					PaletteEditorPreferencePage page = (PaletteEditorPreferencePage) prefPage;
            					// The named palette is loaded first, so the image is added to the
            					// palette the user picked.
            					page.loadNamedPalette(key);
            	        		page.addFileToCurrentPal(src);
            				}
            			}
        			}
        			catch(Exception e)
        			{
        				Logger.getLogger(AddToPalette.class.getName()).log(Level.WARNING, "Unable to add image to palette", e);
        			}
        		}
        	}
        }
        else
        {		
        	// No editor page instance is available on this path, so the key and source are placed
        	// in static fields before the preferences window is asked to show the palette page.
        	PaletteEditorPreferencePage.m_addFilePalette = key;
            PaletteEditorPreferencePage.m_addFile = src;
            WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.palettes.page1");
        }
    }
}
