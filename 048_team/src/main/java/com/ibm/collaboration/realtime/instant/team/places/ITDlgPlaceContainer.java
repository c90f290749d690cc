package com.ibm.collaboration.realtime.instant.team.places;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

import com.ibm.collaboration.realtime.instant.team.Activator;
import com.ibm.collaboration.realtime.instant.team.ITOPlace;
import com.ibm.collaboration.realtime.instant.team.ITWindowIcons;

/**
 * The window of a community's open team sessions, one tab per place. Closing a tab leaves its
 * place; closing the window leaves them all and drops the window from the community's entry.
 */
public class ITDlgPlaceContainer {

	private Shell shell;
	private CTabFolder tabFolder;
	private String m_StrCommunityID;
	private ArrayList<ITOPlace> m_OpenPlaces = new ArrayList<ITOPlace>();

	public ITDlgPlaceContainer(String strCommunityID) {
		m_StrCommunityID = strCommunityID;
	}

	public void open() {
		shell = new Shell();
		ITWindowIcons.apply(shell);
		shell.setLayout(new FillLayout());
		shell.setSize(700, 500);
		shell.setText("TeamSessions");
		tabFolder = new CTabFolder(shell, SWT.BORDER | SWT.CLOSE);
		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			public void close(CTabFolderEvent event) {
				CTabItem item = (CTabItem) event.item;
				m_OpenPlaces.remove(((ITCmpPlace) item.getControl()).getITOPlace());
				item.getControl().dispose();
			}
		});
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				m_OpenPlaces.clear();
				if (Activator.getDefault().getITManageApplication().getITDlgPlaceContainer().get(m_StrCommunityID) == ITDlgPlaceContainer.this)
					Activator.getDefault().getITManageApplication().getITDlgPlaceContainer().remove(m_StrCommunityID);
			}
		});
		shell.open();
	}

	/** Opens the place in a new tab, or shows its tab when it is open already. */
	public void openPlace(ITOPlace place) {
		CTabItem[] items = tabFolder.getItems();
		for (int i = 0; i < items.length; i++) {
			if (((ITCmpPlace) items[i].getControl()).getPlaceID().equals(place.PlaceID())) {
				tabFolder.setSelection(items[i]);
				return;
			}
		}
		CTabItem item = new CTabItem(tabFolder, SWT.NONE);
		item.setText(place.PlaceName());
		item.setControl(new ITCmpPlace(tabFolder, SWT.NONE, place, m_StrCommunityID));
		tabFolder.setSelection(item);
		m_OpenPlaces.add(place);
	}

	/** The places open in this window. */
	public ArrayList<ITOPlace> getOpenPlacesList() {
		return m_OpenPlaces;
	}

	public Shell getShell() {
		return shell;
	}
}
