package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.matrix.IPrimaryBuddyListener;
import com.ibm.collaboration.realtime.matrix.PrimaryBuddiesBasicStorage;
import com.ibm.collaboration.realtime.matrixlist.MatrixList;
import com.ibm.collaboration.realtime.matrixlist.MatrixListItem;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.collaboration.realtime.primarybuddies.strings.Messages;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * The primary buddies: favourite contacts shown as pictures (or as a list), with their online
 * state. The shelf's list is the default instance; its content is stored through
 * PrimaryBuddiesStorage.
 */
public class PrimaryBuddiesList extends MatrixList implements IPrimaryBuddyListener {

	private static final Logger logger = Logger.getLogger(PrimaryBuddiesList.class.getName());

	public static final String PREF_ONLINE_ONLY = "primbudsOnlineOnly"; //$NON-NLS-1$
	public static final String PREF_GREY_DISCON = "primbudsGreyDiscon"; //$NON-NLS-1$
	public static final String PREF_LIST_STYLE = "primbudsListStyle"; //$NON-NLS-1$

	/** Picture sizes of the styles large, medium and small; style 3 is the list without pictures. */
	private static final int[] STYLE_SIZES = { 48, 36, 24 };
	private static final String CONTEXT = "primaryBuddies"; //$NON-NLS-1$

	private static PrimaryBuddiesList itsDefault = null;

	protected final IPreferenceStore itsStore;
	private boolean itsShowOnlineOnly;
	private boolean itsUseGreyForDiscon;
	private int itsListStyle;
	private final Set<String> itsLoggedOutCommunities = new HashSet<String>();
	private final ArrayList<MatrixListItem> itsCutItems = new ArrayList<MatrixListItem>();
	private ISelectionProvider itsLiveSelection = null;
	protected IMenuManager itsMenuManager = null;

	public PrimaryBuddiesList(Composite parent, int style, IPreferenceStore store) {
		this(parent, style, store, true);
	}

	/**
	 * @param isDefault whether this list becomes the one getDefault returns
	 */
	protected PrimaryBuddiesList(Composite parent, int style, IPreferenceStore store, boolean isDefault) {
		super(parent, style);
		itsStore = store;
		store.setDefault(PREF_GREY_DISCON, true);
		itsShowOnlineOnly = store.getBoolean(PREF_ONLINE_ONLY);
		itsUseGreyForDiscon = store.getBoolean(PREF_GREY_DISCON);
		itsListStyle = store.getInt(PREF_LIST_STYLE);
		applyListStyle();
		if (isDefault) {
			itsDefault = this;
		}
		PrimaryBuddy.addPropertyChangeListener(this);
		listCanvas.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				openChat();
			}
		});
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				PrimaryBuddy.removePropertyChangeListener(PrimaryBuddiesList.this);
				for (MatrixListItem item : itsCutItems) {
					item.dispose();
				}
				if (itsDefault == PrimaryBuddiesList.this) {
					itsDefault = null;
				}
			}
		});
		hookSelectionListeners();
	}

	public static PrimaryBuddiesList getDefault() {
		return itsDefault;
	}

	/**
	 * The person of a primary buddy on the shelf with this id, or null when the id is not one of
	 * them.
	 */
	public static Person getPersonById(String id) {
		PrimaryBuddiesList list = itsDefault;
		if (list != null && id != null) {
			for (PrimaryBuddy buddy : list.getBuddies()) {
				if (id.equals(buddy.getId()) && buddy.getPerson() != null) {
					return buddy.getPerson();
				}
			}
		}
		return null;
	}

	/**
	 * Hooks the list's selection to the live-name context menu of the people service, once that
	 * service is there; later calls do nothing.
	 */
	public void hookSelectionListeners() {
		if (itsLiveSelection != null) {
			return;
		}
		LiveNameService service = LiveNameServiceUtil.getLiveNameService();
		if (service == null) {
			return;
		}
		itsLiveSelection = LiveNameUtil.getSelectionProvider();
		addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				itsLiveSelection.setSelection(LiveNameUtil.getStructuredSelection(getSelectedPersons(), CONTEXT));
			}
		});
		itsMenuManager = service.createLiveNameContextMenu().registerContextMenu(listCanvas, itsLiveSelection);
		itsMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
	}

	/**
	 * Adds this list's own entries to its context menu as it is shown.
	 */
	protected void fillContextMenu(IMenuManager manager) {
		manager.remove("com.ibm.collaboration.realtime.primarybuddies.ExtAddPrimaryBuddy"); //$NON-NLS-1$
		manager.add(new PrimaryBuddyContextMenu());
	}

	public IMenuManager getContextMenu() {
		if (itsMenuManager == null) {
			MenuManager manager = new MenuManager();
			manager.setRemoveAllWhenShown(true);
			manager.addMenuListener(new IMenuListener() {
				public void menuAboutToShow(IMenuManager menu) {
					fillContextMenu(menu);
				}
			});
			listCanvas.setMenu(manager.createContextMenu(listCanvas));
			itsMenuManager = manager;
		}
		return itsMenuManager;
	}

	/** The buddies in list order. */
	public ArrayList<PrimaryBuddy> getBuddies() {
		ArrayList<PrimaryBuddy> buddies = new ArrayList<PrimaryBuddy>();
		for (MatrixListItem item : getItems()) {
			if (item.getData() instanceof PrimaryBuddy) {
				buddies.add((PrimaryBuddy) item.getData());
			}
		}
		return buddies;
	}

	/**
	 * Replaces the content with the given buddies, as loaded from storage.
	 */
	public void setBuddies(ArrayList<PrimaryBuddy> buddies) {
		removeAll();
		for (PrimaryBuddy buddy : buddies) {
			addItem(createItem(buddy));
		}
		applyState();
		itemChanged();
	}

	/**
	 * Adds the persons not yet in the list at index (-1 or out of range: at the end) and stores the
	 * list.
	 */
	public void addPersons(Person[] persons, int index) {
		if (persons == null) {
			return;
		}
		int at = (index < 0 || index > getItems().size()) ? getItems().size() : index;
		boolean added = false;
		for (Person person : persons) {
			if (person == null || findPerson(person) != -1) {
				continue;
			}
			PrimaryBuddy buddy = new PrimaryBuddy(person);
			buddy.setPictureFile(getDirectoryPicture(person));
			insertItem(createItem(buddy), at++);
			added = true;
		}
		if (added) {
			applyState();
			storeItems();
		}
	}

	protected MatrixListItem createItem(PrimaryBuddy buddy) {
		MatrixListItem item = new MatrixListItem(buddy.getDisplayName(), null);
		item.setData(buddy);
		item.setSelData(buddy);
		updateItem(item);
		return item;
	}

	/**
	 * Index of the item of this person, or -1.
	 */
	protected int findPerson(Person person) {
		ArrayList<MatrixListItem> items = getItems();
		for (int i = 0; i < items.size(); i++) {
			Object data = items.get(i).getData();
			if (data instanceof PrimaryBuddy && ((PrimaryBuddy) data).isPerson(person)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets text, picture, status mark and hover of an item from its buddy.
	 */
	protected void updateItem(MatrixListItem item) {
		PrimaryBuddy buddy = (PrimaryBuddy) item.getData();
		Person person = buddy.getPerson();
		if (person != null && person.getDisplayName() != null) {
			buddy.setDisplayName(person.getDisplayName());
		}
		item.setText(buddy.getDisplayName());
		item.setImage(buddy.getPicture());
		item.setHoverText(buddy.getStatusNameText());
		if (person != null) {
			item.setAugImg(PeopleUtil.getStatusImage(person));
		}
	}

	private boolean isConnected(PrimaryBuddy buddy) {
		return !itsLoggedOutCommunities.contains(buddy.getCommunityId()) && PeopleUtil.isOnline(buddy.getPerson());
	}

	/**
	 * Applies the online-only and grey settings to every item.
	 */
	protected void applyState() {
		ArrayList<MatrixListItem> items = getItems();
		for (int i = 0; i < items.size(); i++) {
			PrimaryBuddy buddy = (PrimaryBuddy) items.get(i).getData();
			boolean connected = isConnected(buddy);
			setItemUseGreyImage(i, itsUseGreyForDiscon && !connected);
			setItemIsVisible(i, !itsShowOnlineOnly || connected);
		}
	}

	/**
	 * Refreshes the items of this person; with updatePicture the picture file is looked up again.
	 */
	public void updatePerson(Person person, boolean updatePicture) {
		int index = findPerson(person);
		if (index == -1) {
			return;
		}
		MatrixListItem item = getItems().get(index);
		PrimaryBuddy buddy = (PrimaryBuddy) item.getData();
		if (updatePicture && !buddy.isUserPicture()) {
			buddy.setPictureFile(getDirectoryPicture(person));
		}
		updateItem(item);
		applyState();
		itemChanged();
	}

	public void handleBuddyPropertyChange(PrimaryBuddy buddy, String property) {
		if (!isDisposed() && buddy.getPerson() != null) {
			updatePerson(buddy.getPerson(), false);
		}
	}

	/**
	 * A community logged out shows its buddies as disconnected until it logs in again.
	 */
	public void communityChange(boolean loggedIn, String communityId) {
		if (loggedIn) {
			itsLoggedOutCommunities.remove(communityId);
		} else {
			itsLoggedOutCommunities.add(communityId);
		}
		applyState();
		itemChanged();
	}

	public boolean isShowOnlineOnly() {
		return itsShowOnlineOnly;
	}

	public void toggleShowOnlineOnly() {
		itsShowOnlineOnly = !itsShowOnlineOnly;
		itsStore.setValue(PREF_ONLINE_ONLY, itsShowOnlineOnly);
		applyState();
	}

	public boolean isUseGreyForDiscon() {
		return itsUseGreyForDiscon;
	}

	public void toggleUseGreyForDiscon() {
		itsUseGreyForDiscon = !itsUseGreyForDiscon;
		itsStore.setValue(PREF_GREY_DISCON, itsUseGreyForDiscon);
		applyState();
	}

	public int getListStyle() {
		return itsListStyle;
	}

	/**
	 * 0, 1, 2: large, medium, small pictures; 3: list without pictures.
	 */
	public void setListStyle(int style) {
		if (style >= 0 && style <= 3 && style != itsListStyle) {
			itsListStyle = style;
			itsStore.setValue(PREF_LIST_STYLE, style);
			applyListStyle();
		}
	}

	private void applyListStyle() {
		if (itsListStyle >= 0 && itsListStyle < STYLE_SIZES.length) {
			setImageDims(new Point(STYLE_SIZES[itsListStyle], STYLE_SIZES[itsListStyle]));
			setType(TYPE_IMAGE);
		} else {
			setType(TYPE_LIST);
		}
	}

	protected ArrayList<MatrixListItem> getSelectedItems() {
		ArrayList<MatrixListItem> selected = new ArrayList<MatrixListItem>();
		int[] indexes = listCanvas.getSelection();
		if (indexes != null) {
			for (int index : indexes) {
				selected.add(getItems().get(index));
			}
		}
		return selected;
	}

	protected Person[] getSelectedPersons() {
		ArrayList<Person> persons = new ArrayList<Person>();
		for (MatrixListItem item : getSelectedItems()) {
			Person person = ((PrimaryBuddy) item.getData()).getPerson();
			if (person != null) {
				persons.add(person);
			}
		}
		return persons.toArray(new Person[persons.size()]);
	}

	public int getSelectedCount() {
		return getSelectedItems().size();
	}

	public boolean isSelectedConnected() {
		for (MatrixListItem item : getSelectedItems()) {
			if (isConnected((PrimaryBuddy) item.getData())) {
				return true;
			}
		}
		return false;
	}

	public boolean canSelectAll() {
		return listCanvas.canSelectAll();
	}

	public void selectAll() {
		listCanvas.selectAll();
	}

	/**
	 * Opens a chat with the selected persons.
	 */
	protected void openChat() {
		Person[] persons = getSelectedPersons();
		if (persons.length > 0) {
			PersonAction chat = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction", false); //$NON-NLS-1$
			if (chat == null) {
				MessageDialog.openError(getShell(), Messages.CantOpenChatTitle, Messages.CantOpenChatTitle);
				return;
			}
			chat.setPersons(persons);
			chat.run();
		}
	}

	/**
	 * The picture the directory holds for this person, when it is on this machine.
	 */
	protected static String getDirectoryPicture(Person person) {
		if (person != null && person.getDirectoryInfo() != null) {
			Object path = person.getDirectoryInfo().get("ImagePath"); //$NON-NLS-1$
			if (path instanceof String && new File((String) path).exists()) {
				return (String) path;
			}
		}
		return null;
	}

	/**
	 * Downloads the directory pictures of the selected connected persons and shows them.
	 */
	public void reloadPicture() {
		final ArrayList<Person> persons = new ArrayList<Person>();
		for (MatrixListItem item : getSelectedItems()) {
			PrimaryBuddy buddy = (PrimaryBuddy) item.getData();
			if (isConnected(buddy) && !buddy.isUserPicture()) {
				persons.add(buddy.getPerson());
			}
		}
		if (persons.isEmpty()) {
			return;
		}
		final Display display = getDisplay();
		PictureDownloadJob job = new PictureDownloadJob(persons, null, null);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				display.asyncExec(new Runnable() {
					public void run() {
						if (!isDisposed()) {
							for (Person person : persons) {
								updatePerson(person, true);
							}
						}
					}
				});
			}
		});
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Lets the user pick a picture file for the one selected buddy; it is copied to the state
	 * folder and kept over the directory picture.
	 */
	public void setPicture() {
		ArrayList<MatrixListItem> selected = getSelectedItems();
		if (selected.size() != 1) {
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText(Messages.TitleSetPicture);
		dialog.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.gif;*.png;*.bmp" }); //$NON-NLS-1$
		String file = dialog.open();
		if (file != null && !setPicture(selected.get(0), file)) {
			MessageDialog.openError(getShell(), Messages.MsgTitleLoadFailure, Messages.MsgLoadPictureFailure);
		}
	}

	/**
	 * False when the file is not a picture or can't be copied; the item is then left as it was.
	 */
	protected boolean setPicture(MatrixListItem item, String file) {
		PrimaryBuddy buddy = (PrimaryBuddy) item.getData();
		try {
			Image test = new Image(getDisplay(), file);
			test.dispose();
			File local = new File(PrimaryBuddiesBasicStorage.getLocalPictureFileNoComm(buddy.getPerson()));
			FileUtils.copy(new File(file), local);
			buddy.setPictureFile(local.getPath());
			buddy.setUserPicture(true);
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, e.getMessage(), e);
			return false;
		}
		updateItem(item);
		itemChanged();
		storeItems();
		return true;
	}

	public boolean canRemovePicture() {
		for (MatrixListItem item : getSelectedItems()) {
			if (((PrimaryBuddy) item.getData()).isUserPicture()) {
				return true;
			}
		}
		return false;
	}

	public void removePicture() {
		if (MessageDialog.openConfirm(getShell(), Messages.MsgTitleRemovePicture, Messages.MsgOKtoRemove)) {
			removePictures(getSelectedItems());
		}
	}

	/**
	 * Drops the user's own pictures of these items; the directory picture shows again.
	 */
	protected void removePictures(ArrayList<MatrixListItem> items) {
		for (MatrixListItem item : items) {
			PrimaryBuddy buddy = (PrimaryBuddy) item.getData();
			if (buddy.isUserPicture()) {
				new File(PrimaryBuddiesBasicStorage.getLocalPictureFileNoComm(buddy.getPerson())).delete();
				buddy.setUserPicture(false);
				buddy.setPictureFile(getDirectoryPicture(buddy.getPerson()));
				updateItem(item);
			}
		}
		itemChanged();
		storeItems();
	}

	/**
	 * Takes the selected items out of the list until they are pasted.
	 */
	public void cutItems() {
		ArrayList<MatrixListItem> selected = getSelectedItems();
		if (selected.isEmpty()) {
			return;
		}
		for (MatrixListItem item : itsCutItems) {
			item.dispose();
		}
		itsCutItems.clear();
		for (MatrixListItem item : selected) {
			item.setIsSelected(false);
			removeItem(findBuddyIndex(item));
			itsCutItems.add(item);
		}
		storeItems();
	}

	public boolean canPaste() {
		return !itsCutItems.isEmpty();
	}

	/**
	 * Puts the cut items back in front of the cursor item, or at the end.
	 */
	public void pasteItems() {
		int at = listCanvas.getCursorIndex();
		if (at < 0 || at > getItems().size()) {
			at = getItems().size();
		}
		for (MatrixListItem item : itsCutItems) {
			insertItem(item, at++);
		}
		itsCutItems.clear();
		storeItems();
	}

	public void deleteItems() {
		if (getSelectedCount() > 0 && MessageDialog.openConfirm(getShell(), Messages.MsgTitleDeleteItems, Messages.MsgOKToDelete)) {
			removeItems(getSelectedItems());
		}
	}

	protected void removeItems(ArrayList<MatrixListItem> items) {
		for (MatrixListItem item : items) {
			removeItem(findBuddyIndex(item));
			item.dispose();
		}
		storeItems();
	}

	/**
	 * Writes the list to storage.
	 */
	protected void storeItems() {
		PrimaryBuddiesStorage.getDefault().savePrimBudsList(getItems());
	}
}
