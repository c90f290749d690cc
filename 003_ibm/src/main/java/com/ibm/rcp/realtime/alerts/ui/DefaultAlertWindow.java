package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.ICTAlertData;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.AlertController;
import com.ibm.collaboration.realtime.ui.AlertController2;
import com.ibm.collaboration.realtime.ui.AlertControllerEvent;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.AlertListener;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.rcp.jface.window.effects.TransitionEffect;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The alert window of the client: a small shell in a corner of the screen with a handle bar to
 * move it, a title row with a close button, the message ({@link DefaultAlertContentComposite})
 * and the tool bar of the alert's actions ({@link DefaultAlertToolBar}). It comes and goes with
 * the transition effect of its settings and tells its controller how it was closed.
 */
public class DefaultAlertWindow extends AlertWindow implements AlertListener {

	private static final Logger logger = Logger.getLogger(DefaultAlertWindow.class.getName());

	/** Close types told to an {@link AlertController2}: by the user's close button. */
	public static final int CLOSED_BY_USER = 0;

	/** Closed when its time was up. */
	public static final int CLOSED_AUTOMATICALLY = 1;

	/** Closed by one of its actions. */
	public static final int CLOSED_BY_ACTION = 2;

	private AlertController alertController;

	private Shell shell;

	private DefaultAlertContentComposite content;

	private DefaultAlertToolBar toolBar;

	private TransitionEffect effect;

	private int closeType = CLOSED_AUTOMATICALLY;

	public DefaultAlertWindow() {
	}

	public DefaultAlertWindow(AlertOptions alertData, AlertController alertController) {
		setAlertData(alertData);
		setAlertController(alertController);
	}

	public void setAlertController(AlertController alertController) {
		this.alertController = alertController;
		if (alertController instanceof AlertController2) {
			((AlertController2) alertController).setAlertListener(this);
		}
	}

	public Shell getAlertShell() {
		return shell;
	}

	/** The person the alert is from; null when the alert names none or no one matches. */
	public Person getSender() {
		if (alertData == null || alertData.getSenderId() == null) {
			return null;
		}
		try {
			PeopleService service = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
			return service != null ? service.getPersonById(alertData.getSenderId()) : null;
		} catch (ServiceException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
			return null;
		}
	}

	/** True when the alert sits in a west corner of the screen. */
	public boolean alertOnLeft() {
		String corner = alertSettingsData != null ? alertSettingsData.getAlertCorner() : null;
		return corner != null && corner.indexOf('W') > -1;
	}

	/** The user took hold of the window: it no longer closes by itself. */
	public void handleAlertWindowModified() {
		if (effect != null) {
			effect.setSticky(true);
		}
	}

	/** After the user moved it, the window stays where it was put as a standard alert. */
	public void convertToStandardShell() {
		handleAlertWindowModified();
		if (alertSettingsData != null) {
			alertSettingsData.setAlertWindowType(AlertSettingsData.ALERT_WINDOW_TYPE_STANDARD);
		}
		if (shell != null && !shell.isDisposed()) {
			shell.setActive();
		}
	}

	public void alert() {
		if (alertSettingsData == null) {
			alertSettingsData = alertData instanceof ICTAlertData ? ((ICTAlertData) alertData).getAlertSettingsData()
					: AlertManagerPlugin.getDefault().getAlertSettings((String) null);
		}
		if (AlertSettingsData.ALERT_WINDOW_TYPE_DISABLED.equals(alertSettingsData.getAlertWindowType()) || alertData == null) {
			return;
		}
		if (alertSettingsData.getAlertCorner() == null) {
			alertSettingsData.setAlertCorner(AlertSettingsData.ALERT_CORNER_VALUE_SE);
		}
		if (AlertSettingsData.ALERT_WINDOW_TYPE_STANDARD.equals(alertSettingsData.getAlertWindowType())) {
			// a standard window neither slides nor closes by itself (the alert settings offer neither for it)
			alertSettingsData.setCloseAlerts(false);
			alertSettingsData.setAlertTransitionEffect(AlertSettingsData.ALERT_TRANSITION_EFFECT_VALUE_NONE);
		}
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
		shell.setText(alertData.getTitle() != null ? alertData.getTitle() : ""); //$NON-NLS-1$
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		shell.setLayout(layout);

		Composite body;
		if (alertOnLeft()) {
			body = createBody();
			createHandleBar();
		} else {
			createHandleBar();
			body = createBody();
		}
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (toolBar != null) {
					toolBar.disableToolbar();
				}
				notifyController();
			}
		});
		shell.setBounds(getAlertBounds(display));
		shell.layout(true, true);
		effect = AlertWindowFactory.getTransitionEffect(this, alertSettingsData.getAlertTransitionEffect());
	}

	private void createHandleBar() {
		AlertWindowHandleBar handleBar = new AlertWindowHandleBar(this, SWT.NONE);
		handleBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
		if (alertData instanceof AlertInfo && ((AlertInfo) alertData).getHighlightColor() != null) {
			handleBar.setHighlightRectangleColor(((AlertInfo) alertData).getHighlightColor());
		}
	}

	private Composite createBody() {
		Composite body = new Composite(shell, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		body.setLayout(layout);

		Composite title = new Composite(body, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		GridLayout titleLayout = new GridLayout(3, false);
		titleLayout.marginHeight = 2;
		title.setLayout(titleLayout);
		Label icon = new Label(title, SWT.NONE);
		if (alertData.getIcon() != null) {
			icon.setImage(alertData.getIcon());
		}
		Label text = new Label(title, SWT.NONE);
		text.setText(alertData.getTitle() != null ? alertData.getTitle() : ""); //$NON-NLS-1$
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button close = new Button(title, SWT.PUSH | SWT.FLAT);
		close.setText("\u00d7"); //$NON-NLS-1$
		close.setToolTipText(IDialogConstants.CLOSE_LABEL);
		close.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close(CLOSED_BY_USER);
			}
		});

		content = new DefaultAlertContentComposite(alertData, this, body, SWT.NONE);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		toolBar = new DefaultAlertToolBar(alertData, this);
		Control bar = toolBar.buildToolBar(body);
		if (bar != null) {
			bar.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		}
		return body;
	}

	/** The bounds in the corner of the settings, the edge padding away from the screen's edge. */
	private Rectangle getAlertBounds(Display display) {
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		int width = alertSettingsData.getAlertWidth() > 0 ? alertSettingsData.getAlertWidth() : 250;
		int height = alertSettingsData.getAlertHeight() > 0 ? alertSettingsData.getAlertHeight() : 175;
		int padding = alertSettingsData.getAlertEdgePadding();
		String corner = alertSettingsData.getAlertCorner();
		int x = corner.indexOf('W') > -1 ? area.x + padding : area.x + area.width - width - padding;
		int y = corner.indexOf('N') > -1 ? area.y + padding : area.y + area.height - height - padding;
		return new Rectangle(x, y, width, height);
	}

	public void closeAlert() {
		close(CLOSED_BY_ACTION);
	}

	private void close(int type) {
		closeType = type;
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}

	private void notifyController() {
		if (alertController == null) {
			return;
		}
		AlertController controller = alertController;
		alertController = null;
		try {
			if (controller instanceof AlertController2) {
				boolean checked = content != null && content.checkbox != null && !content.checkbox.isDisposed()
						&& content.checkbox.getSelection();
				((AlertController2) controller).alertClosed(new AlertControllerEvent(closeType, checked));
			} else {
				controller.alertClosed();
			}
		} catch (RuntimeException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
}
