/*
 * Shows a non-modal progress window while a share is being prepared and can switch it to a failure
 * message. createDialogArea builds a dark gradient banner with header text above a stacked area
 * that holds a preparing screen, with a seven-step progress indicator, and a failure screen; the
 * preparing screen is shown first. incrementIndicator advances the indicator from any thread, and
 * showFailedScreen brings the failure screen to the top with the given text and relabels the
 * button. The single button reports the session stopped to the plugin and asks DialogManager to
 * close the dialog by meeting id. Fonts and the banner image are made in createDialogArea and
 * freed when the dialog area is disposed.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ProgressDialog extends TrayDialog {
	
	private Composite area;
	
	private Composite _preparingComposite;
	private Composite _failedComposite;
	
	private Button _closeButton;
	
	private ProgressIndicator _indicator = null;
	
	private StackLayout _stackLayout;
	
	private static final int BASE_WIDTH = 400;
	private static final int BASE_HEIGHT = 250;
	
	/**
	 * Key passed to DialogManager.closeDialog when the button is pressed.
	 */
	private String _meetingId;
	
	/**
	 * Created in createDialogArea and disposed together with the dialog area.
	 */
	private Font _arialRegularFont = null;
	private Font _arialBoldFont = null;
	private Font _arialBannerFont = null;
	
	private Image titleBackgroundImage;

	public ProgressDialog(Shell parent, String meetingId) {
		super(parent);
		_meetingId = meetingId;
		// With blocking off, open() returns at once instead of running an event loop, so the
		// caller keeps control while the window is shown.
		setShellStyle(SWT.DIALOG_TRIM | SWT.MIN | SWT.RESIZE | getDefaultOrientation());
		setBlockOnOpen(false);
	}

	protected Control createDialogArea(Composite parent) {
		area = (Composite) super.createDialogArea(parent);
		area.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		area.setLayout(layout);
		
		// Declare fonts
		FontData arialRegFD = new FontData("Arial",9,SWT.NORMAL);
		_arialRegularFont = new Font(Display.getDefault(),arialRegFD);
		FontData arialBoldFD = new FontData("Arial",13,SWT.BOLD);
		_arialBoldFont = new Font(Display.getDefault(),arialBoldFD);
		FontData arialBannerFD = new FontData("Arial",11,SWT.NORMAL);
		_arialBannerFont = new Font(Display.getDefault(),arialBannerFD);
		
		// Create title area
		Composite topArea = new Composite(area, SWT.NONE);
		topArea.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout topAreaLayout = new GridLayout(1,false);
		topArea.setLayout(topAreaLayout);
		GridData topAreaLayoutData = new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
		topArea.setLayoutData(topAreaLayoutData);
		
		// The banner image is 300 pixels wide (BASE_WIDTH minus 100) and 265 tall; the gradient
		// below fills its top 250 rows, from gray 70,70,70 at the top to 17,17,17 at the bottom.
		titleBackgroundImage = new Image(Display.getDefault(),BASE_WIDTH-100,265);
		GC gc = new GC(titleBackgroundImage);
		Color gradientTop = new Color(Display.getCurrent(),70,70,70);
		Color gradientBottom = new Color(Display.getCurrent(),17,17,17);
		gc.setForeground(gradientTop);
		gc.setBackground(gradientBottom);
		gc.fillGradientRectangle(0,0,BASE_WIDTH-100,BASE_HEIGHT,true);
		// The GC and both colors are disposed right after drawing because the finished image no
		// longer needs them; the image itself must live as long as the banner, so its disposal
		// waits for the dispose listener.
		gc.dispose();
		gradientTop.dispose();
		gradientBottom.dispose();
		topArea.setBackgroundImage(titleBackgroundImage);
		// The labels use these fonts until the area goes away, so they are freed only here,
		// together with the banner image.
		area.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				_arialRegularFont.dispose();
				_arialBoldFont.dispose();
				_arialBannerFont.dispose();
				titleBackgroundImage.dispose();
			}
		});
		
		// Add header label
		CLabel hLabel = new CLabel(topArea,SWT.NONE);
		hLabel.setFont(_arialBoldFont);
		hLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		hLabel.setBounds(12,5,410,21);
		hLabel.setText(Messages.hostprogress_header);
		
		// Add descriptive label
		CLabel desLabel = new CLabel(topArea,SWT.NONE);
		desLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		desLabel.setFont(_arialRegularFont);
		desLabel.setBounds(13,24,422,26);
		desLabel.setText(Messages.hostprogress_subheader);
		
		// Create area which will contain the stacked content screens
		Composite grayArea = new Composite(area,SWT.NONE);
		// StackLayout shows one child at a time, chosen by topControl; both screens are built now,
		// and showFailedScreen only changes which one is on top.
		_stackLayout = new StackLayout();
		grayArea.setLayout(_stackLayout);
		GridData grayAreaLayoutData = new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
		grayArea.setLayoutData(grayAreaLayoutData);
	
		_failedComposite = new Composite(grayArea,1);
		_preparingComposite = new Composite(grayArea,SWT.NONE);
		
		GridData _preparingCompositeLayoutData = new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
		_preparingComposite.setLayoutData(_preparingCompositeLayoutData);
		_preparingComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Both screens are drawn after the fonts exist, because they use _arialBannerFont.
		drawPreparingScreen();
		drawFailedScreen();
		
		_stackLayout.topControl = _preparingComposite;
		area.layout();
		return area;
	}
	
	/**
	 * getShell() is used before super.open(), so the shell must already exist, that is, create()
	 * must have run before open().
	 */
	public int open() {
		ImageRegistry imageRegistry = InstantSharePlugin.getDefault().getImageRegistry();
		getShell().setText(Messages.productName);
		getShell().setImage(imageRegistry.get("floatingtoolbar"));
		return super.open();
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// One button serves as Cancel while preparing and as Close after showFailedScreen relabels
		// it; either way it stops the session and closes the dialog through DialogManager.
		_closeButton = createButton(parent, IDialogConstants.OK_ID, Messages.hostprogress_cancelbutton, true);
		_closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				InstantSharePlugin.getDefault().sessionStopped();
				DialogManager.getDialogManager().closeDialog(_meetingId);
			}
		});
	}
	
	protected Point getInitialSize() {
		return new Point(BASE_WIDTH, BASE_HEIGHT);
	}

	private void drawPreparingScreen() {
		GridLayout contentAreaLayout = new GridLayout(1,false);
		_preparingComposite.setLayout(contentAreaLayout);

		GridData indicatorLayoutData = new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
		// This layout data replaces the one set in createDialogArea, asking for a 60 pixel tall
		// preparing screen.
		indicatorLayoutData.heightHint=60;
		_preparingComposite.setLayoutData(indicatorLayoutData);
		
		CLabel progLabel = new CLabel(_preparingComposite,SWT.NONE);
		GridData progLabelLayoutData = new GridData(SWT.FILL,SWT.CENTER,true,false,1,1);
		progLabel.setLayoutData(progLabelLayoutData);
		progLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		progLabel.setLocation(25,11);
		progLabel.setSize(231,22);
		progLabel.setFont(_arialBannerFont);
		progLabel.setText(Messages.hostprogress_action);
	
		_indicator = new ProgressIndicator(_preparingComposite);
		GridData indicatorLayoutDataCentered = new GridData(SWT.FILL,SWT.CENTER,true,false,1,1);
		_indicator.setLayoutData(indicatorLayoutDataCentered);
		
		_indicator.setLocation(25,42);
		_indicator.setSize(241,17);
		// Seven units in total; each incrementIndicator call adds one, so after three calls the
		// bar shows 3 of 7.
		_indicator.beginTask(7);  // number of load steps
	}	
	
	/**
	 * Builds a three-column grid holding a spacer label, the wrapping description label and
	 * another spacer, each spanning all three columns; showFailedScreen finds the description by
	 * this position.
	 */
	private void drawFailedScreen() {
		final int DESCR_WIDTH = 380;
		GridLayout contentAreaLayout = new GridLayout();
		contentAreaLayout.numColumns=3;
		contentAreaLayout.marginLeft = 2;
		contentAreaLayout.marginRight = 6;
		_failedComposite.setLayout(contentAreaLayout);

		GridData messageAreaLayoutData = new GridData(SWT.FILL,SWT.FILL,true,false,1,1);
		messageAreaLayoutData.heightHint=60;
		_failedComposite.setLayoutData(messageAreaLayoutData);
		_failedComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		Label line1 = new Label(_failedComposite,SWT.NONE);
		line1.setText(" ");
		line1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		Label descrLabel = new Label(_failedComposite,SWT.WRAP);
		descrLabel.setText(" ");
		descrLabel.setFont(_arialBannerFont);
		descrLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		Label line3 = new Label(_failedComposite,SWT.NONE);
		line3.setText(" ");
		line3.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		GridData gridData1 = new GridData(GridData.FILL_BOTH);
		gridData1.horizontalSpan = 3;
		line1.setLayoutData(gridData1);
		
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.verticalAlignment = GridData.FILL;
		gridData2.horizontalSpan = 3;
		// The 380 pixel width hint gives the wrapping label a width to wrap at, so long failure
		// text breaks into lines instead of widening the dialog.
		gridData2.widthHint = DESCR_WIDTH;
		descrLabel.setLayoutData(gridData2);
		
		GridData gridData3 = new GridData(GridData.FILL_BOTH);
		gridData3.horizontalSpan = 3;
		line3.setLayoutData(gridData3);
	}	

	/**
	 * Relies on the child order from drawFailedScreen, where index 1 is the description label.
	 * Must run on the UI thread after the dialog is created, since it touches widgets and the
	 * close button; the area is then packed and laid out again so the wrapped text gets room.
	 */
	public void showFailedScreen(String title) {
		Control cArray[] = _failedComposite.getChildren();
		((Label)cArray[1]).setText(title);
		_stackLayout.topControl = _failedComposite;
		_closeButton.setText(Messages.hostprogress_closebutton);
		_failedComposite.layout(true);
		area.pack(true);
		area.layout(true, true);
	}
	
	public void setVisible(boolean state) {
		// Hides or shows the shell without closing the dialog, so its widgets and progress state
		// are kept.
		getShell().setVisible(state);
	}
	
	/**
	 * Callable from any thread: the step is posted to the UI thread and skipped if the indicator
	 * has been disposed by then, as happens once the dialog closes.
	 */
	public void incrementIndicator() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!_indicator.isDisposed()) {
					_indicator.worked(1);
				}
			}
		});
	}

}
