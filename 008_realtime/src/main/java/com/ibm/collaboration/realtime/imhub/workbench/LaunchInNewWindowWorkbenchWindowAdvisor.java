/*
 * Window advisor that builds a window's contents by hand: an optional cool bar, a sash form
 * holding the page composite and an optional status line hidden at zero size. It keeps the shell
 * title as "part title - product name" by tracking page and part activation. A settings listener
 * lays the shell out again when system settings change. In preWindowOpen, a workbench window
 * listener fills the cool bar through ControlSetHelper when a window opens and removes itself when
 * a window closes.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import java.text.MessageFormat;

import com.ibm.rcp.jface.themes.IThemeService;
import com.ibm.rcp.platform.personality.internal.PlatformPersonalityPlugin;
import com.ibm.rcp.swt.swidgets.SComposite;
import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.swt.swidgets.internal.SSashForm;
import com.ibm.rcp.ui.controlset.ControlSetHelper;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class LaunchInNewWindowWorkbenchWindowAdvisor extends
WorkbenchWindowAdvisor {
    /**
     * Data key whose value is copied from the window configurer onto the shell in
     * createWindowContents.
     */
    private static final String PERSONALITY_ID = "com.ibm.rcp.platform.PersonalityId";
    private SSashForm pageSwitcherForm;
    /**
     * The constructor's configurer is kept because preWindowOpen's anonymous listener uses it, not
     * getWindowConfigurer(), to fill the cool bar.
     */
    private IWorkbenchWindowConfigurer configurer;

    /** Is this a Carbon rendered GUI? If so, it has Mac specific quirks. */
    private static final boolean IS_CARBON = SWT.getPlatform().equals("carbon")
	    || SWT.getPlatform().equals("cocoa");

    public LaunchInNewWindowWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
	super(configurer);
	this.configurer = configurer;
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
	return new ImHubActionBarAdvisor(configurer);
    }

    /**
     * {@inheritDoc}
     */
    public void createWindowContents(final Shell shell) {
	final Display display = shell.getDisplay();
	final IWorkbenchWindowConfigurer config = getWindowConfigurer();

	shell.setData(PERSONALITY_ID, (String) config.getData(PERSONALITY_ID));
	IThemeService themeService = PlatformPersonalityPlugin.getDefault().getThemeService();

	shell.setData("class", "MainWindow");
	Control control;
	Control statusLineControl = null;
	// The shell grid has two columns; the toolbar, sash form and status line each span both, so
	// each takes a full row.
	int columns = 2;
	GridLayout gl = new GridLayout();
	gl.marginWidth = 0;
	gl.horizontalSpacing = 0;
	gl.marginHeight = 0;
	gl.verticalSpacing = 0;
	gl.numColumns = columns;
	shell.setLayout(gl);
	// toolbar
	createToolBar(shell);
	pageSwitcherForm = new SSashForm(shell, SWT.HORIZONTAL);
	// use all available space
	GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
	gd.horizontalSpan = 2;
	gd.verticalIndent = 0;
	gd.horizontalIndent = 0;
	pageSwitcherForm.setLayoutData(gd);

	int margin_left = 3;
	// On carbon and cocoa the non-zero margin values below drop from 3 to 0.
	if(IS_CARBON)
	{
	    margin_left = 0;
	}
	pageSwitcherForm.setMargins(new Rectangle(margin_left, 0, margin_left, margin_left));
	pageSwitcherForm.setData("class", "MainWindow");

	// Create the page composite object
	control = config.createPageComposite(pageSwitcherForm);
	control.setData("class", "MainWindow");

	gd = new GridData(GridData.FILL, GridData.FILL, true, true);
	gd.horizontalSpan = columns;
	gd.verticalIndent = 0;
	gd.horizontalIndent = 2;
	control.setLayoutData(gd);
	// Stored under a shell data key so other code holding only the shell can find the page
	// composite.
	shell.setData("pageComposite", control);

	SComposite separator = null;

	if (config.getShowStatusLine()) {
	    // add a separator between the work area and the status line, but
	    // only if the status line will be shown
	    separator = new SComposite(shell, SWT.NONE);
	    separator.setData("class", "StatusLineSeparator");

	    gd = new GridData(GridData.FILL, GridData.FILL, true, false);
	    gd.horizontalSpan = 3;
	    gd.heightHint = 1;
	    separator.setLayoutData(gd);
	    statusLineControl = config.createStatusLineControl(shell);
	    statusLineControl.setVisible(true);
	    gd = new GridData(GridData.FILL, GridData.FILL, true, false);
	    gd.heightHint = -1;
	    gd.widthHint = -1;
	    gd.horizontalSpan = columns;

	    statusLineControl.setLayoutData(gd);
	    // The status line is moved to just below the separator in the shell's child order, which
	    // sets its grid row.
	    statusLineControl.moveBelow(separator);

	    // the status line is then hidden so that it consumes no
	    // screen space
	    gd.heightHint = 0;
	    gd.widthHint = 0;
	    statusLineControl.setVisible(false);
	}
	config.getWindow().addPageListener(new IPageListener() {
	    // A single property listener is shared by all parts. It reacts only to title changes, and
	    // only while the source part is the active part of its page.
	    IPropertyListener propertyListener = new IPropertyListener() {
		public void propertyChanged(Object source, int propId) {
		    if (propId == IWorkbenchPartConstants.PROP_TITLE) {
			IWorkbenchPart part = (IWorkbenchPart) source;
			if (part.getSite().getPage().getActivePart() == part) updateName(part);
		    }
		}
	    };
	    public void pageActivated(IWorkbenchPage page) {
	    }

	    public void pageClosed(IWorkbenchPage page) {
		resetName(page);
	    }

	    public void pageOpened(final IWorkbenchPage page) {
		page.addPartListener(new IPartListener() {

		    public void partActivated(IWorkbenchPart part) {
			// Activation sets the title at once; the property listener then follows later title
			// changes of this part.
			updateName(part);
			part
			.addPropertyListener(propertyListener);
		    }

		    public void partBroughtToTop(IWorkbenchPart part) {
		    }

		    public void partClosed(IWorkbenchPart part) {
		    }

		    public void partDeactivated(IWorkbenchPart part) {
			part
			.removePropertyListener(propertyListener);
			// Deactivation detaches the listener and shows only the product name until another
			// part activates.
			resetName(page);
		    }

		    public void partOpened(IWorkbenchPart part) {
		    }
		});
	    }

	    final void resetName(IWorkbenchPage page) {
		IWorkbenchWindow ww = page.getWorkbenchWindow();
		ww.getShell().setText(Platform.getProduct().getName());
	    }

	    final void updateName(IWorkbenchPart part) {
		String pattern = "{0} - {1}";
		// Newlines in the part title are replaced with spaces so the shell title stays on one
		// line; for example, "Chat\nRoom" becomes "Chat Room - " followed by the product name.
		String partTitle = part.getTitle().replace('\n', ' ');

		String title = MessageFormat.format(pattern, partTitle,
			Platform.getProduct().getName());
		part.getSite().getWorkbenchWindow().getShell().setText(title);
	    }
	});

	// Styling is applied only when the personality plugin supplies both a theme service and a
	// style service; each control is styled only if it was created.
	if (themeService != null) {
	    StyleService styleService = themeService.getStyleService();
	    if (styleService != null) {
		if (control != null) styleService.style(control);

		if (separator != null) styleService.style(separator);

		if (statusLineControl != null) styleService.style(statusLineControl);

		if (shell != null) styleService.style(shell);
	    }
	}

	shell.layout(true /*
				 * in this use case, we want all subtrees layout()
				 * to occur
				 */, true /*
							 * to guarantee any "unmanaged" leaf children
							 * are properly resized
							 */);

	// Settings changes such as fonts or contrast can change control sizes, so the whole shell is
	// laid out again. This listener is removed when the shell is disposed.
	final Listener settingsListener = new Listener() {
	    public void handleEvent(Event event) {
		shell.layout(true, true);
	    }
	};
	// The display outlives this shell, so the dispose listener below unregisters the settings
	// listener; otherwise it would keep calling layout on a disposed shell.
	display.addListener(SWT.Settings, settingsListener);
	shell.addListener(SWT.Dispose, new Listener() {
	    public void handleEvent(Event event) {
		display.removeListener(SWT.Settings, settingsListener);
	    }
	});

    }

    private void createToolBar(Shell shell) {
	// the toolbar is only shown when the cool bar is enabled and the
	// TOOL_BAR_VISIBLE preference is "true"
	IWorkbenchWindowConfigurer config = getWindowConfigurer();
	// An unset TOOL_BAR_VISIBLE preference reads as the empty default, which is not "true", so the
	// toolbar is created only when the preference is explicitly set.
	if (config.getShowCoolBar()
		&& "true".equals(Platform.getPreferencesService().getString("com.ibm.rcp.ui", "TOOL_BAR_VISIBLE", "", null)))
	{
	    Control toolbar;
	    toolbar = config.createCoolBarControl(shell);
	    GridData gd = new GridData(GridData.FILL, GridData.CENTER, true,
		    false);
	    gd.horizontalSpan = 2;
	    toolbar.setLayoutData(gd);
	    toolbar.setVisible(true);
	    // The "class" data value "main" is the style class the cool bar carries.
	    toolbar.setData("class", "main");

	}
    }

    public void preWindowOpen() {
	// The listener is added to the whole workbench, so it hears open and close events from every
	// workbench window, not just the one this advisor configures.
	configurer.getWorkbenchConfigurer().getWorkbench().addWindowListener(
		new IWindowListener() {

		    public void windowDeactivated(IWorkbenchWindow iww) {
		    }

		    public void windowActivated(IWorkbenchWindow iww) {
		    }

		    public void windowClosed(IWorkbenchWindow iww) {
			getWindowConfigurer().getWorkbenchConfigurer()
				.getWorkbench().removeWindowListener(this);
		    }

		    public void windowOpened(IWorkbenchWindow iww) {
			ControlSetHelper.getInstance().fillCoolBar(configurer);

		    }
		});
    }

}
