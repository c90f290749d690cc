/*
 * A modal, resizable dialog that shows the full contents of an InputStream as read-only monospaced
 * text, titled with the caller's label. open builds the shell, then createContents adds a base
 * composite, a text composite holding the StyledText filled from the stream, and a right-aligned
 * Close button. open then runs its own event loop until the shell is disposed. The button width
 * rule combines a dialog-unit conversion with the button's natural size.
 */
package com.ibm.esupport.collection.viewer.view;

import com.ibm.esupport.collection.viewer.CollectionViewerUIPlugin;
import com.ibm.esupport.internal.collection.viewer.nls.UIStrings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class QuickView extends Dialog {

	private Shell shell = null;

	private Composite baseComposite = null;

	private Composite textComposite = null;

	private Composite baseButtonComposite = null;

	private StyledText styledText = null;

	private String label = null;

	/**
	 * Read to its end in createBrowser; nothing here closes it, so the caller keeps ownership.
	 */
	private InputStream in = null;

	/**
	 * Loaded once when the class is initialized and shared by every dialog.
	 */
	private static Image qvImage = CollectionViewerUIPlugin.getDefault().getImage("QUICK_VIEW");

	public QuickView(Shell parent, String label, InputStream in) {
		// Title bar with close trim, input to the parent application blocked while open, and user
		// resizing allowed.
		this(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		this.in = in;
		this.label = label;
	}

	public QuickView(Shell parent, int style) {
		super(parent, style);
		setText(UIStrings.QUICK_VIEW);
	}

	/**
	 * Blocks the caller by pumping the display's events until the shell is disposed, either by the
	 * Close button or the window trim. It always returns null.
	 */
	public String open() {

		// Create the dialog window
		shell = new Shell(getParent(), getStyle());
		shell.setText(getText() + " " + label);
		shell.setImage(qvImage);

		// Create the dialog area and button bar
		createContents(shell);

		shell.pack();
		// This fixed 800x600 size replaces the size computed by pack.
		shell.setSize(new Point(800, 600));
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return null;
	}

	/**
	 * Creates the dialog's contents
	 * 
	 * @param parent
	 *            the dialog window
	 */
	private void createContents(Shell parent) {

		// set the layout of the dialog window
		parent.setLayout(new GridLayout());

		// create base composite
		createBaseComposite();

		// text composite
		createTextComposite();

		// create styled text
		createBrowser();

		// create button composite
		createButtonComposite();

	}

	private void createBaseComposite() {
		GridLayout baseCompositeLayout = new GridLayout();
		baseCompositeLayout.verticalSpacing = 0;
		baseCompositeLayout.horizontalSpacing = 0;
		baseCompositeLayout.marginHeight = 0;
		baseCompositeLayout.marginWidth = 0;

		GridData baseCompositeLayoutData = new GridData();
		baseCompositeLayoutData.horizontalAlignment = GridData.FILL;
		baseCompositeLayoutData.grabExcessHorizontalSpace = true;
		baseCompositeLayoutData.grabExcessVerticalSpace = true;
		baseCompositeLayoutData.verticalAlignment = GridData.FILL;

		baseComposite = new Composite(shell, SWT.NONE);
		baseComposite.setLayout(baseCompositeLayout);
		baseComposite.setLayoutData(baseCompositeLayoutData);
	}

	private void createTextComposite() {
		GridLayout textCompositeLayout = new GridLayout();

		GridData textCompositeLayoutData = new GridData();
		textCompositeLayoutData.horizontalAlignment = GridData.FILL;
		textCompositeLayoutData.grabExcessHorizontalSpace = true;
		textCompositeLayoutData.grabExcessVerticalSpace = true;
		textCompositeLayoutData.verticalAlignment = GridData.FILL;

		textComposite = new Composite(baseComposite, SWT.NONE);
		textComposite.setLayout(textCompositeLayout);
		textComposite.setLayoutData(textCompositeLayoutData);

	}

	/**
	 * the method creates the styled text for displaying the content read from the input stream.
	 */
	private void createBrowser() {

		// create styled text
		styledText = new StyledText(textComposite, SWT.V_SCROLL | SWT.H_SCROLL);
		// set layout data
		GridData styledTextLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		styledText.setLayoutData(styledTextLayoutData);

		// set the font and styles
		FontData data = new FontData("Courier", 10, SWT.NORMAL);
		// Each dialog creates its own font and disposes it with the StyledText, so closing the
		// dialog frees it.
		final Font font = new Font(getParent().getDisplay(), data);
		styledText.setFont(font);
		styledText.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		styledText.setBackground(styledText.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		styledText.setBackgroundMode(SWT.INHERIT_FORCE);
		styledText.setEditable(false);

		try {
			// Copies the stream in 1024-byte chunks into memory; the whole content must fit in
			// memory.
			final int BUFFER = 1024;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] bytes = new byte[BUFFER];
			int read;
			// The loop ends when read returns -1 at end of stream, or 0.
			while ((read = in.read(bytes)) > 0) {
				outputStream.write(bytes, 0, read);
			}
			// Bytes become text with the platform default charset.
			styledText.setText(outputStream.toString());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createButtonComposite() {
		GridLayout baseButtonCompositeLayout = new GridLayout();

		GridData baseButtonCompositeLayoutData = new GridData();

		// END alignment with horizontal grab pushes the button composite to the right edge.
		baseButtonCompositeLayoutData.horizontalAlignment = SWT.END;
		baseButtonCompositeLayoutData.grabExcessHorizontalSpace = true;

		// Create composite to hold the buttons
		baseButtonComposite = new Composite(baseComposite, SWT.NONE);
		baseButtonComposite.setLayout(baseButtonCompositeLayout);
		baseButtonComposite.setLayoutData(baseButtonCompositeLayoutData);

		Button acceptButton = new Button(baseButtonComposite, SWT.PUSH);
		acceptButton.setText(UIStrings.CLOSE);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// The button is at least the standard dialog button width, and wider if its label needs
		// it.
		gridData.widthHint = Math.max(convertHorizontalDLUsToPixels(acceptButton, IDialogConstants.BUTTON_WIDTH),
				acceptButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		acceptButton.setLayoutData(gridData);
		acceptButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
	}

	protected int convertHorizontalDLUsToPixels(Control control, int dlu) {
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		int averageWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();

		// Four horizontal dialog units make one average character width. For example, 61 DLUs at
		// an average width of 7 pixels gives round(61 × 1.75) = round(106.75) = 107 pixels.
		return (int) Math.round(dlu * (averageWidth * 0.25));
	}
}
