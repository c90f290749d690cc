/*
 * Builds a workbench view that lists meeting participants in collapsible sections contributed
 * through an extension point. Each contributed SectionData becomes a SectionHeader stacked above a
 * CustomDrawnList in a FormLayout inside a vertically scrolling composite, in sorted order. When
 * the session becomes available, the view registers named listeners on the session's notification
 * center. Each handler runs on the display thread and adds, removes or re-evaluates participants
 * per section, keeping pContainersByParticipant as the index from a participant to its item
 * containers. After changes the view recomputes section heights and the inner composite size, and
 * sets the part title to a count chosen by the filter state; on dispose it unregisters the
 * listeners and frees the background color.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ui.actions.InviteOthersAction;
import com.ibm.rtc.meetings.participants.ui.actions.SetPermissionsAction;
import com.ibm.rtc.meetings.participants.ui.list.ParticipantItemContainer;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.list.CustomDrawnList;
import com.ibm.rtc.meetings.ui.list.SectionHeader;
import com.ibm.rtc.meetings.ui.list.SectionToggleListener;
import com.ibm.rtc.meetings.ui.list.model.CustomDrawnListDataContainer;
import com.ibm.rtc.meetings.ui.list.model.SectionData;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;

@SuppressWarnings("restriction")
public class ParticipantListNewViewPart extends ViewPart {

	/**
	 * Extension point read by processSectionExtensions; the "class" attribute of each contributed
	 * element must create a SectionData.
	 */
	private static final String SECTION_EXTENSION_POINT_ID = "com.ibm.rtc.meetings.participants.ui.participantListSection";

	/**
	 * Null until handleSessionAvailable runs; handleDispose skips listener removal while it is
	 * still null.
	 */
	private Session session = null;

	// people panel
	private ScrolledComposite scrolledComp = null;
	/**
	 * Content of scrolledComp holding every header and list; resetCompositeSizeAndVisibility sets
	 * its size to the summed section heights, which gives the scroll range.
	 */
	private Composite scInnerComposite = null;

	// participant items bound to ParticipantItemContainer objects
	private Map<Participant, List<ParticipantItemContainer>> pContainersByParticipant = null;

	/**
	 * Used at FINER for entry and exit tracing and at FINE around the layout nudge in
	 * handleSessionAvailable.
	 */
	private static Logger logger;

	static {
		logger = Logger.getLogger(ParticipantListNewViewPart.class.getName());
	}

	/**
	 * Kept in sorted section order, which is also the vertical order on screen, because each
	 * header attaches below the previous section's list.
	 */
	private List<SectionHeader> sectionHeaders = null;
	/**
	 * addSection puts one entry here for each header it creates, so the lookups made while looping
	 * over sectionHeaders find a list.
	 */
	private Map<SectionHeader, CustomDrawnList> listsBySection = null;

	/**
	 * Set from ViewStateChanged data; updateViewTitle handles only "AllParticipants" and
	 * "HandRaisedParticipants" and leaves the title unchanged for any other value.
	 */
	private String filterState = "AllParticipants";

	/**
	 * List added most recently by addSection; the next header attaches its top to it, so the
	 * sections chain downward.
	 */
	private CustomDrawnList lastList = null;

	/**
	 * Created in createPartControl and disposed in handleDispose, because the view owns this OS
	 * color resource.
	 */
	private Color backgroundColor = null;

	// listeners registered with the session's notification center, removed when the view is disposed
	private final Map<String, NotificationListener> notificationListeners = new HashMap<String, NotificationListener>();

	/**
	 * Order matters here: the inner composite and its FormLayout must exist before
	 * processSectionExtensions adds headers to it. SessionHandler queues its work with asyncExec,
	 * so when this method runs on the UI thread, handleSessionAvailable runs after it returns and
	 * finds pContainersByParticipant already created.
	 */
	@Override
	public void createPartControl(Composite parent) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(ParticipantListNewViewPart.class.getName(), "createPartControl"); //$NON-NLS-1$
		}

		// Disposing the parent runs handleDispose, which frees the color and unregisters the
		// session listeners.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				handleDispose();
			}
		});

		// Filled by addSection while processSectionExtensions runs below.
		sectionHeaders = new ArrayList<SectionHeader>();
		listsBySection = new HashMap<SectionHeader, CustomDrawnList>();

		// Setup the scrolledcomposite
		Composite scParent = new Composite(parent, SWT.NONE);
		// Zero margins let the scrolled composite fill its parent exactly.
		FillLayout fillLayout = new FillLayout();
		fillLayout.marginWidth = 0; 
		fillLayout.marginHeight = 0;
		scParent.setLayout(fillLayout);
		// Only vertical scrolling; the content width follows the client width passed to
		// computeSize in resetCompositeSizeAndVisibility.
		scrolledComp = new ScrolledComposite(scParent, SWT.V_SCROLL);

		//set scrolledComp background color.
		if (Display.getDefault().getHighContrast())
			backgroundColor = new Color(Display.getDefault(), Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB());
		else
			backgroundColor = new Color(Display.getDefault(), 241, 241, 241);
		// In high contrast the system list color is copied into a new Color, so handleDispose can
		// dispose backgroundColor in either branch without disposing a system color.
		scrolledComp.setBackground(backgroundColor);
		
		scInnerComposite = new Composite(scrolledComp, SWT.NONE);
		scrolledComp.setContent(scInnerComposite);

		// Every resize recomputes the section heights for the new client width.
		scrolledComp.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resetCompositeSizeAndVisibility();
			}
		});

		// FormLayout lets each header and list attach to the control above it.
		FormLayout scLayout = new FormLayout();
		scInnerComposite.setLayout(scLayout);

		processSectionExtensions();

		Shell shell = getSite().getWorkbenchWindow().getShell();
		// The handler is not stored; its constructor calls init with the shell, and its
		// sessionAvailable callback later runs handleSessionAvailable on the UI thread.
		new SessionHandler(shell);

		pContainersByParticipant = new HashMap<Participant, List<ParticipantItemContainer>>();

		// add actions to the view menu
		IMenuManager menuManager = getViewSite().getActionBars().getMenuManager();
		// The permissions action goes into the view's drop-down menu, while invite is placed on
		// the view toolbar.
		SetPermissionsAction adminAction = new SetPermissionsAction();
		adminAction.init(shell);
		menuManager.add(adminAction);
		// The room window has no ribbon for the room's ribbon actions: invite others heads the view.
		InviteOthersAction inviteAction = new InviteOthersAction();
		inviteAction.init(shell);
		getViewSite().getActionBars().getToolBarManager().add(inviteAction);

		// First sizing happens before any session exists, so the sections are still empty.
		resetCompositeSizeAndVisibility();

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(ParticipantListNewViewPart.class.getName(), "createPartControl"); //$NON-NLS-1$
		}
	}


	/**
	 * Listeners are removed only if a session was set, using the names recorded by
	 * addSessionListener; clearing the map afterwards means a second call removes nothing more.
	 */
	private void handleDispose() {

		backgroundColor.dispose();

		if (session != null) {
			NotificationCenter nc = session.getNotificationCenter();
			for (Map.Entry<String, NotificationListener> entry : notificationListeners.entrySet()) {
				nc.removeNotificationListener(entry.getKey(), entry.getValue());
			}
			notificationListeners.clear();
		}
	}

	/**
	 * Records each listener under its notification name before registering it, so handleDispose
	 * can unregister it later; handleSessionAvailable uses a different name for each listener, so
	 * each one gets its own entry.
	 */
	private void addSessionListener(NotificationCenter nc, String name, NotificationListener listener) {
		notificationListeners.put(name, listener);
		nc.addNotificationListener(name, listener);
	}
	/**
	 * No control in this view takes focus.
	 */
	@Override
	public void setFocus() {

	}

	/**
	 * Creates one header and list pair. The first header attaches to the top of the composite, and
	 * each later header attaches below the previous list. For sections A then B the order is A
	 * header, A list, B header, B list, all stretched from 0% to 100% of the width.
	 */
	private void addSection(SectionData data) {

		SectionHeader sectionHeader = new SectionHeader(scInnerComposite, SWT.NONE);
		sectionHeader.setSectionData(data);

		sectionHeaders.add(sectionHeader);
		// Expanding or collapsing a section changes its height, so the whole stack is sized again.
		sectionHeader.addSectionToggleListener(new SectionToggleListener() {
			@Override
			public void sectionToggleStateChanged() {
				resetCompositeSizeAndVisibility();
			}
		});

		CustomDrawnList customList = new CustomDrawnList(scInnerComposite, SWT.NONE);
		customList.setScrolledComposite(scrolledComp);
		listsBySection.put(sectionHeader, customList);

		FormData sectionData = new FormData();
		if (lastList != null) {
			sectionData.top = new FormAttachment(lastList, 0);
		} else {
			sectionData.top = new FormAttachment(0, 0);
		}
		sectionData.left = new FormAttachment(0, 0);
		sectionData.right = new FormAttachment(100, 0);

		sectionHeader.setLayoutData(sectionData);

		FormData listData = new FormData();
		listData.top = new FormAttachment(sectionHeader, 0);
		listData.left = new FormAttachment(0, 0);
		listData.right = new FormAttachment(100, 0);
		customList.setLayoutData(listData);

		// Remembered so the next section's header attaches below this list.
		lastList = customList;
	}

	/**
	 * Sets every hidden header or list to height 0 and hides it, and sets each visible one to its
	 * preferred height at the container width. Heights are summed and the widest size is kept. For
	 * example, at width 300 with section 1 showing a 24-pixel header and a 120-pixel list, and
	 * section 2 showing only a 24-pixel header, the inner composite becomes 300 by 168 unless a
	 * child asks for more width.
	 */
	private void resetCompositeSizeAndVisibility() {

		scInnerComposite.layout();

		// get client area for the scrolledComposite
		Rectangle r = scrolledComp.getClientArea();
		// -1 is SWT.DEFAULT, so computeSize uses the preferred width while the client area has no
		// width yet.
		int containerWidth = -1;
		if (r.width > 0)
			containerWidth = r.width;

		// Starting x at the container width keeps the content at least as wide as the client area
		// once that width is known.
		Point maxSize = new Point(containerWidth, 0);

		for (SectionHeader nextSectionHeader : sectionHeaders) {

			FormData formData = (FormData) nextSectionHeader.getLayoutData();

			if (nextSectionHeader.isHeaderVisible()) {

				nextSectionHeader.setVisible(true);
				Point computedSize = nextSectionHeader.computeSize(containerWidth, -1);

				formData.height = computedSize.y;
				maxSize.y += computedSize.y;
				if (computedSize.x > maxSize.x) {

					maxSize.x = computedSize.x;
				}

			} else {
				nextSectionHeader.setVisible(false);
				formData.height = 0;
			}
			nextSectionHeader.setLayoutData(formData);

			CustomDrawnList customList = listsBySection.get(nextSectionHeader);
			FormData listData = (FormData) customList.getLayoutData();

			if (nextSectionHeader.isContentsVisible()) {

				customList.setVisible(true);
				Point computedSize = customList.computeSize(containerWidth, -1);

				listData.height = computedSize.y;
				maxSize.y += computedSize.y;
				if (computedSize.x > maxSize.x) {

					maxSize.x = computedSize.x;
				}
				
				// Only sections whose contents are shown ask for directory info, and the check
				// repeats on each resize.
				checkLivenamesForSection(customList);

			} else {
				customList.setVisible(false);
				listData.height = 0;
			}

			customList.setLayoutData(listData);
			customList.layout();
		}

		// Lays out again with the changed FormData heights so the attachments move the sections.
		scInnerComposite.layout(true);
		// The explicit size sets the scrolled composite's scroll extent.
		scInnerComposite.setSize(maxSize.x, maxSize.y);

		scrolledComp.layout();
	}
	
	// if we don't have live names for participants set, fire request
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void checkLivenamesForSection(CustomDrawnList customList) {

		// The raw cast adapts getAllItems' element type; only ParticipantItemContainer items are
		// checked, and only participants whose getUserInfoRequested is false trigger
		// lookupDirectoryInfo.
		for (CustomDrawnListDataContainer nextItem : (List<CustomDrawnListDataContainer>) (List) customList.getAllItems()) {
			if (nextItem instanceof ParticipantItemContainer) {
				
				ParticipantItemContainer pic = (ParticipantItemContainer) nextItem;
				
				if (!pic.getParticipant().getUserInfoRequested()) {
					ParticipantListController controller = (ParticipantListController) session
							.getController("com.lotus.sametime.meeting.participants");
					controller.lookupDirectoryInfo(pic.getParticipant());
									
				}
			}
		}
	}

	/**
	 * Full rebuild: zeroes every section count, clears every list and the index, then re-adds each
	 * participant from getAllParticipantsIncludingInvitees and restripes. Unlike
	 * loadCurrentParticipants, which uses getParticipants, this path also includes invitees.
	 */
	private void sortParticipantsIntoSections() {

		for (SectionHeader nextHeader : sectionHeaders) {
			nextHeader.setItemCount(0);
			listsBySection.get(nextHeader).clearAllItems();
		}
		pContainersByParticipant.clear();

		ParticipantListController controller = (ParticipantListController) session
				.getController("com.lotus.sametime.meeting.participants");

		for (Participant p : controller.getAllParticipantsIncludingInvitees()) {

			addParticipant(p);
		}

		stripeParticipantsInSections();
	}


	/**
	 * Returns early when the view was disposed before this queued call ran. It then stores the
	 * session, hides the Raised Hands toggle for non-presenters, passes the session to each
	 * section's data, registers listeners, loads the participants and sizes the view.
	 */
	private void handleSessionAvailable(final Session session) {

		if (scrolledComp.isDisposed()) {
			return;
		}
		this.session = session;
		NotificationCenter nc = this.session.getNotificationCenter();

		final PermissionsController permissionsController = (PermissionsController) this.session.getController("permissionsController");

		for (SectionHeader nextHeader : sectionHeaders) {

			//for non-presenters, if this is the Raised Hands section, hide toggle
			if (nextHeader.getSectionData().getDisplayName().indexOf("Raised Hands") >= 0 && !permissionsController.isPresenter(this.session.getUserName()))
				nextHeader.setToggleVisible(false);

			nextHeader.getSectionData().setSession(session);
		}
		// Each of these listeners calls its handler directly when notified on the UI thread and
		// otherwise queues it with asyncExec, because the handlers work on SWT widgets.
		addSessionListener(nc, "ParticipantAdded", new NotificationListener() {

			@Override
			public void notification(final Notification notification) {

				if (Display.getDefault().getThread() == Thread.currentThread()) {
					handleParticipantsAdded(notification);

				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							handleParticipantsAdded(notification);
						}
					});
				}
			}
		});

		addSessionListener(nc, "ParticipantRemoved", new NotificationListener() {

			@Override
			public void notification(final Notification notification) {

				if (Display.getDefault().getThread() == Thread.currentThread()) {
					handleParticipantsRemoved(notification);

				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							handleParticipantsRemoved(notification);
						}
					});
				}
			}
		});

		addSessionListener(nc, "LiveNameStatusChange", new NotificationListener() {

			@Override
			public void notification(final Notification notification) {

				if (Display.getDefault().getThread() == Thread.currentThread()) {
					handleLiveNameStatusChanged(notification);
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							handleLiveNameStatusChanged(notification);
						}
					});
				}
			}
		});

		addSessionListener(nc,
				"ParticipantRefreshed", new NotificationListener() {

					@Override
					public void notification(final Notification notification) {

						if (Display.getDefault().getThread() == Thread.currentThread()) {
							handleParticipantRefreshed(notification);
						} else {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									handleParticipantRefreshed(notification);
								}
							});
						}
					}
				});

		addSessionListener(nc, "roomInfoRefreshed", 
				new NotificationListener() {
			
			@Override
			public void notification(final Notification notification) {
				if (Display.getDefault().getThread() == Thread.currentThread()) {
					handleRoomInfoRefreshed(notification);
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							handleRoomInfoRefreshed(notification);
						}
					});
				}
			}
		});
		
		addSessionListener(nc, "RefreshView", new NotificationListener() {
			
			@Override
			public void notification(final Notification notification) {
				
				if (Display.getDefault().getThread() == Thread.currentThread()) {
					handleRefreshView(notification);
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							handleRefreshView(notification);
						}
					});
				}
			}
		});

		addSessionListener(nc,
				"AttributeChanged", new NotificationListener() {

					@Override
					public void notification(final Notification notification) {
						if (Display.getDefault().getThread() == Thread.currentThread()) {
							handleParticipantAttributesChanged(notification);
						} else {
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									handleParticipantAttributesChanged(notification);
								}
							});
						}
					}
				});

		// Unlike the other listeners, this one always queues with asyncExec, even on the UI
		// thread, so the filter change runs after the current event finishes.
		addSessionListener(nc,
				"ViewStateChanged", new NotificationListener() {

					@Override
					public void notification(final Notification incoming) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// The notification data is the new filter name.
								final String newViewState = (String) incoming.getData();
								handleViewStateChanged(newViewState);
							}
						});
					}
				});

		// load current members, once the view hears of changes: a participant the room's first
		// update adds meanwhile is not missed (adding one twice keeps one entry)
		loadCurrentParticipants();

		// trim the view according to the size of each section
		resetCompositeSizeAndVisibility();

		// If the view still has zero width, nudge the ribbon separator back and forth
		// to force the workbench to lay out the view again.
		if (scrolledComp.getBounds().width == 0 ) {
			if (logger.isLoggable(Level.FINE))
				logger.fine("Need to refresh Participants view.");

			// Returns null when the shell has no ribbon separator; the nudge is then skipped.
			Control sashForm = SwtUtils.getRibbonSeparator(getSite().getWorkbenchWindow().getShell());
			
			if (sashForm != null) {
			
				FormData formData = (FormData) sashForm.getLayoutData();
				// Moving the left offset to 301 and back to 300, with a layout after each, forces
				// two real layout passes; the separator ends at offset 300 whatever its earlier
				// value was.
				formData.left = new FormAttachment(0, 301);
				sashForm.setLayoutData(formData);
	
				sashForm.getParent().layout(true);
				
				formData.left = new FormAttachment(0, 300);
				sashForm.setLayoutData(formData);
	
				sashForm.getParent().layout(true);
				
				if (logger.isLoggable(Level.FINE))
					logger.fine("Completed to refresh Participants view.");
			}
		}
	}

	/**
	 * Adds each participant from getParticipants to every section; addParticipantToSection returns
	 * an existing container per section, so a participant also added by ParticipantAdded keeps one
	 * entry.
	 */
	private void loadCurrentParticipants() {

		ParticipantListController controller = (ParticipantListController) session.getController("com.lotus.sametime.meeting.participants");
		for (Participant p : controller.getParticipants())
			addParticipant(p);

		updateViewTitle();
	}

	/**
	 * Adds each new participant and updates the title. It sizes the view again only when some
	 * expanded section's item count differs from getPreviousSize, for example a previous size of 5
	 * against a count of 6.
	 */
	private void handleParticipantsAdded(final Notification notification) {
		@SuppressWarnings("unchecked")
		List<Participant> newParticipants = (List<Participant>) notification.getData();
		boolean applyChange = false;
		for (Participant p : newParticipants) {
			addParticipant(p);
		}

		updateViewTitle();

		for (SectionHeader nextHeader : sectionHeaders) {
			if (nextHeader.isContentsVisible() && nextHeader.getPreviousSize() != nextHeader.getItemCount()) {
				// In large-meeting mode, a change in the section with id 1000 alone does not cause
				// a resize.
				if (session.getOptimizeForLargeMeeting() && nextHeader.getSectionData().getSectionId() == 1000) {
					continue;
				}
				applyChange = true;
				break;
			}
		}
		if (applyChange) {
			resetCompositeSizeAndVisibility();
		}
	}

	private void addParticipant(Participant p) {

		for (SectionHeader nextSection : sectionHeaders) {
			addParticipantToSection(p, nextSection);
		}
	}

	/**
	 * Returns the participant's existing container when one carries this section's id. It returns
	 * null when the section rejects the participant. Otherwise it creates a container, adds it to
	 * the section's list and the index, and raises the section count by one.
	 */
	private ParticipantItemContainer addParticipantToSection(Participant p, SectionHeader sectionHeader) {

		List<ParticipantItemContainer> listOfContainers = pContainersByParticipant.get(p);
		// The empty list is stored even if no section accepts the participant, so later calls take
		// the duplicate-check branch.
		if (listOfContainers == null) {
			listOfContainers = new ArrayList<ParticipantItemContainer>();
			pContainersByParticipant.put(p, listOfContainers);

		} else {
			// if this Participant already in this Section, don't re-add it
			for (ParticipantItemContainer nextContainer : listOfContainers) {
				// Matched by section id, not by header object.
				if (nextContainer.getSectionId() == sectionHeader.getSectionData().getSectionId())
					return nextContainer;
			}
		}

		if (!sectionHeader.isInSection(p))
			return null;

		ParticipantItemContainer itemContainer = new ParticipantItemContainer();
		itemContainer.setParticipant(p);
		itemContainer.setSectionId(sectionHeader.getSectionData().getSectionId());
		itemContainer.setSession(session);
		listsBySection.get(sectionHeader).addItem(itemContainer);

		listOfContainers.add(itemContainer);

		sectionHeader.setItemCount(sectionHeader.getItemCount() + 1);

		return itemContainer;
	}

	/**
	 * Removes the participant's container that this section's list holds, takes it out of the
	 * index and lowers the count by one. When no container is found, nothing changes, so the count
	 * drops only for an item that was actually added.
	 */
	private void removeParticipantFromSection(Participant p, SectionHeader sectionHeader) {

		List<ParticipantItemContainer> listOfContainers = pContainersByParticipant.get(p);
		ParticipantItemContainer targetContainer = null;

		if (listOfContainers != null) {
			CustomDrawnList customList = listsBySection.get(sectionHeader);
			for (ParticipantItemContainer nextContainer : listOfContainers) {
				if (customList.containsItem(nextContainer)) {
					customList.removeItem(nextContainer);
					targetContainer = nextContainer;
					// At most one of the participant's containers is in a given section, so the
					// search stops at the first match.
					break;
				}
			}

			if (targetContainer != null) {

				sectionHeader.setItemCount(sectionHeader.getItemCount() - 1);
				listOfContainers.remove(targetContainer);
			}
		}
	}

	/**
	 * Restripes every section after a full rebuild.
	 */
	private void stripeParticipantsInSections() {
		for (SectionHeader nextSection : sectionHeaders) {
			listsBySection.get(nextSection).stripeItems();
		}
	}

	private void handleParticipantsRemoved(final Notification notification) {
		if (session.getController("com.lotus.sametime.meeting.participants") == null) {
			return; // the room was left (its controllers gone) before this late removal ran
		}

		@SuppressWarnings("unchecked")
		List<Participant> participantsToRemove = (List<Participant>) notification.getData();
		boolean applyChange = false;
		for (Participant p : participantsToRemove) {

			for (SectionHeader sectionHeader : sectionHeaders) {
				removeParticipantFromSection(p, sectionHeader);
			}
			// The whole index entry is dropped after the participant is removed from every
			// section.
			pContainersByParticipant.remove(p);
		}

		updateViewTitle();

		// Same resize rule as for additions, including the exception for section 1000 in
		// large-meeting mode.
		for (SectionHeader nextHeader : sectionHeaders) {
			if (nextHeader.isContentsVisible() && nextHeader.getPreviousSize() != nextHeader.getItemCount()) {
				if (session.getOptimizeForLargeMeeting() && nextHeader.getSectionData().getSectionId() == 1000) {
					continue;
				}
				applyChange = true;
				break;
			}
		}
		if (applyChange) {
			resetCompositeSizeAndVisibility();
		}
	}

	/**
	 * The sender is the changed participant; every container it has is refreshed, and a
	 * participant not in the index is ignored.
	 */
	private void handleLiveNameStatusChanged(final Notification note) {
		Participant changedP = (Participant) note.getSender();

		List<ParticipantItemContainer> listOfContainers = pContainersByParticipant.get(changedP);
		if (listOfContainers != null) {
			for (ParticipantItemContainer nextContainer : listOfContainers) {
				nextContainer.refreshUI();
			}
		}
	}
	
	/**
	 * Rebuilds and sizes the view only when the session reports a meeting mode switch; otherwise
	 * the notification does nothing.
	 */
	private void handleRoomInfoRefreshed(Notification notification) {
		if(session.isMtgModeSwitched()) {
			sortParticipantsIntoSections();
			resetCompositeSizeAndVisibility();
		}
	}

	private void handleRefreshView(Notification notification) {
		resetCompositeSizeAndVisibility();
	}

	/**
	 * The data may be one Participant or a list of them; any other data type is ignored.
	 */
	@SuppressWarnings("unchecked")
	private void handleParticipantRefreshed(Notification notification) {
		if (notification.getData() instanceof Participant) {
			evaluateParticipantInSections((Participant) notification.getData());

		} else if (notification.getData() instanceof List<?>) {

			List<Participant> pList = (List<Participant>) notification.getData();
			for (Participant participant : pList) {
				evaluateParticipantInSections(participant);
			}
		}

	}

	/**
	 * Re-evaluates section membership for each attribute change, then updates the title and
	 * applies the same resize rule as additions and removals.
	 */
	private void handleParticipantAttributesChanged(Notification notification) {

		@SuppressWarnings("unchecked")
		List<AttributeChangeNotification> notifications = (List<AttributeChangeNotification>) notification.getData();
		boolean applyChange = false;
		for (AttributeChangeNotification acn : notifications) {
			evaluateParticipantInSections(acn.getParticipant());
		}

		updateViewTitle();

		for (SectionHeader nextHeader : sectionHeaders) {
			if (nextHeader.isContentsVisible() && nextHeader.getPreviousSize() != nextHeader.getItemCount()) {
				if (session.getOptimizeForLargeMeeting() && nextHeader.getSectionData().getSectionId() == 1000) {
					continue;
				}
				applyChange = true;
				break;
			}
		}
		if (applyChange) {
			resetCompositeSizeAndVisibility();
		}

	}

	/**
	 * Stores the new filter, rebuilds all sections, then updates the title and sizes the view.
	 */
	private void handleViewStateChanged(String newViewState) {
		this.filterState = newViewState;
		sortParticipantsIntoSections();
		updateViewTitle();
		resetCompositeSizeAndVisibility();
	}

	/**
	 * Where isInSection is true, addParticipantToSection returns either the existing or a new
	 * container, never null, so refreshUI is called on it. Where it is false, the participant is
	 * removed from that section.
	 */
	private void evaluateParticipantInSections(Participant p) {
		for (SectionHeader nextSection : sectionHeaders) {
			if (nextSection.isInSection(p)) {

				ParticipantItemContainer pic = addParticipantToSection(p, nextSection);
				pic.refreshUI();

			} else {
				removeParticipantFromSection(p, nextSection);
			}
		}
	}

	/**
	 * With "AllParticipants" and 12 participants, Messages.participants is bound with 12. With
	 * "HandRaisedParticipants", only participants whose isHandRaised is true are counted. Any
	 * other filter leaves the title as it was.
	 */
	private void updateViewTitle() {

		String viewTitle;
		ParticipantListController controller = (ParticipantListController) session
				.getController("com.lotus.sametime.meeting.participants");
		Participant[] participants;

		if ("AllParticipants".equals(filterState)) {

			participants = controller.getParticipants();
			int count = participants.length;

			viewTitle = NLS.bind(Messages.participants, Integer.valueOf(count));
			setPartName(viewTitle);

		} else if ("HandRaisedParticipants".equals(filterState)) {

			int count = 0;

			participants = controller.getParticipants();
			for (Participant p : participants) {
				if (p.isHandRaised())
					++count;
			}
			viewTitle = NLS.bind(Messages.categorizedViewHandRaised, Integer.valueOf(count));
			setPartName(viewTitle);
		}

	}

	/**
	 * Instantiates a SectionData for each contributed element, printing and skipping any element
	 * that fails to create. It then sorts the list by natural order through a raw cast and adds
	 * the sections in that order, so the sort decides the order on screen.
	 */
	@SuppressWarnings("unchecked")
	private void processSectionExtensions() {

		List<SectionData> dataList = new ArrayList<SectionData>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extPoint = registry.getExtensionPoint(SECTION_EXTENSION_POINT_ID);
		IExtension[] extensions = extPoint.getExtensions();
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
				for (int j = 0; j < configElements.length; j++) {
					try {
						Object createdExecutableExtension = configElements[j].createExecutableExtension("class");
						dataList.add((SectionData) createdExecutableExtension);
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Collections.sort here needs SectionData objects that are mutually comparable.
		Collections.sort((List) dataList);
		for (SectionData nextData : dataList) {
			addSection(nextData);
		}
	}

	/**
	 * Session callback for the view; its constructor passes the shell to init.
	 */
	private class SessionHandler extends SessionAdapter {

		public SessionHandler(Shell shell) {

			init(shell);
		}

		@Override
		public void sessionAvailable(final Session session) {

			// Defers to the UI thread, because handleSessionAvailable builds listeners and changes
			// widgets.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					handleSessionAvailable(session);
				}
			});
		}
	}

}
