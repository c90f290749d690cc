/*
 * Builds a preference page where the user groups mini-apps into named tabs and saves that
 * grouping. createContents first maps mini-app ids to their wrappers, then reads the "tabs" count
 * and each "tabN" preference of the form name;id;id, noting every listed id as taken. It lays out
 * a tab folder on the left, transfer buttons in the middle and an available mini-apps table on the
 * right. A first "Contacts" tab holds mini-apps that no saved tab takes, followed by one tab per
 * saved entry. Rows move between the selected tab and the available table by copying the first
 * column's text and the "id" data key, and performOk writes the folder back in the same string
 * format.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.miniapp.ui.MiniAppWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PanelCustomizationPrefPage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * A saved tab rebuilt from preferences: its name plus one wrapper per listed id, with null
	 * entries where an id has no known mini-app.
	 */
	private class Tab {
		String name;
		MiniAppWrapper[] miniApps;
	}
	
	TabFolder folder;
	Table list;
	List miniApps;
	Button create;
	ArrayList prefs;
	/**
	 * Ids named by any saved tab; anyTabContains checks it so those mini-apps are kept out of the
	 * Contacts tab.
	 */
	ArrayList taken;
	Text text;
	/**
	 * Stays null when ImHub returns no mini-apps, which is why the lookup while rebuilding tabs
	 * checks it first.
	 */
	HashMap idToMiniApp;
	
	protected Control createContents(Composite parent) {
		miniApps = ImHub.getDefault().getMiniApps();
		if( null != miniApps ) {
			for( int j = 0; j < miniApps.size(); j++ ) {
				MiniAppWrapper miniApp = (MiniAppWrapper)miniApps.get(j);
				if( null == idToMiniApp ) {
					idToMiniApp = new HashMap();
				}
				// A later wrapper with the same id replaces the earlier one.
				idToMiniApp.put(miniApp.id, miniApp);
			}
		}
		// rebuild the saved tabs from the prefs ("name;id;id;...")
		int numTabs = ImHub.getDefault().getPrefAsInt("tabs");
		// A count of zero or less leaves prefs and taken null, so only the Contacts tab is built
		// and it lists every mini-app.
		if( numTabs > 0 ) {
			prefs = new ArrayList();
			taken = new ArrayList();
			for( int i = 0; i < numTabs; i++ ) {
				String pref = ImHub.getDefault().getPref( "tab" + i );
				if( null != pref && pref.length() > 0 ) {
					// StringTokenizer skips empty tokens, so "Work;chat;files" and
					// "Work;;chat;files" both give the name Work and the ids chat and files, each
					// added to taken.
					StringTokenizer st = new StringTokenizer(pref, ";");
					if( st.countTokens() > 0 ) {
						Tab t = new Tab();
						t.name = st.nextToken();
						// A preference holding only a name, such as "Work", adds no Tab, so that
						// tab is not rebuilt.
						if( st.hasMoreTokens() ) {
							String[] miniAppIds = new String[st.countTokens()];
							int index = 0;
							while( st.hasMoreTokens() ) {
								miniAppIds[index] = st.nextToken();
								taken.add(miniAppIds[index++]);
							}
							MiniAppWrapper[] mws = new MiniAppWrapper[miniAppIds.length];
							for( int j = 0; j < miniAppIds.length; j++ ) {
								// Ids with no known wrapper become null here and are skipped when
								// the tab's table is filled.
								mws[j] = null == idToMiniApp ? null : (MiniAppWrapper)idToMiniApp.get(miniAppIds[j]);
							}
							t.miniApps = mws;
							prefs.add(t);
						}
					}
				}
			}
		}
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gridData);
		
		Composite panel = new Composite(container, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(gridData);
		text = new Text(panel, SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(gridData);
		// The create button is enabled only while the field holds text, so createNewTab is never
		// handed an empty name.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if( PanelCustomizationPrefPage.this.text.getText().length() > 0 ) {
					PanelCustomizationPrefPage.this.create.setEnabled(true);
				} else {
					PanelCustomizationPrefPage.this.create.setEnabled(false);
				}
			}
		});
		create = new Button(panel, SWT.NONE);
		create.setText("Create New Tab");
		create.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				createNewTab(PanelCustomizationPrefPage.this.text.getText());
			}
		});
		// Starts disabled because the text field starts empty.
		create.setEnabled(false);
		Composite ctrls = new Composite(panel, SWT.NONE);
		ctrls.setLayout(new RowLayout());
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 2;
		ctrls.setLayoutData(gridData);
		Button rename = new Button(ctrls, SWT.NONE);
		rename.setText("Rename");
		// Rename, Move Left and Move Right get no listeners and stay disabled.
		rename.setEnabled(false);
		Button remove = new Button(ctrls, SWT.NONE);
		remove.setText("Remove");
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeCurrentTab();
			}
		});
	    Button moveLeft = new Button(ctrls, SWT.NONE);
	    moveLeft.setText("< Move Left");
	    moveLeft.setEnabled(false);
	    Button moveRight = new Button(ctrls, SWT.NONE);
	    moveRight.setText("Move Right >");
	    moveRight.setEnabled(false);
	    folder = new TabFolder(panel, SWT.NONE);
	    gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    gridData.horizontalSpan = 2;
	    folder.setLayoutData(gridData);
	    
	    Composite middlePane = new Composite(container, SWT.NONE);
	    middlePane.setLayout(new RowLayout(SWT.VERTICAL));
	    middlePane.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
	    Button addToTab = new Button(middlePane, SWT.NONE);
	    addToTab.setText("< Add to tab");
	    addToTab.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		// Reads the name and id of each selected available row before removing the rows,
	    		// since removed items are disposed, then appends them to the selected tab.
	    		if( folder.getItemCount() > 0 ) {
	    		    TableItem[] selection = list.getSelection();
	    		    String[] miniAppNames = new String[selection.length];
	    		    String[] miniAppIds = new String[selection.length];
	    		    if( selection.length > 0 ) {
	    		    	for( int i = 0; i < selection.length; i++ ) {
	    		    		miniAppNames[i] = selection[i].getText(0);
	    		    		miniAppIds[i] = (String)selection[i].getData("id");
	    		    	}
	    		    }
	    		    list.remove(list.getSelectionIndices());
	    		    addToCurrentTab(miniAppNames, miniAppIds);
	    		    list.redraw();
	    		}
	    	}
	    });
	    Button removeFromTab = new Button(middlePane, SWT.NONE);
	    removeFromTab.setText("Remove >");
	    removeFromTab.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		if( folder.getItemCount() > 0 ) {
	    			// Each moved row is rebuilt from idToMiniApp, so it shows the wrapper's
	    			// current display name; a row whose id has no wrapper is removed from the tab
	    			// without being copied.
	    			int index = folder.getSelectionIndex();
	    			TabItem item = folder.getItem(index);
	    			Control control = item.getControl();
	    			if( control instanceof Table ) {
	    				Table t = (Table)control;
	    				TableItem[] items = t.getSelection();
	    				int[] indicies = t.getSelectionIndices();
	    				if( items != null && items.length > 0 ) {
	    					for( int i = 0; i < items.length; i++ ) {
	    						MiniAppWrapper miniApp = (MiniAppWrapper)idToMiniApp.get(items[i].getData("id"));
	    						if( null != miniApp ) {
	    							TableItem ti = new TableItem(list, SWT.NONE);
	    							ti.setText(0, miniApp.displayName);
	    							// so we can get the ID back if we need to
	    							ti.setData("id", miniApp.id);
	    						}
	    					}
	    				}
	    				// Removes the rows by the indices captured together with the selection,
	    				// after the copies are made.
	    				t.remove(indicies);
	    			}
	    		}
	    	}
	    });
	    
	    panel = new Composite(container, SWT.NONE);
	    panel.setLayout(new GridLayout());
	    panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    Label l = new Label(panel, SWT.WRAP);
	    l.setText("This is a list of available mini-apps to show in the main window.");
	    gridData = new GridData(GridData.FILL_HORIZONTAL);
	    gridData.widthHint = 250;
	    list = new Table(panel, SWT.BORDER);
	    list.setHeaderVisible(true);
	    TableColumn column = new TableColumn(list, SWT.NONE);
	    column.setText("Mini app");
	    column.setWidth(150);
	    column = new TableColumn(list, SWT.NONE);
	    column.setText("Current tab");
	    column.setWidth(100);
	    list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
	    // The Contacts tab is always index 0; its table has no columns, and its rows fill only
	    // column 0.
	    TabItem item = new TabItem(folder, SWT.NONE);
	    item.setText("Contacts");
	    Table table = new Table(folder, SWT.BORDER);
	    for( int i = 0; null != miniApps && i < miniApps.size(); i++ ) {
	    	MiniAppWrapper ma = (MiniAppWrapper)miniApps.get(i);
	    	// For example, if a saved pref reads "Work;chat", the chat mini-app appears under Work
	    	// and not here.
	    	if( !anyTabContains(ma.id) ) {
	    		TableItem miniAppItem = new TableItem(table, SWT.NONE);
	    		miniAppItem.setText(0, ma.displayName);
	    		// so we can get the ID back if we need to
	    		miniAppItem.setData("id", ma.id);
	    	}
	    }
	    item.setControl(table);
	    // Saved tabs follow Contacts in preference order.
	    if( null != prefs ) {
	        for( int i = 0; i < prefs.size(); i++ ) {
	    	    Tab t = (Tab)prefs.get(i);
	    	    item = new TabItem(folder, SWT.NONE);
	    	    item.setText(t.name);
	    	    table = new Table(folder, SWT.BORDER);
	    	    if( t.miniApps != null ) {
	    	        for( int j = 0; j < t.miniApps.length; j++ ) {
	    		        if( null == t.miniApps[j] ) {
	    		            continue;
	    		        }
	    		        TableItem tableItem = new TableItem(table, SWT.NONE);
	    		        tableItem.setText(0, t.miniApps[j].displayName);
	    		        tableItem.setData("id", t.miniApps[j].id);
	    	        }
	    	    }
	    	    item.setControl(table);
	        }
	    }
	    return container;
	}
	
	/**
	 * Copies every row of the selected tab back to the available table, then disposes the tab; if
	 * the tab's control is not a Table, it is disposed with nothing copied.
	 */
	private void removeCurrentTab() {
		if( folder.getItemCount() > 0 ) {
			int index = folder.getSelectionIndex();
			TabItem item = folder.getItem(index);
			Control control = item.getControl();
			if( control instanceof Table ) {
				Table t = (Table)control;
				TableItem[] items = t.getItems();
				for( int i = 0; i < items.length; i++ ) {
				    TableItem clone = new TableItem(list, SWT.NONE);
				    clone.setText(0, items[i].getText(0));
				    clone.setData("id", items[i].getData("id"));
				}
			}
			item.dispose();
			folder.redraw();
		}
	}

	/**
	 * Linear scan of taken that skips null entries; returns false whenever no saved tabs were
	 * loaded.
	 */
	private boolean anyTabContains( String miniAppId ) {
		if( null != taken ) {
			for( int j = 0; j < taken.size(); j++ ) {
				String id = (String)taken.get(j);
				if( null != id && id.equals(miniAppId) ) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Names are compared with equals, so the check is case-sensitive: "work" is accepted when
	 * "Work" exists. On a clash the field is cleared, which disables the create button through the
	 * modify listener.
	 */
	private void createNewTab(String name) {
		if( folder.getItemCount() > 0 ) {
			for( int i = 0; i < folder.getItemCount(); i++ ) {
				TabItem item = folder.getItem(i);
				String text = item.getText();
				if( text.equals(name) ) {
					MessageDialog.openError(null, "Tab Name Already Exists", "A tab with the name '" + name + "' already exists. Please enter another name.");
					this.text.setText("");
					this.text.setFocus();
				    return;
				}
			}
		}
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(name);
		Table table = new Table(folder, SWT.BORDER);
		// Rows added later fill only the first column.
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText("Mini app");
		column.setWidth(200);
		column = new TableColumn(table, SWT.NONE);
		column.setText("Current tab");
		column.setWidth(150);
		item.setControl(table);
	}
	
	/**
	 * names and ids are parallel arrays of equal length; each pair is appended at the end of the
	 * selected tab's table and keeps its id under the "id" key.
	 */
	private void addToCurrentTab(String[] names, String[] ids) {
		if( folder.getItemCount() > 0 ) {
			if( null != names ) {
				int index = folder.getSelectionIndex();
				TabItem item = folder.getItem(index);
				Control control = item.getControl();
				if( control instanceof Table ) {
					Table t = (Table)control;
					for( int i = 0; i < names.length; i++ ) {
					    TableItem clone = new TableItem(t, SWT.NONE);
					    clone.setText(0, names[i]);
					    clone.setData("id", ids[i]);
					}
				}
			}
		}
	}

	public void init(IWorkbench workbench) {
	}

	public boolean performOk() {
		// The count includes the Contacts tab, so the pref tab0 holds Contacts and the user's tabs
		// follow from tab1 in folder order.
		ImHub.getDefault().getPreferenceStore().setValue("tabs", folder.getItemCount());
		for( int i = 0; i < folder.getItemCount(); i++ ) {
			TabItem item = folder.getItem(i);
			String name = item.getText();
			Control control = item.getControl();
			// For example, a tab named Work whose rows carry the ids chat and files is stored as
			// "Work;chat;files"; a tab with no rows is stored as just its name.
			StringBuffer sb = new StringBuffer();
			sb.append(name);
			if( control instanceof Table ) {
				Table t = (Table)control;
				TableItem[] items = t.getItems();
				for( int j = 0; j < items.length; j++ ) {
					sb.append(";");
					sb.append(items[j].getData("id"));
				}
			}
			ImHub.getDefault().getPreferenceStore().setValue("tab" + i, sb.toString());
		}
		// The result of the superclass's performOk is returned.
		return super.performOk();
	}

}
