/*
 * Wraps a Person as a primary buddy. Its identity and status fields are copied once at
 * construction and can then be changed through setters. When listening is on, a private listener
 * watches the person for four property names. It re-broadcasts them on the SWT display thread to
 * class-wide listeners that every instance shares. The buddy serializes itself as an
 * attribute-only DOM element. It also builds its SWT picture lazily from a path or an http string
 * and caches it until disposePicture, setPictureFile or dispose releases it.
 */
package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.matrix.IPrimaryBuddyListener;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.primarybuddies.strings.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The data class for an instance of a Primary Buddy.
 *
 */
public class PrimaryBuddy {

    /**
     * One registry shared by all instances, so every registered listener hears events from every
     * buddy and must use the buddy argument to tell them apart.
     */
    private static ListenerList itsListeners = new ListenerList();

    public static void addPropertyChangeListener(final IPrimaryBuddyListener listener) {
        itsListeners.add(listener);
    }

    public static void removePropertyChangeListener(final IPrimaryBuddyListener listener) {
        itsListeners.remove(listener);
    }

    public static void firePropertyChangeEvent(final PrimaryBuddy buddy, String property) {
        // Iterates the array snapshot from getListeners, so listeners added or removed during a
        // callback do not disturb this loop.
        Object[] listeners = itsListeners.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
            ((IPrimaryBuddyListener) listeners[i]).handleBuddyPropertyChange(buddy, property);
        }
    }

    /**
     * The XML names used when serializing PrimaryBuddy instances.
     */
    public static final String ITEM_TAG = "item";
    /**
     * Attribute names written by createElement; ITEM_TAG above is the element name.
     */
    public static final String ID_TAG = "id";
    public static final String DISPLAY_NAME_TAG = "displayName";
    public static final String COMM_TAG = "comm";
    public static final String GW_COMM_TAG = "gwComm";
    public static final String EXT_TAG = "ext";
    public static final String USERPICT_TAG = "userpict";

    /**
     * A listener that is attached to the person representing the PrimaryBuddy, in order to
     * respond to changes in their status etc.
     *
     */
    private class PersonPropertyChangeListener implements PropertyChangeListener {

        public void propertyChange(final PropertyChangeEvent event) {
            final String prop = event.getPropertyName();
            // Only these four property names go on to the display thread; every other change is
            // dropped here.
            if (prop == "displayName" ||
                prop == "statusImgKey" ||
                prop == "status" ||
                prop == "alerts")
            {
                // asyncExec runs the update later on the UI thread, so listeners are called there
                // and not on the thread that changed the person.
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        // By the time the runnable runs, dispose may have cleared itsPerson; in
                        // that case a change queued earlier fires nothing.
                        if (itsPerson != null) {
                            boolean doFire = false;
                            if (prop == "displayName") {
                                doFire = true;
                                // Only the display name is copied back into this buddy; for the
                                // other three properties itsStatus and itsStatusText keep their
                                // old snapshot and only the event is sent.
                                itsDisplayName = itsPerson.getDisplayName();
                            }
                            else if (prop == "statusImgKey")
                            {
                                doFire = true;
                            }
                            else if (prop == "alerts")
                            {
                                doFire = true;
                            }
                            else if (prop == "status")
                            {
                                doFire = true;
                            }
                            if (doFire) {
                                PrimaryBuddy.firePropertyChangeEvent(PrimaryBuddy.this, prop);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Null when the buddy was built with listen false or a null person; dispose checks it before
     * unsubscribing.
     */
    private PersonPropertyChangeListener itsChangeListener;
    /**
     * Null for a buddy built from null and after dispose; createElement, getStatusNameText and
     * equals all branch on it.
     */
    private Person itsPerson = null;

    private String itsDisplayName;
    private String itsStatusText;
    private String itsContactId;
    private String itsCommunityId;
    private String itsId;
    private int itsStatus;
    /**
     * Path or http string; itsPicture is the image built from it on demand by getPicture.
     */
    private String itsPictureFile = null;
    private Image itsPicture = null;
    private boolean itsUserPicture = false;
    private boolean itsExternal = false;


    /**
     * The constructor for PrimaryBuddy instances. It is initialized from an existing Person
     * instance, and it establishes listening for changes to the person instance.
     *
     * @param person the person to be used
     */
    public PrimaryBuddy(Person person) {
        // Listening is on by default.
        this(person, true);
    }

    public PrimaryBuddy(Person person, boolean listen) {
        // With a null person every field keeps its default: null strings, status 0 and external
        // false.
        if (person != null) {
            itsPerson = person;
            if (listen) {
                itsChangeListener = new PersonPropertyChangeListener();
                itsPerson.addPropertyChangeListener(itsChangeListener);
            }
            // Snapshot of the person's values taken now; later changes reach these fields only
            // through the display-name listener or the setters.
            itsDisplayName = person.getDisplayName();
            itsStatusText = person.getStatusMessage();
            itsContactId = person.getContactId();
            itsCommunityId = person.getCommunityId();
            itsId = person.getId();
            itsStatus = person.getStatus();
            itsExternal = person.isExternal();
        }
    }

    public void dispose() {
        // Disposes the native image and unsubscribes from the person. The copied fields stay, but
        // getPerson then returns null.
        disposePicture();
        if (itsPerson != null) {
            if (itsChangeListener != null) {
                itsPerson.removePropertyChangeListener(itsChangeListener);
            }
            itsPerson = null;
        }
    }

    public void disposePicture() {
        if (itsPicture != null) {
            // SWT images hold native resources and must be disposed explicitly; nulling the field
            // lets getPicture rebuild it on the next call.
            itsPicture.dispose();
            itsPicture = null;
        }
    }

    /**
     * Constructs an DOM element representing the PrimaryBuddy as portable XML from an existing
     * Document instance.
     *
     * @param doc the document used to create the element
     * @return The created element for the PrimaryBuddy instance
     */
    public Element createElement(Document doc) {
        Element elem = null;
        // Returns null when doc is null.
        if (doc != null) {
            elem = doc.createElement(ITEM_TAG);

            Attr id = doc.createAttribute(ID_TAG);
            elem.setAttributeNode(id);
            id.setValue(getContactId());

            Attr ext = doc.createAttribute(EXT_TAG);
            elem.setAttributeNode(ext);
            // Booleans are written as "1" or "0"; userpict below uses the same encoding.
            if (isExternal()) {
                ext.setValue("1");
            } else {
                ext.setValue("0");
            }

            Attr comm = doc.createAttribute(COMM_TAG);
            elem.setAttributeNode(comm);
            comm.setValue(getCommunityId());


            if (itsPerson != null) {
                // The gateway community and display name are only written when a Person
                // object is attached to this buddy.
                Attr gwComm = doc.createAttribute(GW_COMM_TAG);
                elem.setAttributeNode(gwComm);
                gwComm.setValue(itsPerson.getGatewayCommunity());

                Attr displayName = doc.createAttribute(DISPLAY_NAME_TAG);
                elem.setAttributeNode(displayName);
                displayName.setValue(itsPerson.getDisplayName());
            }

            Attr userpict = doc.createAttribute(USERPICT_TAG);
            elem.setAttributeNode(userpict);
            if (isUserPicture()) {
                userpict.setValue("1");
            } else {
                userpict.setValue("0");
            }
        }
        return elem;
    }

    /**
     * Public accessor/mutator methods for PrimaryBuddy attributes.
     */
    public String getCommunityId() {
        return itsCommunityId;
    }

    public void setCommunityId(String id) {
        itsCommunityId = id;
    }

    public String getContactId() {
        return itsContactId;
    }

    public void setContactId(String id) {
        itsContactId = id;
    }

    public String getDisplayName() {
        return itsDisplayName;
    }

    public void setDisplayName(String name) {
        itsDisplayName = name;
    }

    public String getPictureFile() {
        return itsPictureFile;
    }

    public void setPictureFile(String file) {
        itsPictureFile = file;
        // Dropping the cached image makes the next getPicture load from the new file.
        disposePicture();
    }

    public int getStatus() {
        return itsStatus;
    }

    public void setStatus(int status) {
        itsStatus = status;
    }

    public String getStatusText() {
        return itsStatusText;
    }

    public String getStatusNameText() {
        // With a person attached, its hover text is used and the cached status fields are ignored.
        if (itsPerson != null) {
            return itsPerson.getHoverText();
        } else {
            // a status of 0 means offline
            if (itsStatus != 0) {
                // Any nonzero status value, whatever it is, takes this name-and-status form.
                return NLS.bind(Messages.NameStatus, getDisplayName(), getStatusText());
            }
            else {
                return NLS.bind(Messages.IsOffline, getDisplayName());
            }
        }
    }

    public void setStatusText(String text) {
        itsStatusText = text;
    }

    /**
     * Tests to determine whether the PrimaryBuddy instance is associated with a given Person
     * instance, i.e. its contact ID and community ID both match.
     *
     * @param person Person instance
     * @return
     *      true if the PrimaryBuddy instance is the same as the Person instance
     *      false otherwise
     */
    public boolean isPerson(Person person) {
        // Both IDs must match, and two nulls count as a match while one null does not. For
        // example, buddy ("a", null) against person ("a", null) gives true, and against person
        // ("a", "c") gives false. A null person gives false.
        boolean contactMatch = false;
        boolean commMatch = false;
        if (person != null) {
            String personId = person.getContactId();
            if (personId == null) {
                if (getContactId() == null) {
                    contactMatch = true;
                }
            } else if (getContactId() != null) {
                // compareTo equal to 0 means exact, case-sensitive string equality.
                if (personId.compareTo(getContactId()) == 0) {
                    contactMatch = true;
                }
            }

            String commId = person.getCommunityId();
            if (commId == null) {
                if (getCommunityId() == null) {
                    commMatch = true;
                }
            } else if (getCommunityId() != null) {
                if (commId.compareTo(getCommunityId()) == 0) {
                    commMatch = true;
                }
            }
        }

        if (contactMatch && commMatch) {
            return true;
        }

        return false;
    }

    /**
     * Returns a Picture for the buddy derived from a picture file. The conversion from the
     * picture file and picture data occurs only if the Picture was requested and was not present.
     *
     * @return Picture
     */
    public Image getPicture() {
        // A failed load leaves itsPicture null, so every later call tries the load again.
        if (itsPicture == null) {
            if (itsPictureFile != null && itsPictureFile.length() > 0) {
                try {
                    URL url;
                    if (itsPictureFile.indexOf("http") == 0) {
                        url = new URL(itsPictureFile);
                    } else {
                        url = new URL("file:///" + itsPictureFile);
                    }
                    // The false argument makes createImage return null on failure instead of a
                    // placeholder image.
                    itsPicture = ImageDescriptor.createFromURL(url).createImage(false);

                } catch (Exception e) {
                    // Any exception, for example a malformed URL, ends with no picture and no
                    // error raised.
                    itsPicture = null;
                }
            }
        }
        return itsPicture;
    }

    public String getId() {
        return itsId;
    }

    public void setId(final String id) {
        itsId = id;
    }

    public boolean isUserPicture() {
        return itsUserPicture;
    }

    public void setUserPicture(final boolean userPicture) {
        itsUserPicture = userPicture;
    }

    public boolean isExternal() {
        return itsExternal;
    }

    public void setItsExternal(final boolean external) {
        itsExternal = external;
    }

    public Person getPerson() {
        return itsPerson;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof PrimaryBuddy)
        {
            Person other = ((PrimaryBuddy) obj).getPerson();
            // Equality goes through the attached persons. After dispose, or with no person, a
            // buddy equals only itself.
            return obj == this || (other != null && other.equals(getPerson()));
        }
        return false;
    }

    public int hashCode()
    {
        // Every instance returns the same constant, so equal buddies share a hash code; with
        // assertions enabled the assert throws first.
        assert false : "hashCode not designed";
        return 42; // any arbitrary constant will do
    }
}
