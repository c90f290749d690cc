package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * The page a broadcast application puts in the broadcast wizard: it builds its controls, says
 * when the broadcast can be sent, and gives the text (blast) and data (payload) of the broadcast.
 */
public abstract class BroadcastWizardPage {

	private BroadcastWizard wizard;
	private Application application;
	private Community community;
	private ScrolledComposite scrolledPage;

	public abstract boolean isFinalPage();

	public abstract boolean canFinish();

	public abstract String getBlast();

	public abstract Layout getPageLayout();

	public abstract void createControls(Composite parent);

	/**
	 * @return a new page of the same kind, for another wizard
	 */
	public BroadcastWizardPage getInstance() {
		try {
			return getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getPayload() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * @return the text sent back to the sender along with the broadcast (none by default)
	 */
	public String getBackfire() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * Sets the page up for a wizard; obj is what the wizard was opened with.
	 */
	public void preparePage(Object obj) {
	}

	/**
	 * @return false to keep the wizard open when Send is pressed
	 */
	public boolean preHandleFinish() {
		return true;
	}

	/**
	 * @return the broadcast built from this page, sent when the wizard finishes
	 */
	public Object getPageResults() {
		BCSBroadcast broadcast = new BCSBroadcast();
		broadcast.setApplicationQueue(application == null ? null : application.getIctQueue());
		broadcast.setCommunityQueue(community == null ? null : community.getIctQueue());
		broadcast.setSender(BCSConstants.PUBSUB_USERID);
		broadcast.setBlast(getBlast());
		broadcast.setPayload(getPayload());
		return broadcast;
	}

	void init(BroadcastWizard wizard, Application application, Community community) {
		this.wizard = wizard;
		this.application = application;
		this.community = community;
	}

	public BroadcastWizard getWizard() {
		return wizard;
	}

	public Application getApplication() {
		return application;
	}

	public Community getCommunity() {
		return community;
	}

	/**
	 * Creates a scrolled area in the parent and returns the composite inside it, laid out with
	 * the page's layout.
	 */
	protected Composite createScrolledPage(Composite parent) {
		parent.setLayout(new FillLayout());
		scrolledPage = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledPage.setExpandHorizontal(true);
		scrolledPage.setExpandVertical(true);
		Composite content = new Composite(scrolledPage, SWT.NONE);
		content.setLayout(getPageLayout());
		scrolledPage.setContent(content);
		return content;
	}

	public ScrolledComposite getScrolledPage() {
		return scrolledPage;
	}

	/**
	 * Form data placing a control below top (or at the top) and right of left (or at the left).
	 *
	 * @param fillHorizontal stretch to the right edge
	 * @param fillVertical stretch to the bottom edge
	 */
	protected FormData getLayoutData(Control top, int topOffset, Control left, int leftOffset, boolean fillHorizontal,
			boolean fillVertical) {
		FormData data = new FormData();
		data.top = top == null ? new FormAttachment(0, topOffset) : new FormAttachment(top, topOffset);
		data.left = left == null ? new FormAttachment(0, leftOffset) : new FormAttachment(left, leftOffset);
		if (fillHorizontal) {
			data.right = new FormAttachment(100, 0);
		}
		if (fillVertical) {
			data.bottom = new FormAttachment(100, 0);
		}
		return data;
	}
}
