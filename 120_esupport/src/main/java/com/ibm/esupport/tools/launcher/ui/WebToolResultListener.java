/*
 * Reports the outcome of launching a web tool in the workbench UI. Each event builds an
 * AsyncPerspectiveRunner from the workbench and the adapter, whose execute callback gets the view
 * and an id. A failed launch writes an HTML error report into the browser that BrowserFactory
 * returns for the adapter's string form. A constructed URL is loaded into the WebToolView.
 */
package com.ibm.esupport.tools.launcher.ui;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForWebTools;
import com.ibm.esupport.tools.internal.IListenerForWebTools;
import com.ibm.esupport.tools.launcher.ui.nls.Messages;
import com.ibm.rcp.ui.browser.BrowserFactory;

import java.io.PrintWriter;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;

public class WebToolResultListener implements IListenerForWebTools {
    private final IWorkbench bench;

    public WebToolResultListener(IWorkbench bench) {
        this.bench = bench;
    }
    
    public static void setupBrowser(IToolAdapter adapter) {
    }

    @Override
    public void toolLaunchFailed(final IToolAdapter adapter, final Throwable exception) {
        AsyncPerspectiveRunner exceptionRunner = new AsyncPerspectiveRunner(bench, adapter) {
            @Override
            public void execute(IViewPart view, String id) {
                // The page text comes from ReportExceptionHelper.getLaunchFailedString, with
                // adapterDetails overridden so the report also shows the tool's URL.
                BrowserFactory.getBrowser(adapter.toString()).setText(new ReportExceptionHelper(adapter, id) {
                    @Override
                    protected void adapterDetails(PrintWriter writer, final IToolAdapter adapter) {
                    	// With a null adapter no URL row is written, and the rest of the report is
                    	// unchanged.
                    	if(adapter != null)
                    	{
                    		// The output starts by closing a cell and a row, so it must be written
                    		// while a table cell is open. The prompt and the URL then sit in two
                    		// cells of one new row.
                    		writer.println("</td></tr><tr><td>"); //$NON-NLS-1$
                    		writer.println(Messages.UrlPrompt);
                    		writer.println("</td><td>"); //$NON-NLS-1$
                    		// The cast throws ClassCastException unless the adapter implements
                    		// IToolAdapterForWebTools.
                    		writer.println(((IToolAdapterForWebTools)adapter).getToolsURL());
                    	}
                    }
                   
                }.getLaunchFailedString(exception));
            }
        };
        exceptionRunner.executeInView();
    }

	@Override
	public void toolURLConstructed(final IToolAdapter adapter, final String url) {
		AsyncPerspectiveRunner urlRunner = new AsyncPerspectiveRunner(bench, adapter) {
            @Override
            public void execute(IViewPart view, String id) {
                ((WebToolView)view).setURL(url);
            }
        };
        // The view id must be set before executeInView so the callback receives a WebToolView,
        // which execute casts to. The failure path does not set it.
        urlRunner.setView(WebToolView.viewName);
        urlRunner.executeInView();
	}
}
