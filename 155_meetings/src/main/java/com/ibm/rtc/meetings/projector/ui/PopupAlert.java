/*
 * Shows a small notification panel that slides up from the bottom edge of its parent, then slides
 * back down and disposes itself. The panel holds a title bar with a close button, an avatar, a
 * header and, when not simple, a timestamp and a two-line message. initLayout gives it FormData
 * offset downward by its own height, and every show or hide call cancels and reschedules one
 * shared PopJob. That job moves the bottom attachment in small steps on the UI thread. Panels can
 * be stacked by attaching one to another, and a departing panel re-attaches the sibling that
 * pointed at it.
 */
package com.ibm.rtc.meetings.projector.ui;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.projector.Activator;
import com.ibm.rtc.meetings.projector.strings.Messages;
import com.ibm.rtc.meetings.ui.custom.TextUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.progress.UIJob;

/**
 * Listens to its own disposal so the colors, fonts and images allocated here are freed, including
 * when PopJob disposes the panel at the end of a hide.
 */
public class PopupAlert extends Composite implements DisposeListener {

	/** Time (in milliseconds) a fully shown popup stays before collapsing */
	private static final long HIDE_TIMER = 5000L;

	/**
	 * Also the height of the one-pixel-wide gradient image drawn in ControlHandler, so the title
	 * bar and its background match outside high contrast.
	 */
	private static final int TITLE_HEIGHT = 24;
	private static final int IMAGE_SIZE = 35;
	private static final int CONTENT_INDENT = 10;
	private static final int LEFT_MARGIN = 12;
	private static final int RIGHT_MARGIN = 12;
	private static final int TOP_MARGIN = 18;
	private static final int BOTTOM_MARGIN = 18;
	/**
	 * Pixel width given to TextUtils for each of the two message lines.
	 */
	private static final int MESSAGE_WIDTH = 179;
	/**
	 * Pixel width given to TextUtils when truncating the header in the non-simple layout.
	 */
	private static final int HEADER_ONE_LINE_WIDTH = 135;
	/**
	 * Width forced on every size computation outside high contrast; labels wrap at this width.
	 */
	private static final int FIXED_WIDTH = 250;

	private Composite titleBar = null;
	private Composite contentsArea = null;

	private Color gradientTop = null;
	private Color gradientBottom = null;
	private Color separatorColor = null;
	private Color borderColor = null;
	private Color messageTextColor = null;
	private Color headerFontColor = null;

	/**
	 * One-pixel-wide gradient for the title bar; null until the first resize, then rebuilt by
	 * ControlHandler when the title bar height changes.
	 */
	private Image headerBackground = null;
	private Image closeIcon = null;

	private Image userPicture = null; // avatar

	private Font headerFont = null;
	private Font titleFont = null;
	private Font timestampFont = null;
	private Font messageFont = null;

	private Label headerLabel = null;
	private Label timestampLabel = null;
	private Label messageLabel = null;
	private Label imageLabel = null;

	/**
	 * Chosen at construction; when true, timestampLabel and messageLabel are never created, so
	 * setTimestamp and setMessage must not be called.
	 */
	boolean isSimple = false;

	/**
	 * Created lazily and reused for every show and hide, so at most one animation step or hide
	 * timer is pending at a time.
	 */
	private PopJob job = null;

	private String alertOwner = null;

	/**
	 * Full texts kept for getAccessibleString, because the labels may show truncated versions.
	 */
	private String nonTruncatedHeader = null;
	private String nonTruncatedMessage = null;

	/**
	 * Records which branch of loadColors ran, so widgetDisposed disposes only colors this widget
	 * created.
	 */
	private boolean isHighContrast;

	/**
	 * Builds the widget tree in a fixed order: colors and fonts must exist before the title bar
	 * and contents area use them. The grid stacks title bar, a one-pixel separator and the
	 * contents area in one column. Its one-pixel margins over the border-colored background leave
	 * a one-pixel frame around the panel.
	 */
	public PopupAlert(Composite parent, int style, boolean simple) {
		super(parent, style);
		isSimple = simple;
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		layout.verticalSpacing = 0;
		this.setLayout(layout);
		loadColors();
		this.setBackground(borderColor);

		loadFonts();
		loadMissingUserImage();

		drawTitleBar();

		Composite separator = new Composite(this, SWT.NONE);
		separator.setBackground(separatorColor);
		GridData sepGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
		sepGD.heightHint = 1;
		separator.setLayoutData(sepGD);

		contentsArea = new Composite(this, SWT.NONE);
		if (getDisplay().getHighContrast()) {
			contentsArea.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		} else {
			contentsArea.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		// Lets child labels take the contents area background instead of their own default
		// background.
		contentsArea.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridData cd = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentsArea.setLayoutData(cd);

		if (simple) {
			drawContentsAreaWithoutMessage();
		} else {
			drawContentsAreaWithMessage();
		}

		// The accessibility handler exposes the full header and message to screen readers, and the
		// control handler keeps the title gradient sized.
		AccessibleControlHandler accessibleControlHandler = new AccessibleControlHandler();
		getAccessible().addAccessibleControlListener(accessibleControlHandler);
		addControlListener(new ControlHandler());
		addDisposeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.widgets.Composite#computeSize(int, int)
	 */
	@Override
	public Point computeSize(int wHint, int hHint) {
		// Always passes changed as true, so each query recomputes child sizes rather than reusing
		// cached ones.
		return computeSize(wHint, hHint, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Outside high contrast the width hint is always replaced by FIXED_WIDTH, so the height is
		// computed for 250 pixels. In high contrast the caller's hints pass through unchanged.
		Point prefSize = null;

		if (getDisplay().getHighContrast()) {
			prefSize = super.computeSize(wHint, hHint, changed);
		} else {
			// Use fixed width
			prefSize = super.computeSize(FIXED_WIDTH, hHint, changed);
		}

		return prefSize;
	}

	/**
	 * Must run before the first showMessage, since PopJob reads this FormData and showAll casts it
	 * without checking. Example: a preferred height of 100 sets the bottom 100 pixels below the
	 * parent's bottom edge, or 100 pixels below the top edge of prevAlert. The right edge sits 2
	 * pixels inside the parent.
	 */
	public void initLayout(PopupAlert prevAlert) {
		Point prefSize = computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Start with the bottom offset by the preferred height so the popup
		// is hidden; the animation then slides it into view.
		FormData formData = new FormData();
		if (prevAlert == null) {
			formData.bottom = new FormAttachment(100, prefSize.y);
		} else {
			formData.bottom = new FormAttachment(prevAlert, prefSize.y);
		}
		formData.right = new FormAttachment(100, -2);
		setLayoutData(formData);
	}

	/**
	 * High contrast uses display system colors, which belong to the display and must not be
	 * disposed. The other branch allocates six colors that widgetDisposed frees.
	 */
	private void loadColors() {
		if (getDisplay().getHighContrast()) {
			isHighContrast = true;
			borderColor = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
			gradientTop = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			gradientBottom = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			messageTextColor = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
			headerFontColor = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
			separatorColor = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		} else {
			isHighContrast = false;
			borderColor = new Color(getDisplay(), 57, 87, 122);
			gradientTop = new Color(getDisplay(), 234, 237, 242);
			gradientBottom = new Color(getDisplay(), 216, 222, 231);
			messageTextColor = new Color(getDisplay(), 0, 0, 0);
			headerFontColor = new Color(getDisplay(), 57, 87, 122);
			separatorColor = new Color(getDisplay(), 128, 145, 165);
		}
	}

	private void loadFonts() {
		// One FontData copy is changed step by step, so the order matters: timestamp 8 pt plain,
		// message 9 pt plain, title 9 pt bold, header 10 pt bold. In high contrast the system
		// height is kept, and only bold is added for title and header.
		FontData fontData = getDisplay().getSystemFont().getFontData()[0];

		if (!getDisplay().getHighContrast()) {
			fontData.setHeight(8);
		}
		timestampFont = new Font(getDisplay(), fontData);

		if (!getDisplay().getHighContrast()) {
			fontData.setHeight(9);
		}
		messageFont = new Font(getDisplay(), fontData);

		fontData.setStyle(SWT.BOLD);
		titleFont = new Font(getDisplay(), fontData);

		if (!getDisplay().getHighContrast()) {
			fontData.setHeight(10);
		}
		headerFont = new Font(getDisplay(), fontData);
	}

	/**
	 * Creates a 35 by 35 image owned by this widget and scales the silhouette into it.
	 * setUserImage later paints over this same image, and widgetDisposed disposes only this copy,
	 * not the source image.
	 */
	private void loadMissingUserImage() {
		// Get and draw the missing user silhouette
		Image original = Activator.getDefault().getImage("Silhouette_35x35.png");
		userPicture = new Image(getDisplay(), IMAGE_SIZE, IMAGE_SIZE);
		GC imgGC = new GC(userPicture);
		imgGC.drawImage(original, 0, 0, original.getBounds().width, original.getBounds().height, 0, 0, IMAGE_SIZE,
				IMAGE_SIZE);
		imgGC.dispose();
	}

	/**
	 * Fonts are always created, so they are disposed unconditionally. The gradient and avatar
	 * images are null-checked and cleared, since the gradient exists only after a resize.
	 */
	public void widgetDisposed(DisposeEvent e) {
		if (!isHighContrast) {
			gradientTop.dispose();
			gradientBottom.dispose();
			headerFontColor.dispose();
			separatorColor.dispose();
			borderColor.dispose();
			messageTextColor.dispose();
		}

		messageFont.dispose();
		timestampFont.dispose();
		titleFont.dispose();
		headerFont.dispose();

		if (headerBackground != null) {
			headerBackground.dispose();
			headerBackground = null;
		}

		if (userPicture != null) {
			userPicture.dispose();
			userPicture = null;
		}
	}

	/**
	 * Two-column grid: the bold title fills the left, and a toolbar with a close button sits at
	 * the right end, 5 pixels from the edge. The close button starts the animated hide, which ends
	 * in disposal. A fixed TITLE_HEIGHT is set only outside high contrast.
	 */
	private void drawTitleBar() {
		titleBar = new Composite(this, SWT.NONE);
		// Lets the title label show the gradient background image set on the title bar.
		titleBar.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridData titleGD = new GridData(SWT.FILL, SWT.TOP, true, false);
		if (!getDisplay().getHighContrast()) {
			titleGD.heightHint = TITLE_HEIGHT;
		}
		titleBar.setLayoutData(titleGD);

		GridLayout titleLayout = new GridLayout();
		titleLayout.numColumns = 2;
		titleLayout.horizontalSpacing = 0;
		titleLayout.verticalSpacing = 0;
		titleLayout.marginWidth = 0;
		titleLayout.marginHeight = 0;
		titleLayout.marginRight = 5;
		titleBar.setLayout(titleLayout);

		Label title = new Label(titleBar, SWT.NONE | SWT.LEFT);
		title.setFont(titleFont);
		title.setForeground(headerFontColor);
		title.setText(Messages.popup_alert_title);
		GridData titleGD2 = new GridData(SWT.FILL, SWT.CENTER, true, true);
		titleGD2.horizontalIndent = LEFT_MARGIN;
		title.setLayoutData(titleGD2);

		// Load close icon
		closeIcon = Activator.getDefault().getImage("m_tab_close_normal.png");

		final ToolBar toolBar = new ToolBar(titleBar, SWT.HORIZONTAL | SWT.RIGHT);

		ToolItem closeButton = new ToolItem(toolBar, SWT.PUSH);
		closeButton.setImage(closeIcon);
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hideMessage();
			}
		});
		GridData gridData2 = new GridData(SWT.END, SWT.CENTER, false, true);
		toolBar.setLayoutData(gridData2);
	}

	/**
	 * Three columns: the avatar spans two rows in column one, and row one holds the wrapping
	 * header and a right-aligned timestamp. The message starts on row two under them, spanning
	 * columns two and three, with 6 pixels of extra top space.
	 */
	private void drawContentsAreaWithMessage() {
		GridLayout gl = new GridLayout();
		gl.numColumns = 3;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginRight = RIGHT_MARGIN;
		gl.marginTop = TOP_MARGIN;
		gl.marginLeft = LEFT_MARGIN;
		gl.marginBottom = BOTTOM_MARGIN;
		contentsArea.setLayout(gl);

		imageLabel = new Label(contentsArea, SWT.CENTER);
		imageLabel.setImage(userPicture);
		GridData imageGD = new GridData();
		imageGD.widthHint = IMAGE_SIZE;
		imageGD.heightHint = IMAGE_SIZE;
		imageGD.horizontalAlignment = SWT.BEGINNING;
		imageGD.verticalAlignment = SWT.TOP;
		imageGD.verticalSpan = 2;
		imageLabel.setLayoutData(imageGD);

		headerLabel = new Label(contentsArea, SWT.LEFT | SWT.WRAP);
		headerLabel.setForeground(messageTextColor);
		headerLabel.setFont(headerFont);
		GridData headerGD = new GridData(SWT.FILL, SWT.TOP, true, false);
		headerGD.horizontalIndent = CONTENT_INDENT;
		headerLabel.setLayoutData(headerGD);

		timestampLabel = new Label(contentsArea, SWT.RIGHT);
		timestampLabel.setFont(timestampFont);
		timestampLabel.setForeground(messageTextColor);
		GridData timestampGD = new GridData(SWT.END, SWT.TOP, false, false);
		timestampLabel.setLayoutData(timestampGD);

		messageLabel = new Label(contentsArea, SWT.LEFT | SWT.WRAP);
		messageLabel.setFont(messageFont);
		messageLabel.setForeground(messageTextColor);
		GridData msgGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		msgGD.horizontalSpan = 2;
		msgGD.verticalSpan = 2;
		msgGD.verticalIndent = 6;
		msgGD.horizontalIndent = CONTENT_INDENT;
		messageLabel.setLayoutData(msgGD);
	}

	/**
	 * Two columns: the avatar and a wrapping header that fills the remaining space over two rows.
	 * No timestamp or message label exists in this layout.
	 */
	private void drawContentsAreaWithoutMessage() {
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginRight = RIGHT_MARGIN;
		gl.marginTop = TOP_MARGIN;
		gl.marginLeft = LEFT_MARGIN;
		gl.marginBottom = BOTTOM_MARGIN;
		contentsArea.setLayout(gl);

		imageLabel = new Label(contentsArea, SWT.CENTER);
		imageLabel.setImage(userPicture);
		GridData imageGD = new GridData();
		imageGD.widthHint = IMAGE_SIZE;
		imageGD.heightHint = IMAGE_SIZE;
		imageGD.horizontalAlignment = SWT.BEGINNING;
		imageGD.verticalAlignment = SWT.TOP;
		imageLabel.setLayoutData(imageGD);

		headerLabel = new Label(contentsArea, SWT.LEFT | SWT.WRAP);
		headerLabel.setForeground(messageTextColor);
		headerLabel.setFont(headerFont);
		GridData headerGD = new GridData(SWT.FILL, SWT.FILL, true, true);
		headerGD.verticalSpan = 2;
		headerGD.horizontalIndent = CONTENT_INDENT;
		headerLabel.setLayoutData(headerGD);
	}

	public void setOwner(String sender) {
		this.alertOwner = sender;
	}

	public String getOwner() {
		return alertOwner;
	}

	/**
	 * Paints the picture, scaled to 35 by 35, over the existing userPicture instead of replacing
	 * it, so the label keeps the same Image and nothing new needs disposing. picture itself is not
	 * disposed here.
	 */
	public void setUserImage(Image picture) {
		// Draw the passed in image scaled into userPicture at 0,0.
		GC imgGC = new GC(userPicture);
		imgGC.drawImage(picture, 0, 0, picture.getBounds().width, picture.getBounds().height, 0, 0,
				IMAGE_SIZE, IMAGE_SIZE);
		imgGC.dispose();

		// On Linux the picture is also set as the label's background image.
		if (OSUtils.isLinux()) {
			imageLabel.setBackgroundImage(userPicture);
		}
	}

	/**
	 * The full header is saved for the screen-reader text. In simple mode the label wraps the
	 * whole text; otherwise TextUtils truncates it to HEADER_ONE_LINE_WIDTH pixels in the header
	 * font.
	 */
	public void setHeader(String header) {
		nonTruncatedHeader = header;
		if (isSimple) {
			headerLabel.setText(header);
		} else {
			String text = TextUtils.truncateString(header, HEADER_ONE_LINE_WIDTH, headerFont, true, false);
			headerLabel.setText(text);
		}
	}

	public void setTimestamp(String timestamp) {
		timestampLabel.setText(timestamp);
	}

	/**
	 * The full message is saved for the screen-reader text, while the label gets at most two
	 * lines.
	 */
	public void setMessage(String message) {
		nonTruncatedMessage = message;
		String text = getTwoLineMessage(message, MESSAGE_WIDTH);
		messageLabel.setText(text);
	}

	/**
	 * Line one is msg as truncated by TextUtils to width pixels. If it is shorter than msg, the
	 * rest from that index becomes line two and is truncated again, so any further text is
	 * dropped. The rest is cut by length, which relies on line one being a prefix of msg. trim
	 * removes whitespace at both ends of the joined result.
	 */
	private String getTwoLineMessage(String msg, int width) {
		StringBuilder builder = new StringBuilder();
		String line1 = TextUtils.truncateString(msg, width, messageFont, false, true);
		builder.append(line1);
		if (line1.length() < msg.length()) {
			builder.append("\n");
			String line2 = msg.substring(line1.length());
			String text = TextUtils.truncateString(line2, width, messageFont, true, false);
			builder.append(text);
		}
		return builder.toString().trim();
	}

	/**
	 * Takes focus, then cancels any pending step or hide timer before rescheduling, so only one
	 * animation runs. This variant leaves doItNow as it was; a fresh job starts with false and
	 * therefore slides in steps.
	 */
	public void showMessage() {
		this.forceFocus();
		if (job == null) {
			job = new PopJob();
		} else {
			job.cancel();
		}
		job.setShow(true);
		job.schedule();
	}

	/**
	 * With doItNow true, the next run jumps straight to fully shown and then starts the HIDE_TIMER
	 * wait; with false it slides in steps.
	 */
	public void showMessage(boolean doItNow) {
		this.forceFocus();
		if (job == null) {
			job = new PopJob();
		} else {
			job.cancel();
		}
		job.setShow(true);
		job.setDoItNow(doItNow);
		job.schedule();
	}

	/**
	 * Same cancel-and-reschedule as showMessage, but without taking focus, and with doItNow left
	 * unchanged.
	 */
	public void hideMessage() {
		if (job == null) {
			job = new PopJob();
		} else {
			job.cancel();
		}
		job.setShow(false);
		job.schedule();
	}

	/**
	 * With doItNow true, the next run detaches and disposes the panel at once instead of sliding
	 * it down.
	 */
	public void hideMessage(boolean doItNow) {
		if (job == null) {
			job = new PopJob();
		} else {
			job.cancel();
		}
		job.setShow(false);
		job.setDoItNow(doItNow);
		job.schedule();
	}

	/**
	 * On each resize, an existing gradient whose height differs from the title bar's client area
	 * is disposed, and a new one is drawn when none exists. The image is one pixel wide and
	 * TITLE_HEIGHT tall, filled top to bottom from gradientTop to gradientBottom. As a background
	 * image it repeats across the bar.
	 */
	private class ControlHandler extends ControlAdapter {
		public void controlResized(ControlEvent e) {
			Rectangle clientArea = titleBar.getClientArea();
			// Test for different gradient height or has not been created.
			if (headerBackground != null && headerBackground.getBounds().height != clientArea.height) {
				headerBackground.dispose();
				headerBackground = null;
			}

			// Regenerate gradient (this happens if control is first made
			// visible)
			// One pixel wide gradient image used as the title bar background.
			if (headerBackground == null) {
				headerBackground = new Image(getDisplay(), 1, TITLE_HEIGHT);
				GC gc = new GC(headerBackground);
				gc.setForeground(gradientTop);
				gc.setBackground(gradientBottom);
				gc.fillGradientRectangle(0, 0, 1, TITLE_HEIGHT, true);
				gc.dispose();
				titleBar.setBackgroundImage(headerBackground);
			}
		}
	}

	/**
	 * Runs every show and hide step on the UI thread. shouldShow picks the direction and doItNow
	 * picks a jump or a step. The same instance reschedules itself: 70 ms between steps, then
	 * HIDE_TIMER after the panel is fully shown.
	 */
	private class PopJob extends UIJob {

		private boolean shouldShow = true;
		private boolean doItNow = false;

		PopJob() {
			super("Alert PopJob");
			// A system job, so Eclipse keeps it out of the progress views.
			setSystem(true);
		}

		public void setDoItNow(boolean showMax) {
			doItNow = showMax;
		}

		public void setShow(boolean show) {
			shouldShow = show;
		}

		/**
		 * Re-points the first sibling whose bottom is attached to this panel: to setTo with an
		 * offset of -1, or to the parent's bottom edge when setTo is null. Runs just before
		 * disposal, so the stacked panel does not stay attached to a disposed control.
		 */
		private void resetFormData(Control setTo) {
			// Re-attach the first sibling whose bottom was attached to this
			// PopupAlert.
			Control[] children = getParent().getChildren();
			for (int i = 0; i < children.length; i++) {
				Object layoutData = children[i].getLayoutData();
				if (layoutData instanceof FormData) {
					FormData formData = (FormData) layoutData;
					FormAttachment attachBottom = formData.bottom;
					if (PopupAlert.this.equals(attachBottom.control)) {
						if (setTo != null) {
							formData.bottom = new FormAttachment(setTo, -1);
						} else {
							formData.bottom = new FormAttachment(100, 0);
						}
						break;
					}
				}
			}
		}

		/**
		 * Returns CANCEL_STATUS once the panel is disposed, for example when a step was still
		 * pending at close. Any Throwable is printed and OK_STATUS is still returned.
		 */
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			try {
				// Check if being disposed at this point
				if (isDisposed()) {
					return Status.CANCEL_STATUS;
				}

				if (doItNow) {
					if (shouldShow) {
						showAll();
					} else {
						showNone();
					}
				} else {
					if (shouldShow) {
						showMore();
					} else {
						showLess();
					}
				}

				return Status.OK_STATUS;
			} catch (Throwable e) {
				e.printStackTrace();
				return Status.OK_STATUS;
			}
		}

		/**
		 * Raises the bottom by 10 pixels per run while the offset is positive, then pins it and
		 * switches the job to an animated hide after HIDE_TIMER. Example: a height of 95 gives
		 * offsets 85, 75, down to 5 and then -5 over ten runs 70 ms apart. The eleventh run sees
		 * -5 and sets the final attachment.
		 */
		private void showMore() {
			if (PopupAlert.this.getLayoutData() instanceof FormData) {
				FormData formData = (FormData) PopupAlert.this.getLayoutData();
				FormAttachment attachBottom = formData.bottom;

				if (attachBottom.offset > 0) { // Not completely visible
					if (attachBottom.control != null && !attachBottom.control.isDisposed()) {
						formData.bottom = new FormAttachment(attachBottom.control, attachBottom.offset - 10);
					} else {
						formData.bottom = new FormAttachment(100, attachBottom.offset - 10);
					}
					getParent().layout();
					// Recursively call method
					schedule(70);
				} else { // Max amount visible
					// The final offset is -1 against a live control, overlapping it by one pixel,
					// or 0 against the parent when that control is gone.
					if (attachBottom.control != null && !attachBottom.control.isDisposed()) {
						formData.bottom = new FormAttachment(attachBottom.control, -1);
					} else {
						formData.bottom = new FormAttachment(100, 0);
					}
					getParent().layout();
					// PopMessage(s) now visible, so wait HIDE_TIMER before
					// collapsing.
					setShow(false);
					setDoItNow(false);
					schedule(HIDE_TIMER);
				}
			}
		}

		/**
		 * Skips the slide but ends in the same state as showMore, including the HIDE_TIMER wait.
		 */
		private void showAll() {
			FormData formData = (FormData) PopupAlert.this.getLayoutData();
			FormAttachment attachBottom = formData.bottom;
			if (attachBottom.control != null && !attachBottom.control.isDisposed()) {
				formData.bottom = new FormAttachment(attachBottom.control, -1);
			} else {
				formData.bottom = new FormAttachment(100, 0);
			}
			getParent().layout();
			// PopupAlert(s) now visible, so wait HIDE_TIMER before collapsing
			setShow(false);
			setDoItNow(false);
			schedule(HIDE_TIMER);
		}

		/**
		 * Immediate hide: hands this panel's own bottom target to the sibling that pointed at it,
		 * re-lays out the parent and disposes; widgetDisposed then frees resources.
		 */
		private void showNone() {
			if (PopupAlert.this.getLayoutData() instanceof FormData) {
				FormData formData = (FormData) PopupAlert.this.getLayoutData();
				FormAttachment attachBottom = formData.bottom;

				// Re-attach the sibling that referred to this PopupAlert
				// before disposing it.
				resetFormData(attachBottom.control);
				getParent().layout();
				// Get rid of self
				PopupAlert.this.dispose();
			}
		}

		/**
		 * Moves beneath its attached control in z-order and lowers its bottom by 12 pixels per run
		 * until the offset exceeds the client height, then detaches and disposes. Example: from -1
		 * with a client height of 98, offsets run 11, 23 and up to 95, then 107. The next run sees
		 * 107 greater than 98 and disposes.
		 */
		private void showLess() {
			if (PopupAlert.this.getLayoutData() instanceof FormData) {
				FormData formData = (FormData) PopupAlert.this.getLayoutData();
				FormAttachment attachBottom = formData.bottom;

				Rectangle clientArea = PopupAlert.this.getClientArea();
				if (attachBottom.offset <= clientArea.height) {
					if (attachBottom.control != null && !attachBottom.control.isDisposed()) {
						moveBelow(attachBottom.control); // Slide underneath the control it is attached to.
						formData.bottom = new FormAttachment(attachBottom.control, attachBottom.offset + 12);
					} else {
						formData.bottom = new FormAttachment(100, attachBottom.offset + 12);
					}
					getParent().layout();
					// Recursively call method
					schedule(70);
				} else {
					resetFormData(attachBottom.control);
					getParent().layout();
					// Get rid of self
					PopupAlert.this.dispose();
				}
			}
		}
	}

	// ***************************************************************
	// Accessible handler for screen readers
	// ***************************************************************
	private String getAccessibleString() {
		// Built from the untruncated header and message. Simple mode gives only the title and
		// header. If setHeader or setMessage was never called, StringBuilder appends the text
		// "null".
		StringBuilder sb = new StringBuilder();

		sb.append(Messages.popup_alert_accessibility_title);
		sb.append(" ");

		if (!isSimple) {
			// sender: sender_name
			sb.append(Messages.popup_alert_sender);
			sb.append(" ");
		}
		
		sb.append(nonTruncatedHeader);
		sb.append(" ");

		if (!isSimple) {
			// timestamp
			sb.append(timestampLabel.getText());
			sb.append(" ");

			// message: message
			sb.append(Messages.popup_alert_message);
			sb.append(" ");
			sb.append(nonTruncatedMessage);
		}

		return sb.toString();
	}

	/**
	 * Reports the panel itself as a read-only label and leaves queries for child IDs unchanged.
	 * The value is rebuilt on each query, so it reflects the latest setHeader and setMessage.
	 */
	private class AccessibleControlHandler extends AccessibleControlAdapter {

		public void getRole(AccessibleControlEvent e) {
			if (e.childID == ACC.CHILDID_SELF) {
				e.detail = ACC.ROLE_LABEL;
			}
		}

		public void getState(AccessibleControlEvent e) {
			if (e.childID == ACC.CHILDID_SELF) {
				e.detail = ACC.STATE_READONLY;
			}
		}

		public void getValue(AccessibleControlEvent e) {
			if (e.childID == ACC.CHILDID_SELF) {
				e.result = getAccessibleString();
			}
		}

	}
}
