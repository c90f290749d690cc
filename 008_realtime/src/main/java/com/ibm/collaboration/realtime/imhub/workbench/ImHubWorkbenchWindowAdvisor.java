package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.imhub.CommunityPreferenceHelper;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubView;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.ui.css.StyleManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * The workbench window advisor. Is responsible for the configuration of the
 * window and the action bars.  We also remember the window position/size when
 * it is deactivated or closed, for the next open.
 * 
 */
public class ImHubWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{
    /**
     * The logger for this package.
     */
    private static final Logger logger = Logger.getLogger(ImHubWorkbenchWindowAdvisor.class.getPackage().getName());

    public ImHubWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
	super(configurer);
	// The view is marked standalone as soon as this advisor is constructed.
	ImHubView.setStandaloneView(true);
    }

    public ActionBarAdvisor createActionBarAdvisor(
	    IActionBarConfigurer configurer) {
	return new ImHubActionBarAdvisor(configurer);
    }

    public void openIntro() {
    }

    /**
     * {@inheritDoc}
     */
    public void preWindowOpen() {
	IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
	// An unset preference reads as 0, and 0 means "use the default" below.
	int xsize = ImHub.getDefault().getPluginPreferences().getInt("xsize");
	int ysize = ImHub.getDefault().getPluginPreferences().getInt("ysize");
	int maxysize = 600;
	try {
	    // The default height is three quarters of the primary monitor height. For a 1080-pixel
	    // monitor that is 810, and the window opens at 780 after the 30 is subtracted. 600 is the
	    // fallback if the monitor lookup throws.
	    maxysize = (3*configurer.getWorkbenchConfigurer().getWorkbench().getDisplay().getPrimaryMonitor().getBounds().height/4);
	    // Only on first run with high contrast and a system font over 14 points: the width becomes
	    // 600, capped at the screen width, and the height uses the full client area.
	    if( xsize == 0 && SwtUtils.usingHighContrast())
	    {
		
		Rectangle ca = configurer.getWorkbenchConfigurer().getWorkbench().getDisplay().getPrimaryMonitor().getClientArea();
		Rectangle ssize = configurer.getWorkbenchConfigurer().getWorkbench().getDisplay().getPrimaryMonitor().getBounds();
		Font font = Display.getDefault().getSystemFont();
		if(font!=null) {
		    FontData[] fonts = font.getFontData();
		    if(fonts!=null && fonts.length>0) {
			if( fonts[0].getHeight()>14 && xsize == 0 )
			{
			    xsize = 600;
			    if( ssize.width<xsize)
				xsize = ssize.width;
			    maxysize = ca.height;
			}
		    }
		}
	    }
	} catch (Throwable t) {
	}
	// A saved size of 0 or less falls back to a width of 280 and a height of maxysize - 30.
	configurer.setInitialSize(new Point((xsize >0 ? xsize : 280), (ysize >0 ? ysize : maxysize -30)));

	configurer.setShowCoolBar(false);
	configurer.setShowStatusLine(false);
	configurer.setShowPerspectiveBar(false);
	configurer.setShowFastViewBars(false);
	// Bounds are saved on every deactivation as well as on close, so the last geometry is kept
	// even if the window is never closed.
	configurer.getWorkbenchConfigurer().getWorkbench().addWindowListener(
		new IWindowListener() {

		    public void windowDeactivated(IWorkbenchWindow iww) {
			if (iww != getWindowConfigurer().getWindow()) {
			    return; // another window, such as a meeting's: its bounds are not this window's
			}
			Shell shell = iww.getShell();
			ImHub.getDefault().getPluginPreferences().setValue("xsize",
				shell.getBounds().width);
			ImHub.getDefault().getPluginPreferences().setValue("ysize",
				shell.getBounds().height);
			ImHub.getDefault().getPluginPreferences().setValue("xpos",
				shell.getBounds().x);
			ImHub.getDefault().getPluginPreferences().setValue("ypos",
				shell.getBounds().y);
			ImHub.getDefault().savePluginPreferences();

		    }

		    public void windowActivated(IWorkbenchWindow iww) {
		    }

		    public void windowClosed(IWorkbenchWindow iww) {
			if (iww != getWindowConfigurer().getWindow()) {
			    return;
			}
			Shell shell = iww.getShell();
			// The 4.18 workbench tells of the close when the shell is gone; the bounds were
			// saved when the window was deactivated on its way to closing.
			if (shell != null) {
			ImHub.getDefault().getPluginPreferences().setValue("xsize",
				shell.getBounds().width);
			ImHub.getDefault().getPluginPreferences().setValue("ysize",
				shell.getBounds().height);
			ImHub.getDefault().getPluginPreferences().setValue("xpos",
				shell.getBounds().x);
			ImHub.getDefault().getPluginPreferences().setValue("ypos",
				shell.getBounds().y);
			ImHub.getDefault().savePluginPreferences();
			}

			// The listener removes itself on close so it does not outlive this window.
			getWindowConfigurer().getWorkbenchConfigurer()
				.getWorkbench().removeWindowListener(this);

		    }

		    public void windowOpened(IWorkbenchWindow iww) {
		    }
		});
    }

    /**
     * {@inheritDoc}
     */
    public void postWindowCreate() {
	// Closing the last window exits the workbench as a whole: the 4.18 workbench ends its event
	// loop with the last window anyway, and a window closed on its own leaves a model without one.
	getWindowConfigurer().getWorkbenchConfigurer()
		.setExitOnLastWindowClose(true);
	// The style service that the chat window's add-ons style with, installed as the shelf window's
	// processTheme does.
	if (Display.getDefault().getData("com.ibm.rcp.swt.swidgets.StyleService") == null) //$NON-NLS-1$
	    Display.getDefault().setData("com.ibm.rcp.swt.swidgets.StyleService", StyleManager.getInstance(Display.getDefault())); //$NON-NLS-1$

	try {
	    final Shell shell = getWindowConfigurer().getWindow().getShell();
	    Image[] shellImages = ImHub.getDefault().getShellImages();
	    if(shellImages!=null) {
		shell.setImages(shellImages);
		// Disposes the shell images when the shell is disposed. The isDisposed check avoids
		// disposing an image twice.
		shell.addDisposeListener(new DisposeListener() {
		    public void widgetDisposed(DisposeEvent e) {
							Image[] shellImages = shell.getImages();
							if(shellImages!=null) {
							    for(int index=0; index<shellImages.length; index++) {
								if(!shellImages[index].isDisposed()) {
								    shellImages[index].dispose();
								}
							    }
							}
		    }
		});
	    }
	    shell.setText(Messages.lotusSametimeConnect);
	} catch (Throwable thrown) {
	    // A failure setting the icons or title is logged and does not stop the position restore
	    // below.
	    if(logger.isLoggable(Level.SEVERE)) {
		logger.log(Level.SEVERE, NLS.bind(LogMessages.err_exCreatingView, "com.ibm.collaboration.realtime.imhub"), thrown);
	    }
	}
	int xpos = ImHub.getDefault().getPluginPreferences().getInt("xpos");
	int ypos = ImHub.getDefault().getPluginPreferences().getInt("ypos");
	// Restored only when both coordinates are positive. A saved 0 or negative value leaves the
	// platform's default placement.
	if (xpos > 0 && ypos > 0) {
	    getWindowConfigurer().getWindow().getShell().setLocation(xpos,
		    ypos);
	}

    }

    /**
     * Stand-alone, ImHubViewPart leaves the community preference pages to the window, as the shelf
     * window does in its postWindowOpen: set up once the service hub is up. The platform login
     * opens the account store, where saved passwords are kept, as the shelf window's advisor
     * does; the login at start waits for it, and its sign-in is told through the message
     * processor, so it runs once that has started.
     */
    public void postWindowOpen() {
	if (MessageProcessor.isStarted()) {
	    doPlatformLogin();
	} else {
	    MessageProcessor.addMessageProcessorListener(new MessageProcessorListener() {
		public void handleMessageProcessorEvent(MessageProcessorEvent event) {
		    if (MessageProcessor.isStarted()) {
			MessageProcessor.removeMessageProcessorListener(this);
			doPlatformLogin();
		    }
		}
	    });
	}
	if (ServiceHub.isInitialized()) {
	    CommunityPreferenceHelper.getInstance().initCommunityPreferencePages();
	    return;
	}
	ServiceHub.addServiceHubListener(new ServiceHubListener() {
	    public void handleServiceHubEvent(ServiceHubEvent evt) {
		// event type 1: the service hub has been initialized
		if (1 == evt.getType()) {
		    ServiceHub.removeServiceHubListener(this);
		    CommunityPreferenceHelper.getInstance().initCommunityPreferencePages();
		}
	    }
	});
    }

    private void doPlatformLogin() {
	if (logger.isLoggable(Level.FINEST)) {
	    logger.finest(LogMessages.executingPlatformLoginFromPostWindowCreate);
	}
	CredentialStoreUtil.getCredentialStoreMgr().doPlatformLogin();
    }
}
