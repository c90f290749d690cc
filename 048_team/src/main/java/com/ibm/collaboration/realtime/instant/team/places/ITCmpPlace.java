/*
 * Shows one team place as a chat pane: a read-only transcript beside a member list, with an input
 * line and a Send button below. Building the widget enters the place through the community's
 * places service, and the place listener is added before enter() is called. Every widget update
 * goes through runInUI, so callbacks from the server touch widgets only on the UI thread. m_Place
 * stays null when no places service is found and is nulled again on leaving; send and leave then
 * do nothing.
 */
package com.ibm.collaboration.realtime.instant.team.places;

import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.instant.team.Activator;
import com.ibm.collaboration.realtime.instant.team.ITOPlace;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;

/**
 * One team session: the place on the community server, its transcript, its members and a line
 * to send from. Entering starts when the composite is made; disposing it leaves the place.
 */
public class ITCmpPlace extends Composite {

	private static final String PLACES_COMP_NAME = "com.lotus.sametime.places.PlacesComp";

	private ITOPlace m_ITOPlace;
	private String m_StrCommunityID;
	/**
	 * Set only by enter() once a places service is found, and cleared by leave(); send and leave
	 * test it for null.
	 */
	private Place m_Place;
	private StyledText transcript;
	private List members;
	private Text input;

	public ITCmpPlace(Composite parent, int style, ITOPlace place, String strCommunityID) {
		super(parent, style);
		m_ITOPlace = place;
		m_StrCommunityID = strCommunityID;
		createContents();
		// Entering comes after createContents because the place callbacks append to the
		// transcript, which must exist first.
		enter();
	}

	public String getPlaceID() {
		return m_ITOPlace.PlaceID();
	}

	public ITOPlace getITOPlace() {
		return m_ITOPlace;
	}

	private void createContents() {
		setLayout(new GridLayout(2, false));
		transcript = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		transcript.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		members = new List(this, SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd.widthHint = 140;
		members.setLayoutData(gd);
		input = new Text(this, SWT.BORDER);
		input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button send = new Button(this, SWT.PUSH);
		send.setText("Send");
		send.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				send();
			}
		});
		// Pressing Enter in the text field fires widgetDefaultSelected, so it sends the same way
		// the button does.
		input.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				send();
			}
		});
	}

	/** Enters the place with its password; without a session of the community, says so in the transcript. */
	private void enter() {
		STSession session = (STSession) CommunityUtil.getProtocolSession(m_StrCommunityID);
		// A missing session or a session without the places component both leave ps null, and
		// entering ends here.
		PlacesService ps = session == null ? null : (PlacesService) session.getCompApi(PLACES_COMP_NAME);
		if (ps == null) {
			append("Not connected: " + m_ITOPlace.PlaceName() + " cannot be entered.");
			return;
		}
		m_Place = ps.createPlace(m_ITOPlace.PlaceID(), m_ITOPlace.PlaceName(), EncLevel.ENC_LEVEL_NONE, 0, (short) 0);
		m_Place.addPlaceListener(new PlaceAdapter() {
			public void entered(PlaceEvent event) {
				append("Entered " + m_ITOPlace.PlaceName());
				m_Place.getMyselfInPlace().addMyMsgListener(new MyMsgListener() {
					public void textReceived(MyselfEvent event) {
						append(event.getSender().getDisplayName() + ": " + event.getText());
					}

					public void dataReceived(MyselfEvent event) {
					}
				});
			}

			public void enterFailed(PlaceEvent event) {
				append("Could not enter " + m_ITOPlace.PlaceName() + " (" + event.getReason() + ")");
			}

			public void left(PlaceEvent event) {
				append("Left " + m_ITOPlace.PlaceName());
			}

			public void sectionAdded(PlaceEvent event) {
				if (event.getSection() == null)
					return;
				event.getSection().addSectionListener(new SectionListener() {
					public void usersEntered(SectionEvent event) {
						// The users are taken from the event here in the callback, because the UI
						// runnable may run later.
						final UserInPlace[] users = event.getUsers();
						runInUI(new Runnable() {
							public void run() {
								for (int i = 0; i < users.length; i++)
									members.add(users[i].getDisplayName());
							}
						});
					}

					public void userLeft(SectionEvent event) {
						final UserInPlace user = event.getUser();
						runInUI(new Runnable() {
							public void run() {
								// List.remove(String) throws when the item is absent, hence the
								// indexOf check; with two members of the same display name, only
								// the first entry is removed.
								if (user != null && members.indexOf(user.getDisplayName()) >= 0)
									members.remove(user.getDisplayName());
							}
						});
					}

					public void addAllowedUsersFailed(SectionEvent event) {
					}

					public void removeAllowedUsersFailed(SectionEvent event) {
					}
				});
			}
		});
		String password = m_ITOPlace.PlacePassword();
		// An empty password is passed as null, so a place without a password is entered without
		// one.
		m_Place.enter(password == null || password.length() == 0 ? null : password, (short) 0, true);
	}

	/** Sends the line to everyone in the place and shows it in the transcript. */
	private void send() {
		String text = input.getText();
		// Blank lines, and any line typed before the place is entered or after it is left, are
		// dropped and the input is kept.
		if (text.trim().length() == 0 || m_Place == null || !m_Place.isInPlace() || m_Place.getMySection() == null)
			return;
		m_Place.getMySection().sendText(text);
		append(Activator.getDefault().getITManageApplication().getUserName(m_StrCommunityID) + ": " + text);
		input.setText("");
	}

	/** Leaves the place; the place is heard of no more. */
	public void leave() {
		if (m_Place != null) {
			Activator.getDefault().log(Level.INFO, "ITCmpPlace: leave(): " + m_ITOPlace.PlaceID());
			m_Place.close();
			// Clearing the handle makes a second leave(), such as the one from dispose(), do
			// nothing.
			m_Place = null;
		}
	}

	public void dispose() {
		// Any transcript update that arrives after disposal is dropped by the isDisposed checks in
		// runInUI.
		leave();
		super.dispose();
	}

	private void append(final String line) {
		runInUI(new Runnable() {
			public void run() {
				transcript.append(line + "\n");
			}
		});
	}

	private void runInUI(Runnable r) {
		if (isDisposed())
			return;
		Display display = getDisplay();
		// On the UI thread the update runs at once; from any other thread it is queued with
		// asyncExec, which does not wait for it.
		if (display.getThread() == Thread.currentThread())
			r.run();
		else
			display.asyncExec(new Runnable() {
				public void run() {
					// Checked again because the composite may be disposed between queuing and
					// running.
					if (!isDisposed())
						r.run();
				}
			});
	}
}
