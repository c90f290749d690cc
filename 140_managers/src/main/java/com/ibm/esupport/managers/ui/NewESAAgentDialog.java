package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog that collects a host name or IP address, a port and a description for an ESA agent.
 * Callers read the values after the shell is disposed.
 */
public class NewESAAgentDialog extends Dialog {

	/**
	 * Constructor
	 * @param parent
	 */
	public NewESAAgentDialog(Shell parent) {
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		super(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);
	}
	
	/**
	 * Builds the widgets and keeps the shell in tempShell so ok() and cancel() can dispose it.
	 * This must run before the setters, which write into the text fields created here.
	 */
	private void displayDialog(Shell shell) {
		tempShell = shell;
		
		shell.setLayout(new GridLayout(1, false));
		
		int prefWidth = 500, prefHeight = 245;
		
		// calculatePosition reads the shell's current size, so the size must be set before the
		// location is computed.
		shell.setSize(prefWidth,prefHeight);
		
		Point position = ResourceManagementUIHelper.calculatePosition(shell.getParent().getShell().getSize(), shell.getSize());
		shell.setLocation(position);
		
		// Display the host name / IP address label
		final Text hostOrIP = new Text(shell,SWT.NONE);
		hostOrIP.setText(UIStrings.HOSTNAME_OR_IP_ADDRESS);
		// A read-only Text with the parent's background serves as a label.
		hostOrIP.setEditable(false);
		hostOrIP.setBackground(hostOrIP.getParent().getBackground());
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		hostOrIP.setLayoutData(layoutData);
		
		inputText = new Text(shell, SWT.BORDER);
		inputText.setFocus();
		inputText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Enter can arrive as CR or LF depending on platform and keypad, so both keys
				// commit the dialog like OK.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.LF) {
					ok();
				}
			}
			public void keyReleased(KeyEvent e) {}	
		});
		
		GridData inputTextGridData = new GridData();
		inputTextGridData.widthHint = 230;
		inputText.setLayoutData(inputTextGridData);
		
		final Label portNum = new Label(shell,SWT.NONE);
		portNum.setText(UIStrings.PORT);
		layoutData = new GridData();
		layoutData.widthHint = 230;
		portNum.setLayoutData(layoutData);
		
		inputText2 = new Text(shell, SWT.BORDER);
		inputText2.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.LF) {
					ok();
				}
			}
			public void keyReleased(KeyEvent e) {}
		});
		inputTextGridData = new GridData();
		inputTextGridData.widthHint = 230;
		inputText2.setLayoutData(inputTextGridData);
		
		final Label description = new Label(shell,SWT.NONE);
		description.setText(UIStrings.DESCRIPTION);
		layoutData = new GridData();
		layoutData.widthHint = 230;
		description.setLayoutData(layoutData);
		
		inputText3 = new Text(shell,SWT.BORDER);
		inputText3.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.CR || e.keyCode == SWT.LF) {
					ok();
				}
			}
			public void keyReleased(KeyEvent e) {}
		});
		inputTextGridData = new GridData();
		inputTextGridData.widthHint = 230;
		inputText3.setLayoutData(inputTextGridData);
		
		Rectangle buttonBounds = new Rectangle(160,20,120,30);
		Composite buttonsContainer = new Composite(shell, SWT.BORDER);
		buttonsContainer.setLayout(new GridLayout(2,false));
		GridData buttonsContainerGridData = new GridData();
		buttonsContainerGridData.horizontalSpan = 2;
		buttonsContainer.setLayoutData(buttonsContainerGridData);
		
		Button b_okButton = new Button(buttonsContainer,SWT.PUSH);
		b_okButton.setBounds(buttonBounds);
		b_okButton.setText(UIStrings.OK);
		b_okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) { ok(); }	
		});
		// While the shell has focus, Enter selects OK as the default button.
		shell.setDefaultButton(b_okButton);
		
		Button cancelButton = new Button(buttonsContainer,SWT.PUSH);
		cancelButton.setBounds(buttonBounds);
		cancelButton.setText(UIStrings.CANCEL);
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) { cancel(); }
		});
		
		shell.pack();
	}
	
	/**
	 * Opens the dialog with empty input fields.
	 * @return The entered IP address; or <code>null</code> if cancelled.
	 */
	public String open() {
		Shell parent = getParent();
		Shell shell = new Shell(parent, getStyle());
		shell.setText(UIStrings.NEW_ESA_AGENT);
		displayDialog(shell);
		shell.open();	
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		return ipAddress;
	}
	
	/**
	 * Opens the dialog with the input fields prefilled.
	 * @param defaultIP the IP to be displayed in the input field.
	 * @param defaultPort the port to be displayed in the input field.
	 * @param defaultDescription the description to be displayed in the input field.
	 * @return The given default IP.
	 */
	public String open(String defaultIP, int defaultPort, String defaultDescription) {
		Shell parent = getParent();
		Shell shell = new Shell(parent, getStyle());
		shell.setText(UIStrings.NEW_ESA_AGENT);
		displayDialog(shell);
		// The fields exist only after displayDialog, and they are filled before the shell is
		// shown.
		setIPAddress(defaultIP);
		setPort(defaultPort);
		setDescription(defaultDescription);
		shell.open();	
		Display display = parent.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		// The edited values are not returned here. Callers read them with getIPAddress, getPort
		// and getDescription.
		return defaultIP;
	}
	
	/**
	 * Returns the IP address of the ESA agent.
	 * @return The IP address of the ESA agent.
	 */
	public String getIPAddress() { return ipAddress; }
	
	/**
	 * Sets the IP address of the ESA agent.
	 * @param string The IP address of the ESA agent.
	 */
	public void setIPAddress(String string) { 
		// inputText must already exist, so this setter works only after displayDialog.
		inputText.setText(string);
		ipAddress = string;
	}
	
	/**
	 * Returns the port of the ESA agent.
	 * @return The port of the ESA agent.
	 */
	public String getPort() { return port; }
	
	/**
	 * Sets the port of the ESA agent.
	 * @param portNumber The port of the ESA agent.
	 */
	public void setPort(int portNumber) {
		// The port is kept as text, e.g. 8080 becomes "8080". ok() copies the field text unparsed,
		// so getPort can return any typed string.
		inputText2.setText(String.valueOf(portNumber));
		port = String.valueOf(portNumber);
	}
	
	public String getDescription() { return description; }
	
	public void setDescription(String description) {
		inputText3.setText(description);
		this.description = description;
	}
	
	private void ok() {
		// The fields are read before dispose because the widgets cannot be queried once the shell
		// is disposed.
		ipAddress = inputText.getText();
		port = inputText2.getText();
		description = inputText3.getText();
		tempShell.dispose();
	}
	
	private void cancel() { 
		// Only ipAddress is cleared; port and description keep the last value set or entered.
		ipAddress = null;
		tempShell.dispose();
	}
	
	/** As follows are the attributes of the class. */
	private String ipAddress = null, port = null, description = null;
	Shell tempShell;
	Text inputText, inputText2, inputText3;
}
