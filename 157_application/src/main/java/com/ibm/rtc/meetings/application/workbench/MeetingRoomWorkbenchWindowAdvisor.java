/*
 * Builds and manages each meeting-room window. The constructor hides the menu bar, perspective bar
 * and progress indicator. createWindowContents wraps the page in a colored frame two pixels wide,
 * and postWindowOpen gives every sash the same color. preWindowShellClose reverts the perspective
 * and releases the context activated in preWindowOpen. The color field is created in
 * createWindowContents, read by postWindowOpen and disposed with the shell, so the code relies on
 * createWindowContents running first.
 */
package com.ibm.rtc.meetings.application.workbench;

import com.ibm.collaboration.realtime.imhub.workbench.ImHubActionBarAdvisor;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.platform.api.Personality;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

public class MeetingRoomWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor 
{
	/**
	 * Fixed RGB frame color created in createWindowContents; it is null until that method runs.
	 */
	private Color color;
	private static Logger logger = Logger.getLogger(MeetingRoomWorkbenchWindowAdvisor.class.getName());
	/**
	 * Set in preWindowOpen and handed back to the context service in preWindowShellClose, so
	 * exactly this activation is released.
	 */
	private IContextActivation contextActivation = null;

    public MeetingRoomWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
        configurer.setShowMenuBar(false); //turn this on if you want to show menu bar by default
        configurer.setShowPerspectiveBar(false);
        configurer.setShowStatusLine(true); //turn this on if you want to show status line by default
        
        // also, turn off progress indicator if true -- it can cause status line to not be shown even
        // if above is enabled 
        configurer.setShowProgressIndicator(false);
        
    }

    /**
     * On macOS the action bars come from ImHubActionBarAdvisor; elsewhere they come from
     * MeetingRoomActionBarAdvisor, which contributes nothing.
     */
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) 
    {
    	if (OSUtils.isMac()) {
    		return new ImHubActionBarAdvisor(configurer);
    	} else {
    		return new MeetingRoomActionBarAdvisor(configurer);
    	}
    }


	public void createWindowContents(Shell shell) 
    {
		
		if(logger.isLoggable(Level.FINER)){
			logger.finer("Creating new Window Contents"); //$NON-NLS-1$
		}
		
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		
	    // Zero margins and spacing let contentContainer fill the whole shell, so the background
	    // shows only through the two-pixel inset set below.
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.marginWidth = 0;
	    gridLayout.marginHeight = 0;
	    gridLayout.horizontalSpacing = 0;
	    gridLayout.verticalSpacing = 0;
	    shell.setLayout(gridLayout);
	    
		Composite contentContainer = new Composite(shell, SWT.NULL);
	    // Grabs space in both directions, so the container takes the shell's whole client area as
	    // the shell resizes.
	    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);	    
	    contentContainer.setLayoutData(data);
	    
	    FormLayout formLayout = new FormLayout();
	    formLayout.marginWidth = 0;
	    formLayout.marginHeight = 0;
	    formLayout.marginLeft = 0;
	    contentContainer.setLayout(formLayout);
				
		// Created on every path, including high contrast, because the dispose listener always
		// disposes it.
		color = new Color(shell.getDisplay(), 141, 159, 188);
		// High contrast uses the display's system info background instead. System colors belong to
		// the display and are not disposed here.
		if(shell.getDisplay().getHighContrast()){			
			shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			contentContainer.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		}else{
			shell.setBackground(color);
			contentContainer.setBackground(color);		
		}
		
		Composite pageComposite = (Composite)configurer.createPageComposite(contentContainer);		
	    FormData formData = new FormData();
	    // Offsets of 2 from the 0% edges and -2 from the 100% edges inset the page on every side.
	    // In a 400x300 container the page spans (2,2) to (398,298), leaving a two-pixel frame in
	    // the background color.
	    formData.top = new FormAttachment(0, 2);
	    formData.left = new FormAttachment(0, 2);
	    formData.right = new FormAttachment(100, -2);
	    formData.bottom = new FormAttachment(100, -2);
	    pageComposite.setLayoutData(formData);
	    
	    // The cool bar is created inside the page composite but hidden, so no toolbar shows.
	    Control coolBar = configurer.createCoolBarControl(pageComposite);
	    coolBar.setVisible(false);
	    
		// Ties the color's lifetime to the shell, since an SWT Color holds a system resource that
		// must be disposed explicitly.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				color.dispose();
			}
		});

	    // Lays out the page once its children exist; true makes cached child sizes be recomputed.
	    pageComposite.layout(true);
	    
    }
    
	public void preWindowOpen() {

		IContextService service = getWindowConfigurer().getWindow().getService(IContextService.class);
		// Activated before the window opens; the returned activation is kept for release on close.
		contextActivation = service.activateContext("com.ibm.rtc.meetings.application.context"); //$NON-NLS-1$
	}
	
	public void postWindowCreate() {	
		super.postWindowCreate();
		//Mark the shell as restored when a Personality is attached and its bounds differ
		IWorkbenchWindowConfigurer config = getWindowConfigurer(); 
		// The Personality is looked up with its class name as the configurer's data key; without
		// one, nothing is marked.
		Personality personality = (Personality) config.getData(Personality.class.getName());
		if(personality !=null){			
			Rectangle normal = config.getWindow().getShell().getBounds();				
			Rectangle restored = config.getWindow().getShell().getBounds();				
			if(normal !=null && restored !=null){			
				if(!normal.equals(restored)){
					getWindowConfigurer().getWindow().getShell().setData("RESTORED_BOUNDS", new Boolean(true)); //$NON-NLS-1$
				}
			}
		}		
	}
    
    /**
     * After the window is opened, this method is called.
     */
    public void postWindowOpen() 
    {
    	// Runs after the page and its sashes exist, so the walk from the shell reaches every sash.
    	// High contrast uses the system info background; otherwise it uses the frame color from
    	// createWindowContents.
    	Shell shell = this.getWindowConfigurer().getWindow().getShell();
		
		if(Display.getDefault().getHighContrast()){
			Color backgrndColor = Display.getDefault().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
			setSashColors(backgrndColor, shell);			
		}else{
			setSashColors(this.color, shell);
		}
    }
    
    public boolean preWindowShellClose()
    {    	
		// revert the active perspective before the window closes
        IWorkbenchWindow window = this.getWindowConfigurer().getWindow();
        // Always returns true below, so the close goes ahead; the steps here only prepare for it.
        if (window != null)
        { 
        	IWorkbenchPage activePage = window.getActivePage();
        	IWorkbench _workbench = window.getWorkbench();
        	if (activePage != null && _workbench != null)
        	{	
                IPerspectiveRegistry _perspectiveRegistry = _workbench.getPerspectiveRegistry();
                IPerspectiveDescriptor activePespectiveDescriptor = activePage.getPerspective();
                
                if (_perspectiveRegistry != null && activePespectiveDescriptor != null)
                {
                	// Reverting discards saved user changes to the active perspective, so it goes
                	// back to its defined layout.
                	_perspectiveRegistry.revertPerspective(activePespectiveDescriptor);
                }
	            // Taken only on macOS with the cocoa windowing system, compared without regard to
	            // case.
	            if(OSUtils.isMac() && OSUtils.getWindowingSystem().equalsIgnoreCase("cocoa")){
	            	// On Cocoa, move focus to a view other than the messages view before closing
	            	// to avoid an SWT bug
	            	if (logger.isLoggable(Level.FINE)) {
	            		logger.fine("Cocoa Windowing System, moving focus to prevent underlying SWT bug");
	            	}
	            	// Looks for the first view whose id is not the messages view. getView(false)
	            	// does not create the part, so a view that is not yet created gets no focus,
	            	// yet the loop still stops at it.
	            	IViewReference[] viewRefs = activePage.getViewReferences();
	            	for (int i=0;i<viewRefs.length;i++) {
	                	if (!viewRefs[i].getId().equalsIgnoreCase("com.ibm.rtc.spaces.messages.view")) { //$NON-NLS-1$
	                		IViewPart viewPart = viewRefs[i].getView(false);
	                		if (viewPart != null) {
	                			viewPart.setFocus();
	                		}
	                		break; // we only need one view to move the focus to, so don't loop any more
	                	}
	            	}
	            }
        	}
        	// Released whenever the window exists, even when there is no active page.
        	if (contextActivation != null) {
        		IContextService service = window.getService(IContextService.class);
        		service.deactivateContext(contextActivation);
        	}
        }
    	return true;
    }




	//Utility methods
	public static void setSashColors(Color backgrndColor, Composite composite) {
		Control[] children = composite.getChildren();
		if (children != null) {
			for (int index = 0; index < children.length; index++) {
				if (children[index] instanceof Sash) {
					children[index].setBackground(backgrndColor);
					children[index].setForeground(backgrndColor);
				} else if (children[index] instanceof Composite) {
					setSashColors(backgrndColor, (Composite) children[index]);
				}
			}
		}
	}


}
