/*
 * Builds an Eclipse view as a two-column scrolled form: a panel of four hyperlinks in two
 * sections, and a stacked area that first shows an information text and then switches to an
 * embedded browser. The two software links load their URL into that embedded browser and raise it
 * to the top of the StackLayout, while the hardware and ServiceLink links pass their URL to the
 * workbench's external browser. createPartControl drives construction through createForm, whose
 * call order decides which grid cell each panel takes. One lazily created FormToolkit builds the
 * form widgets and is disposed with the view. The status line shows the URL under the mouse or the
 * one loading in the browser.
 */
package com.ibm.esupport.service.ui.views;

import com.ibm.esupport.service.internal.Service_UILogger;
import com.ibm.esupport.service.ui.nls.Messages;
import com.ibm.esupport.service.ui.nls.UIMessages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;

/**
 * View with links to open and update service requests. Software links are
 * shown in an embedded browser, hardware and ServiceLink links in an external
 * browser.
 */
@SuppressWarnings({ "serial", "nls" })
public class XSRView extends ViewPart {

    // Passed as the source class name to every logger call in this view.
    private static String className = XSRView.class.getName();

    /**
     * The ID of the view as specified by the extension.
     */
    public static final String ID = "XSR.view";

    // Each building method brackets its work with entering and exiting records on this shared
    // logger.
    private static Logger logger = Service_UILogger.logger;
    // Null until the first getFormToolkit call, and set back to null by dispose.
    private FormToolkit formToolkit = null;
    private ScrolledForm form = null;
    // Holds the embedded browser; it is the second child of the stack.
    private Composite leftComposite;
    // Hosts the StackLayout that switches between the information text and the browser composite.
    private Composite leftComposite0;
    // Holds the information text; it is the first child of the stack and the one shown when the
    // view opens.
    private Composite leftComposite2;
    private Composite rightTopComposite;
    private Composite rightBottomComposite;
    private Browser browser;
    private Hyperlink hw_link;
    private Hyperlink sw_open;
    private Hyperlink sw_update;
    private Hyperlink sl_link;
    private ProgressBar progressBar;
    // Filled by getStatusLineManager; the listeners read this field directly only after that
    // getter has returned non-null.
    private IStatusLineManager statusLineManager;

    private static final String SL_LINK_LABEL = "IBMLink / ServiceLink";

    /**
     * URLs opened by the links; some of them can be overridden by system properties.
     */
    private static String URL_open =
            "https://www.vendor.example/support/servicerequest/productSelect.action?rsc=98765"; //$NON-NLS-1$
    private static String URL_update =
            "https://www.vendor.example/support/servicerequest/searchSRResult.action?criteria.allMine=1&rsc=98765"; //$NON-NLS-1$
    private static String URL_HW =
            "https://www-304.vendor.example/jct03004c/support/electronic/portal/upr?category=2"; //$NON-NLS-1$
    // The constructor replaces only the three URLs above, never this one.
    private static String URL_SL =
            "https://www.vendor.example/servicelink/servicelinkPage.jsp"; //$NON-NLS-1$
    private ScrolledForm infoScrolledForm = null;
    // Its topControl decides whether leftComposite2 or leftComposite is visible; it is only set
    // back to the information text during creation.
    private StackLayout sLayout = null;

    /**
     * The constructor.
     */
    public XSRView() {
        // These fields are static, so a property present at construction also changes the URL for
        // every later view in the same JVM; a missing property keeps the current value.
        if (System.getProperty("isa.xsr.url_open") != null) //$NON-NLS-1$
            URL_open = System.getProperty("isa.xsr.url_open"); //$NON-NLS-1$
        if (System.getProperty("isa.xsr.url_update") != null) //$NON-NLS-1$
            URL_update = System.getProperty("isa.xsr.url_update"); //$NON-NLS-1$
        if (System.getProperty("isa.hw.url_hw") != null) //$NON-NLS-1$
            URL_HW = System.getProperty("isa.hw.url_hw"); //$NON-NLS-1$
    }

    // Returns the one toolkit shared by the whole view, creating it on the first call. Passing
    // false changes the border style for everything built with it afterwards, while passing true
    // leaves the current style in place.
    private FormToolkit getFormToolkit(boolean bordered) {
        String methodName = "getFormToolkit";
        logger.entering(className, methodName);
        if (this.formToolkit == null) {
            // Display.getCurrent is null off the UI thread, so this first call must happen on the
            // UI thread.
            this.formToolkit = new FormToolkit(Display.getCurrent());
        }

        if (!bordered)
            this.formToolkit.setBorderStyle(SWT.NULL);

        logger.exiting(className, methodName);

        return this.formToolkit;
    }

    // Opens the given URL in the workbench's external browser, not in the embedded one.
    private void openBrowser(String urlString) {
        String methodName = "openBrowser";
        try {
            URL url = new URL(urlString);
            IWebBrowser webBrowser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
            webBrowser.openURL(url);
        } catch (PartInitException e) {
            // Both failures are only logged as warnings, so a click on a bad URL or a browser that
            // cannot start does nothing visible.
            logger.logp(Level.WARNING, className, methodName, Messages.W_ERROR_OPEN_BROWSER, e);
        } catch (MalformedURLException e) {
            logger.logp(Level.WARNING, className, methodName, Messages.W_ERROR_OPEN_BROWSER, e);
        }

    }

    // Builds the stacked area: leftComposite0 with a StackLayout, first the information text
    // child, then the browser child. Link handlers later switch the topControl between the two.
    private void createLeftComposite(Composite parent) {
        String methodName = "createLeftComposite";

        logger.entering(className, methodName);

        leftComposite0 = this.getFormToolkit(true).createComposite(parent);
        this.sLayout = new StackLayout();
        leftComposite0.setLayout(this.sLayout);
        leftComposite0.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        this.leftComposite2 = this.getFormToolkit(true).createComposite(leftComposite0);

        GridLayout layout = new GridLayout();
        this.leftComposite2.setLayout(layout);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.leftComposite2.setLayoutData(data);

        this.createInformationText(this.leftComposite2);
        // The browser composite is created after this line, but stays hidden because it is not the
        // topControl.
        this.sLayout.topControl = this.leftComposite2; // Instead of browser
        // A StackLayout only shows a new topControl after the parent is laid out again.
        leftComposite0.layout();

        this.leftComposite = this.getFormToolkit(true).createComposite(leftComposite0);

        layout = new GridLayout();
        this.leftComposite.setLayout(layout);

        data = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.leftComposite.setLayoutData(data);

        this.browser = new Browser(leftComposite, SWT.NONE);
        this.browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Starts with an empty page, so nothing loads until a software link is clicked.
        this.browser.setText(""); //$NON-NLS-1$
        this.browser.addProgressListener(new ProgressListener() {
            public void changed(ProgressEvent event) {
                // Returning early on a zero total keeps the percentage below from dividing by
                // zero.
                if (event.total == 0) return;

                if (getStatusLineManager() != null)
                    statusLineManager.setMessage(XSRView.this.browser.getUrl());

                // Integer percentage: for example current 30 of total 120 gives 3000 / 120 = 25,
                // so the bar shows 25.
                int ratio = event.current * 100 / event.total;
                if (progressBar != null) {
                    progressBar.setSelection(ratio);
                    progressBar.setVisible(true);
                }
            }

            // When loading ends, the bar is reset and hidden again.
            public void completed(ProgressEvent event) {
                if (progressBar != null) {
                    progressBar.setSelection(0);
                    progressBar.setVisible(false);
                }
            }
        });

        logger.exiting(className, methodName);
    }

    // Builds the software section's client with the open and update links, both of which load into
    // the embedded browser.
    private void createRightTopComposite(Composite parent) {
        String methodName = "createRightTopComposite";

        logger.entering(className, methodName);

        this.rightTopComposite = this.getFormToolkit(true).createComposite(parent);

        GridLayout layout = new GridLayout();
        this.rightTopComposite.setLayout(layout);

        GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
        this.rightTopComposite.setLayoutData(data);

        // *****************************************************************
        // * Software
        // *****************************************************************

        // Open
        this.sw_open =
                this.getFormToolkit(true).createHyperlink(this.rightTopComposite,
                        UIMessages.getString("XSR.Open"), SWT.WRAP); //$NON-NLS-1$
        // The href is only shown in the status line on hover; activation loads the static URL
        // field instead.
        this.sw_open.setHref(URL_open);
        this.sw_open.addHyperlinkListener(new IHyperlinkListener() {
            public void linkEntered(HyperlinkEvent e) {
                if (getStatusLineManager() != null)
                    statusLineManager.setMessage((String) e.getHref());
            }

            public void linkExited(HyperlinkEvent e) {
                if (getStatusLineManager() != null)
                    statusLineManager.setMessage(""); //$NON-NLS-1$
            }

            public void linkActivated(HyperlinkEvent e) {
                // Loads the page, then raises the browser composite so it replaces the information
                // text.
                XSRView.this.browser.setUrl(URL_open); // browser
                XSRView.this.sLayout.topControl = XSRView.this.leftComposite; // Show the browser instead of the information text
                // Without this layout call the stack would keep showing the information text.
                XSRView.this.leftComposite0.layout();
            }
        });

        //Update
        this.sw_update =
                this.getFormToolkit(true).createHyperlink(this.rightTopComposite,
                        UIMessages.getString("XSR.Update"), SWT.WRAP); //$NON-NLS-1$
        this.sw_update.setHref(URL_update);
        this.sw_update.addHyperlinkListener(new IHyperlinkListener() {
            public void linkExited(HyperlinkEvent e) {
                if (getStatusLineManager() != null)
                    statusLineManager.setMessage(""); //$NON-NLS-1$
            }

            public void linkEntered(HyperlinkEvent e) {
                if (getStatusLineManager() != null)
                    statusLineManager.setMessage((String) e.getHref());
            }

            public void linkActivated(HyperlinkEvent e) {
                XSRView.this.browser.setUrl(URL_update); // browser
                XSRView.this.sLayout.topControl = XSRView.this.leftComposite; // Show the browser instead of the information text
                XSRView.this.leftComposite0.layout();
            }
        });

        logger.exiting(className, methodName);
    }

    // Builds the hardware section's client; its two links open in the external browser through
    // openBrowser.
    private void createRightBottomComposite(Composite parent) {
        String methodName = "createRightBottomComposite";

        logger.entering(className, methodName);

        this.rightBottomComposite = this.getFormToolkit(true).createComposite(parent);

        GridLayout layout = new GridLayout();
        this.rightBottomComposite.setLayout(layout);

        GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
        this.rightBottomComposite.setLayoutData(data);

        // *****************************************************************
        // * Hardware
        // *****************************************************************

        // Hardware
        this.hw_link =
                this.getFormToolkit(true).createHyperlink(this.rightBottomComposite,
                        UIMessages.getString("XSR.PMRs"), SWT.WRAP); //$NON-NLS-1$

        this.hw_link.setHref(URL_HW);
        this.hw_link.addHyperlinkListener(new IHyperlinkListener() {
            public void linkExited(HyperlinkEvent e) {
                if (getStatusLineManager() != null)
                    statusLineManager.setMessage(""); //$NON-NLS-1$
            }

            public void linkEntered(HyperlinkEvent e) {
                if (getStatusLineManager() != null)
                    statusLineManager.setMessage((String) e.getHref());
            }

            public void linkActivated(HyperlinkEvent e) {
                // Unlike the software links, this leaves the stacked area unchanged.
                openBrowser(URL_HW);
            }
        });

        // ServiceLink
        this.sl_link =
                this.getFormToolkit(true).createHyperlink(this.rightBottomComposite, SL_LINK_LABEL,
                        SWT.WRAP); //$NON-NLS-1$

        this.sl_link.setHref(URL_SL);
        this.sl_link.addHyperlinkListener(new IHyperlinkListener() {
            public void linkExited(HyperlinkEvent e) {
                if (getStatusLineManager() != null)
                    statusLineManager.setMessage(""); //$NON-NLS-1$
            }

            public void linkEntered(HyperlinkEvent e) {
                if (getStatusLineManager() != null)
                    statusLineManager.setMessage((String) e.getHref());
            }

            public void linkActivated(HyperlinkEvent e) {
                openBrowser(URL_SL);
            }
        });

        logger.exiting(className, methodName);
    }

    // Wraps the link panel in two expanded title-bar sections. Each client composite is created
    // with its section as parent before setClient is called, as setClient requires.
    private void createRightSection(Composite parent) {
        String methodName = "createRightSection";

        logger.entering(className, methodName);

        // *****************************************************************
        // * Right Panel
        // *****************************************************************
        Composite r_composite = this.getFormToolkit(true).createComposite(parent);

        GridLayout layout = new GridLayout();

        r_composite.setLayout(layout);

        GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);

        r_composite.setLayoutData(data);

        Section t_section = this.getFormToolkit(true).createSection(r_composite,
                Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED);
        t_section.setText(UIMessages.getString("XSR.IBMSoftware")); //$NON-NLS-1$
        t_section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        // Sets rightTopComposite, which the next setClient call depends on.
        this.createRightTopComposite(t_section);

        t_section.setClient(this.rightTopComposite);

        Section b_section = this.getFormToolkit(true).createSection(r_composite,
                Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED);
        b_section.setText(UIMessages.getString("XSR.IBMHardware")); //$NON-NLS-1$
        b_section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        // Sets rightBottomComposite, which the next setClient call depends on.
        this.createRightBottomComposite(b_section);

        b_section.setClient(this.rightBottomComposite);

        logger.exiting(className, methodName);
    }

    // Builds the scrolled form and fills its two-column body in creation order: the link panel
    // takes the first column, the stacked area the second, and the progress bar a full row below.
    private void createForm(final Composite parent) {
        String methodName = "createForm";

        logger.entering(className, methodName);

        // The form
        this.form = this.getFormToolkit(true).createScrolledForm(parent);
        this.form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Set the layout
        GridLayout fLayout = new GridLayout(2, false);
        // GridLayout fills cells in creation order, so swapping the two calls below would swap the
        // columns.
        this.form.getBody().setLayout(fLayout);

        // RightPanel
        this.createRightSection(this.form.getBody());

        //LeftPanel
        this.createLeftComposite(this.form.getBody());

        // Add here a progress bar
        this.progressBar = new ProgressBar(this.form.getBody(), SWT.NONE);

        // Spanning both columns puts the bar on its own row, aligned to the bottom right.
        GridData data = new GridData(SWT.END, SWT.BOTTOM, false, false);
        data.horizontalSpan = 2;
        this.progressBar.setLayoutData(data);
        // Hidden until the browser's progress listener reports a load.
        this.progressBar.setVisible(false);

        logger.exiting(className, methodName);
    }

    // Taken from this view's site on the first call, then cached for the life of the view.
    private IStatusLineManager getStatusLineManager() {
        if (this.statusLineManager == null)
            this.statusLineManager = getViewSite().getActionBars().getStatusLineManager();
        return this.statusLineManager;
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    public void createPartControl(Composite parent) {
        String methodName = "createPartControl";
        logger.entering(className, methodName);

        // A GridLayout on the parent is needed for the form's GridData to take effect.
        parent.setLayout(new GridLayout());

        this.createForm(parent);

        logger.exiting(className, methodName);
    }

    /**
     * Passing the focus request to the first link.
     */
    @Override
    public void setFocus() {
        // sw_open stays null until createPartControl has run, hence the check.
        if (this.sw_open != null) this.sw_open.setFocus();
    }

    @Override
    public void dispose() {
        // Disposing the toolkit releases the resources it holds; clearing the field lets a later
        // getFormToolkit call build a fresh one.
        if (this.formToolkit != null) {
            this.formToolkit.dispose();
            this.formToolkit = null;
        }
        super.dispose();
    }

    // Creates infoScrolledForm to fill the parent, with a GridLayout body that uses default layout
    // data.
    private void createInfoScrollableForm(Composite parent) {
        this.infoScrolledForm = this.getFormToolkit(true).createScrolledForm(parent);
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        this.infoScrolledForm.setLayout(new GridLayout());
        this.infoScrolledForm.setLayoutData(data);
        data = new GridData();

        this.infoScrolledForm.getBody().setLayout(new GridLayout());
        this.infoScrolledForm.getBody().setLayoutData(data);
    }

    // Fills the information pane with one expanded section whose FormText shows the XSR.Body and
    // XSR.Bottom strings, width-limited and reflowed so the scrolled form fits its content.
    private void createInformationText(Composite composite) {

        this.createInfoScrollableForm(composite);

        GridData data;
        FormToolkit kit;
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.FILL;

        kit = this.getFormToolkit(true);
        Section section =
                kit.createSection(this.infoScrolledForm.getBody(), Section.DESCRIPTION
                        | Section.TITLE_BAR | Section.EXPANDED);

        section.setText(UIMessages.getString("XSR.Title")); //$NON-NLS-1$
        section.setLayoutData(data);

        Composite composite2 = kit.createComposite(section);
        TableWrapLayout l1 = new TableWrapLayout();
        composite2.setLayout(l1);

        TableWrapData tdata = new TableWrapData(TableWrapData.FILL);
        // Limit the text width to half of the display width
        int w = PlatformUI.getWorkbench().getDisplay().getBounds().width;
        // Integer half of the display width: a 1920-pixel display gives a maxWidth of 960 for the
        // wrapping text.
        w = w * 1 / 2;
        tdata.maxWidth = w;
        composite2.setLayoutData(tdata);
        section.setClient(composite2);

        FormText formText;
        formText = kit.createFormText(composite2, true);
        formText.setWhitespaceNormalized(true);
        // Registers a color under the key "summary" so markup in the text can refer to it.
        formText.setColor("summary", composite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));

        tdata = new TableWrapData(TableWrapData.FILL);
        tdata.maxWidth = w;
        formText.setLayoutData(tdata);

        // The bundle strings are inserted into the markup as they are, so any FormText tags they
        // contain are interpreted.
        StringBuffer txt = new StringBuffer();

        txt.append("<form>");
        txt.append("<p>");
        txt.append("<br/>");
        txt.append(UIMessages.getString("XSR.Body"));
        txt.append("<br/>");
        txt.append("<br/>");
        txt.append(UIMessages.getString("XSR.Bottom"));
        txt.append("<br/>");
        txt.append("<br/>");
        txt.append("</p>");
        txt.append("</form>");
        // The true arguments make FormText parse the tags and turn URLs in the text into links.
        formText.setText(txt.toString(), true, true);

        this.infoScrolledForm.getBody().layout();

        // Reflowing after the layout lets the scrolled form recompute its scroll extent for the
        // new text.
        this.infoScrolledForm.reflow(true);
    }
}
