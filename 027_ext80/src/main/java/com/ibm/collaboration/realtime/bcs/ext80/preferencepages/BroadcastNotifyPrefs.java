/*
 * Keeps the broadcast alert preference node and its list of per-application, per-community child
 * settings, and stores those children in an XML file in the plug-in's state location. getChildren
 * builds the list lazily: first a fixed "(all)/(all)" entry that has no remove button, then any
 * entries read back by loadAlerts. The create button opens SelectTypeDialog, reuses a child with
 * the same key or adds a new one, and saves the file. removeChild drops a child and saves again.
 * saveAlerts writes every child except the "(all)/(all)" one, and deletes the file when that entry
 * is the only one left.
 */
package com.ibm.collaboration.realtime.bcs.ext80.preferencepages;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.ext80.strings.Messages;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListNode;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class BroadcastNotifyPrefs extends NotifyWindowPreference implements PreferenceListNode {
    
    /**
     * Child settings list, null until getChildren first runs; element 0 is the fixed "(all)/(all)"
     * entry. resetDefaults, saveValues and saveAlerts cast every element to
     * UserBroadcastNotifyPrefs, so only that type may be added.
     */
    private ArrayList exts;
    /**
     * Parent node in the preference tree, as set by setParent.
     */
    private PreferenceListExtension ext;
    
    /**
     * Hides all four base notification options, because this node's own controls are replaced by
     * the create-new text and button.
     */
    public BroadcastNotifyPrefs() {
        super();
        setShowBringWindowFront(false);
        setShowFlashWindow(false);
        setShowShowAlert(false);
        setShowPlaySound(false);
    }
    
    /**
     * Shows an explanatory text and a button in place of the base notification controls. The
     * button handler relies on exts having been built by getChildren before it runs.
     */
    protected void createNotificationControls(Composite parent) {
        Text txt = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
        txt.setText(Messages.MsgCreateNew);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        txt.setLayoutData(gd);
        
        Button newButton = new Button(parent, SWT.PUSH);
        newButton.setText(Messages.BtnCreateNew);
        newButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
                // Opened without a parent shell; the handler goes on only when the user confirms
                // with OK.
                SelectTypeDialog dlg = new SelectTypeDialog(null);
                if (dlg.open() == SelectTypeDialog.OK) {
                    String appQ = dlg.getApplication();
                    String commQ = dlg.getCommunity(); 
                    
                    UserBroadcastNotifyPrefs usercfg = null;
                    for (int i=0; i<exts.size(); i++) {
                        if (exts.get(i) instanceof UserBroadcastNotifyPrefs) {
                            UserBroadcastNotifyPrefs p = (UserBroadcastNotifyPrefs)exts.get(i);
                            // Duplicates are found by comparing keys. For example, app "(all)" and
                            // community "Q1" give "com.ibm.bcs/(all)/Q1", so choosing the same
                            // pair twice finds the first child.
                            if (p.getAlertSettingsKey().equals(UserBroadcastNotifyPrefs.createKey(appQ, commQ))) {
                                usercfg = p;
                                break;
                            }
                        }
                    }
                    
                    // Only a new pair is added, saved and refreshed in the table; an existing pair
                    // is only selected.
                    if (usercfg == null) {
                        usercfg = new UserBroadcastNotifyPrefs(appQ, commQ);
                        usercfg.setParent(BroadcastNotifyPrefs.this);
                        exts.add(usercfg);
                        
                        // Saves before the table refresh so the file already holds the new entry.
                        saveAlerts();
                        ((NotificationsPreferences)getParentPreferencePage()).refreshTableItem(BroadcastNotifyPrefs.this);
                    }
                    // Selecting the child in the parent page's tree viewer brings up its settings,
                    // whether it was just created or already existed.
                    StructuredSelection s = new StructuredSelection(usercfg);
                    ((NotificationsPreferences)getParentPreferencePage()).getTreeViewer().setSelection(s);
                }
            }
        });
        
    }
    
    public PreferenceListExtension createChildExtension(String label) {
        return null;
    }
    
    /**
     * Does nothing when the list has not been built or the child is not in it. Otherwise it
     * removes the child, rewrites the file, refreshes this node's table item and selects this
     * node.
     */
    public void removeChild(PreferenceListExtension child) {
        if (exts == null)
            return;
        if (exts.contains(child)){
            exts.remove(child);
            
            saveAlerts();
            ((NotificationsPreferences)getParentPreferencePage()).refreshTableItem(BroadcastNotifyPrefs.this);
            // Moves the selection to this node, since the removed child is no longer in the tree.
            StructuredSelection s = new StructuredSelection(BroadcastNotifyPrefs.this);
            ((NotificationsPreferences)getParentPreferencePage()).getTreeViewer().setSelection(s);
        }
    }
    
    /**
     * The first call builds the list; later calls return the same children without reading the
     * file again.
     */
    public PreferenceListExtension[] getChildren() {
        if (exts == null){
            exts = new ArrayList();
            
            // create an (all) (all) alert setting
            UserBroadcastNotifyPrefs all = new UserBroadcastNotifyPrefs(UserBroadcastNotifyPrefs.ALLTYPE, UserBroadcastNotifyPrefs.ALLTYPE);
            // The "(all)/(all)" entry cannot be removed, so it always stays at index 0.
            all.setAllowRemove(false);
            all.setParent(BroadcastNotifyPrefs.this);
            exts.add(all);
            
            // load user defined alert settings if any
                UserBroadcastNotifyPrefs[] userAlerts = loadAlerts();
                // loadAlerts gives null when the file is missing, when parsing fails or when the
                // file holds no entries; in each case only the default entry is kept.
                if (userAlerts != null)
                    for (int i=0; i<userAlerts.length; i++){
                        userAlerts[i].setParent(BroadcastNotifyPrefs.this);
                        exts.add(userAlerts[i]);
                    }
        }
        // Returns a new array on each call, while the list itself is shared.
        return (PreferenceListExtension[])exts.toArray(new PreferenceListExtension[exts.size()]);
    }
    
    public String getLabel() {
        return Messages.BroadcastSuite;
    }
    
    public PreferenceListExtension getParent() {
        return ext;
    }
    
    public void setParent(PreferenceListExtension ext) {
        this.ext = ext;
    }

    public boolean isVisible() {
        return true;
    }
    
    /**
     * Gives this node the same key as the "(all)/(all)" child, "com.ibm.bcs/(all)/(all)".
     * saveAlerts compares against it to leave that child out of the file.
     */
    protected String getAlertSettingsKey()
    {
        return UserBroadcastNotifyPrefs.createKey("(all)", "(all)");
    }
    
    /**
     * Resets every child, then refreshes this node's table item before the base reset runs.
     */
    public boolean resetDefaults() {
        if (exts != null)
            for(int i=0; i<exts.size(); i++)
                ((UserBroadcastNotifyPrefs)exts.get(i)).resetDefaults();
        ((NotificationsPreferences)getParentPreferencePage()).refreshTableItem(BroadcastNotifyPrefs.this);
        return super.resetDefaults();
    }
    
    /**
     * Saves every child's values, then this node's own.
     */
    public void saveValues() {
        if (exts != null)
            for(int i=0; i<exts.size(); i++)
                ((UserBroadcastNotifyPrefs)exts.get(i)).saveValues();
        super.saveValues();
    }
    
    /**
     * This node has no separate preference page; setPrefPage ignores its argument.
     */
    public PreferencePage getPrefPage() {
        return null;
    }
    
    public void setPrefPage(PreferencePage p) {
    }
    
    /**
     * XML names used in the file: a root element, one item element per child, and two attributes
     * for the application and community queues.
     */
    public static final String SECTION_USERALERTS = "useralertprefs";
    public static final String ITEM_ALERT = "alertpref";
    public static final String ITEMPROP_APP = "app";
    public static final String ITEMPROP_COMM = "community";
    
    /**
     * Resolves to "useralertprefs.xml" in the broadcast plug-in's state location.
     */
    private File getAlertsFolderFile()
    {
        return BroadcastSuitePlugIn.getDefault().getStateLocation().append(SECTION_USERALERTS+".xml").toFile();
    }
    
    /**
     * Parses the file into child settings. Any exception is printed and null is returned.
     */
    public UserBroadcastNotifyPrefs[] loadAlerts()
    {
        UserBroadcastNotifyPrefs[] ubp = null;
        try
        {
            File f = getAlertsFolderFile();
            if (!f.exists())
                return null;
            FileInputStream in = new FileInputStream(f);
            UserNotifyPrefXMLParser unpxp = new UserNotifyPrefXMLParser();
            List l = unpxp.parseAlerts(new InputSource(in));
            // An empty or null parse result leaves ubp null, the same as a missing file.
            if(l != null && l.size()>0)
                ubp = (UserBroadcastNotifyPrefs[])l.toArray(new UserBroadcastNotifyPrefs[l.size()]);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ubp;
    }
    
    public void saveAlerts()
    {
        // More than one element means at least one user entry besides the fixed default, so the
        // file is written; otherwise the file is deleted.
        if (exts != null && exts.size() > 1) {
            try
            {
                // The XML is built into a memory buffer and written to the file only after the
                // inner try finishes.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                OutputStream bout = null;
                
                try
                {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    bout = new BufferedOutputStream(out);
                    TransformerFactory factory = TransformerFactory.newInstance();
                    Transformer transformer = factory.newTransformer();
                    // Indented XML output; the indent-amount key is the Apache XSLT extension
                    // property that sets four spaces per level.
                    transformer.setOutputProperty("indent", "yes");
                    transformer.setOutputProperty("method", "xml");
                    transformer.setOutputProperty(
                            "{http://xml.apache.org/xslt}indent-amount", "4");
                    
                    Document doc = builder.newDocument();
                    Element root = doc.createElement(SECTION_USERALERTS);
                    doc.appendChild(root);
                    for(Iterator iter=exts.iterator(); iter.hasNext();)
                    {
                        UserBroadcastNotifyPrefs userCfg = (UserBroadcastNotifyPrefs)iter.next();
                        // Leaves out the "(all)/(all)" child, because getChildren recreates it on
                        // every load.
                        if(!userCfg.getAlertSettingsKey().equals(getAlertSettingsKey()))
                        {
                            Element item = doc.createElement(ITEM_ALERT);
                            Attr att = doc.createAttribute(ITEMPROP_APP);
                            // The attribute is attached before its value is set; DOM allows either
                            // order.
                            item.setAttributeNode(att);
                            att.setValue(userCfg.getApp());
                            
                            att = doc.createAttribute(ITEMPROP_COMM);
                            item.setAttributeNode(att);
                            att.setValue(userCfg.getCommunity());
                            
                            root.appendChild(item);
                        }
                    }
                    
                    transformer.transform(new DOMSource(doc), new StreamResult(bout));
                    
                    // Nulling bout after closing it stops the finally block from closing it again.
                    bout.flush();
                    bout.close();
                    bout = null;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // clean up
                    try {
                        // Reached with a non-null stream only when an exception skipped the close
                        // above.
                        if (bout != null) {
                            bout.flush();
                            bout.close();
                        }
                    } catch (IOException ioex) {
                        //  Nothing we can do cleaning up
                    }
                }
                
                // Replaces the whole file with the buffered bytes.
                FileOutputStream f = new FileOutputStream(getAlertsFolderFile());
                f.write(out.toByteArray());
                f.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try{
                File f = getAlertsFolderFile();
                // With no user entries left, the file is removed so the next load gives only the
                // default entry.
                if (f.exists())
                    f.delete();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
