package com.ibm.collaboration.realtime.instant.team;

import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class ITDlgAbout extends Dialog {

	protected Object result;
	protected Shell shell;

	public ITDlgAbout(Shell parent, int style) {
		super(parent, style);
	}

	public ITDlgAbout(Shell parent) {
		this(parent, 0);
	}

	/**
	 * Open the dialog.
	 */
	public Object open() {
		// The dialog shell is created on the parent's display, so the loop below must pump that
		// same display.
		Display display = getParent().getDisplay();
		createContents();
		shell.open();
		// Nested event loop: it returns only after OK or the window's close box disposes the
		// shell, and sleep avoids spinning while the event queue is empty.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;
	}

	/**
	 * Centers the shell on the same monitor the parent shell is on.
	 */
	protected void centerOnMonitor() {
		// Uses the client area of the parent's monitor, not the primary monitor. Example: client
		// area x=0, width=1920 and a shell 400 wide gives x = 0 + (1920-400)/2 = 760. It must run
		// after pack so the bounds are the final size.
		Rectangle monitorArea = getParent().getMonitor().getClientArea();
		Rectangle bounds = shell.getBounds();
		shell.setLocation(
				monitorArea.x + (monitorArea.width - bounds.width) / 2,
				monitorArea.y + (monitorArea.height - bounds.height) / 2);
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(),
				SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("About Instant Team Sessions");
		ITWindowIcons.apply(shell);

		// Zero margins and spacing let the white column and the separator reach the shell edges.
		GridLayout shellLayout = new GridLayout(1, false);
		shellLayout.marginWidth = 0;
		shellLayout.marginHeight = 0;
		shellLayout.verticalSpacing = 0;
		shell.setLayout(shellLayout);

		// --- content column (image + text) on a white background ---
		final Composite content = new Composite(shell, SWT.NONE);
		content.setBackground(shell.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		// INHERIT_FORCE makes the labels, links and canvas draw on the white background instead of
		// their own.
		content.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData contentData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// 392 fixes the dialog's content width; the 344 in centeredLabel is derived from it and
		// the 24px margins, so change both together.
		contentData.widthHint = 392;
		content.setLayoutData(contentData);
		GridLayout contentLayout = new GridLayout(1, false);
		contentLayout.marginWidth = 24;
		contentLayout.marginHeight = 14;
		contentLayout.verticalSpacing = 7;
		content.setLayout(contentLayout);

		// Logo painted directly onto a canvas.
		final org.eclipse.swt.graphics.Image logo = ResourceManager
				.getPluginImage(Activator.getDefault(), "images/instantlogo.jpg");
		// Paint the whole image, shifted up 35px, into a 76px tall canvas.
		final org.eclipse.swt.widgets.Canvas logoCanvas = new org.eclipse.swt.widgets.Canvas(
				content, SWT.NONE);
		GridData logoData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		// The canvas is as wide as the image but only 76px tall. Drawing at y=-35 shows image rows
		// 35 through 110 and clips the rest.
		logoData.widthHint = logo.getBounds().width;
		logoData.heightHint = 76;
		logoCanvas.setLayoutData(logoData);
		logoCanvas.addPaintListener(
				e -> e.gc.drawImage(logo, 0, -35));

		// Title — bold 14pt, same font family.
		Label title = centeredLabel(content, "Instant Team Sessions");
		// getFontData returns copies, so editing them does not change the label's current font
		// until a new Font is built from them.
		org.eclipse.swt.graphics.FontData[] titleFd = title.getFont().getFontData();
		for (org.eclipse.swt.graphics.FontData fd : titleFd) {
			fd.setHeight(14);
			fd.setStyle(SWT.BOLD);
		}
		// A Font created here must be disposed explicitly; tying it to the shell's dispose frees
		// it when the dialog closes.
		final org.eclipse.swt.graphics.Font boldFont = new org.eclipse.swt.graphics.Font(shell.getDisplay(), titleFd);
		title.setFont(boldFont);
		shell.addDisposeListener(e -> boldFont.dispose());

		// Version
		String version = Activator.getDefault().getBundle()
				.getHeaders("").get("Bundle-Version");
		// getHeaders("") reads the raw manifest headers. If Bundle-Version is absent, get returns
		// null and the label reads "Version null".
		centeredLabel(content, "Version " + version);

		// Copyright, with a little extra space above it.
		Label copyright = centeredLabel(content,
				"Copyright \u00A9 2026 Acme Widgets Co.\nd/b/a Acme Software.");
		((GridData) copyright.getLayoutData()).verticalIndent = 5;

		// Links — centered
		centeredLink(content, "https://www.vendor.example", "www.vendor.example");
		centeredLink(content, "https://www.product.example", "www.product.example");

		// --- separator ---
		new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL)
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// --- OK button ---
		Composite buttonBar = new Composite(shell, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout buttonBarLayout = new GridLayout(1, false);
		buttonBarLayout.marginWidth = 12;
		buttonBarLayout.marginHeight = 10;
		buttonBar.setLayout(buttonBarLayout);

		Button okButton = new Button(buttonBar, SWT.PUSH);
		okButton.setText("OK");
		// SWT.END with horizontal grab pushes the OK button to the right edge of the bar.
		GridData okData = new GridData(SWT.END, SWT.CENTER, true, false);
		okData.widthHint = 80;
		// Height is at least 26 but never smaller than the platform's natural button height; for
		// example, a natural height of 31 gives 31.
		okData.heightHint = Math.max(26, okButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		okButton.setLayoutData(okData);
		// Closing the shell disposes it, which ends the loop in open.
		okButton.addListener(SWT.Selection, e -> shell.close());
		// Makes Enter activate OK.
		shell.setDefaultButton(okButton);

		// pack must come before centerOnMonitor, which reads the packed bounds.
		shell.pack();
		centerOnMonitor();
	}

	/** Centered, word-wrapped label at the dialog's content width. */
	private Label centeredLabel(Composite parent, String text) {
		// SWT.WRAP only wraps against a width, which the widthHint below supplies. SWT.CENTER
		// centers the text inside the full-width label.
		Label label = new Label(parent, SWT.WRAP | SWT.CENTER);
		label.setText(text);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 344; // 392 - 2*24 margins
		label.setLayoutData(data);
		return label;
	}

	/** A centered clickable link that opens url in a browser. */
	private void centeredLink(Composite parent, String url, String label) {
		Link link = new Link(parent, SWT.NONE);
		// url and label are inserted into the link markup unescaped.
		link.setText("<a href=\"" + url + "\">" + label + "</a>");
		link.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		// For a Link, the selection event's text is the anchor's href, so the url is what gets
		// launched.
		link.addListener(SWT.Selection,
				e -> org.eclipse.swt.program.Program.launch(e.text));
	}
}
