package com.ibm.keymanager.drivetable;

import com.ibm.keymanager.KeyManagerException;
import com.ibm.keymanager.audit.Audit;
import com.ibm.keymanager.config.Config;

import java.util.Date;
import java.util.Map;

/**
 * Represents a DriveTableEntry. This class is a facade
 * for the underlying DriveTableEntry implementation, which is
 * loaded by its class name.
 */
public class DriveTableEntry extends DriveTableEntryBase {

    private DriveTableEntryBase delegate = null;

    /**
     * This constructs a DriveTableEntry and loads the implementation it delegates to.
     * @param config Reference to the Config object
     * @param audit Reference to the Audit object
     */
    public DriveTableEntry(Config config, Audit audit) throws KeyManagerException {
        if (config == null) {
            throw new KeyManagerException(strings[0]);
        }
        if (audit == null) {
            throw new KeyManagerException(strings[3]);
        }
        String driveTableEntryClass = (String) config.get(strings[2]);
        if (driveTableEntryClass == null) {
            // Fall back to the default implementation class.
            driveTableEntryClass = strings[1];
        }
        delegate = loadDriveTableEntry(driveTableEntryClass);
    }

    /**
     * This Method returns the current DriveTableEntry as a properly formatted string to
     * be put inside the drive table file. (central method to create a string).
     * @return Returns the DriveTableEntry as string.
     */
    public String toEntryString() throws KeyManagerException {
        return delegate.toEntryString();
    }

    /**
     * This Method returns the current DriveTableEntry as a properly formatted string to
     * be put inside the drive table file. (central method to create a string).
     * @return Returns the DriveTableEntry as string.
     */
    public String toEntryString(boolean smallOutput) throws KeyManagerException {
        return delegate.toEntryString(smallOutput);
    }

    /**
     * This method initializes all fields in this class.
     * param WWName, Drive World Wide Name.
     * param SN, Serial Number.
     */
    public void init(byte[] WWName, byte[] SN, Map entry) throws KeyManagerException {
        delegate.init(WWName, SN, entry);
    }

    /**
     * This method initializes all fields in this class.
     * @param entryData The data for this entry.
     */
    public void init(byte[] entryData) throws KeyManagerException {
        delegate.init(entryData);
    }

    /**
     * Helper method to load the according drive table entry class via the classloader.
     * @param driveTableEntryClass the name of the drive table entry class to load.
     * @return the according DriveTableEntryBase implementation
     * @throws KeyManagerException
     */
    private DriveTableEntryBase loadDriveTableEntry(String driveTableEntryClass) throws KeyManagerException {
        try {
            return loadClass(driveTableEntryClass);
        } catch (Exception e) {
            throw new KeyManagerException(e.toString());
        }
    }

    /**
     * Helper method to load the custom drive table entry class via the classloader.
     * @param driveTableEntryClass the name of the drive table entry class to load.
     * @return the according DriveTableEntryBase implementation
     * @throws Exception
     */
    private DriveTableEntryBase loadClass(String driveTableEntryClass) throws Exception {
        Class klass = null;
        ClassLoader loader = null;
        if (loader == null) {
            klass = Class.forName(driveTableEntryClass);
        } else {
            klass = loader.loadClass(driveTableEntryClass);
        }
        return (DriveTableEntryBase) klass.newInstance();
    }

    /**
     * Retrieves the world wide name inside this DriveTableEntry.
     * @return Returns World Wide Name.
     */
    public byte[] getWWName() throws KeyManagerException {
        return delegate.getWWName();
    }

    /**
     * Sets the World Wide Name within this DriveTableEntry.
     * param WWName Drive World Wide Name.
     */
    public void setWWName(byte[] WWName) throws KeyManagerException {
        delegate.setWWName(WWName);
    }

    /**
     * Retrieves the serial number inside this DriveTableEntry.
     * @return Returns Serial Number.
     */
    public byte[] getSN() throws KeyManagerException {
        return delegate.getSN();
    }

    /**
     * Sets the serial number inside this DriveTableEntry.
     * @param SN The serial number.
     */
    public void setSN(byte[] SN) throws KeyManagerException {
        delegate.setSN(SN);
    }

    /**
     * Checks the internal state for the modification of the DTE.
     * @return true if modified.
     * @see com.ibm.keymanager.drivetable.DriveTableEntryBase#isUpdated()
     */
    public boolean isUpdated() throws KeyManagerException {
        return delegate.isUpdated();
    }

    /**
     * Checks whether the DTE has been marked as deleted.
     * @return true if it has been deleted.
     * @see com.ibm.keymanager.drivetable.DriveTableEntryBase#isDeleted()
     */
    public boolean isDeleted() throws KeyManagerException {
        return delegate.isDeleted();
    }

    /**
     * This explicitely marks this Entry as deleted.
     */
    public void setDeleted() throws KeyManagerException {
        delegate.setDeleted();
    }

    /**
     * This compares a given value with a specific value in the Table.
     * @param Name The name of the row that has to be checked.
     * @param Value The Value that should be located in this row.
     */
    public boolean equalsEntry (String Name, Object Value) throws KeyManagerException {
        return delegate.equalsEntry(Name, Value);
    }

    /**
     * This function reads the corresponding value from the entry.
     * @param Name The name of the value.
     * @return Returns the Object stored as value.
     */
    public Object getObject (String Name) throws KeyManagerException {
        return delegate.getObject(Name);
    }

    /**
     * Stores an object entry in this DriveTableEntry.
     * @param name name/key of the entry
     * @param object value of the entry
     */
    public void setObject (String name, Object object) throws KeyManagerException {
        delegate.setObject(name, object);
    }

    /**
     * Remove an Object from the DriveTableEntry.
     * @param name The name of the Object to delete.
     */
    public void removeObject (String name) throws KeyManagerException {
        delegate.removeObject(name);
    }

    /**
     * This method returns the timestamp of the data delivered as a date value.
     * @return returns the value of the timestamp attached to the input.
     */
    public Date getTimeStamp() throws KeyManagerException {
        return delegate.getTimeStamp();
    }

    /**
     * This method checks if the type of entry is correct.
     * @param toCheck The entrytype to check.
     * @return returns true if entry is of this type.
     */
    public boolean isValidEntryType(String toCheck) throws KeyManagerException {
        return delegate.isValidEntryType(toCheck);
    }

    /**
     * This method is used to fetch the binary data from a given DriveTableEntry.
     * @return returns a byte array that treats all the data inside to be stored in a persistent form.
     */
    public byte[] exportData() throws KeyManagerException {
        return delegate.exportData();
    }

    /**
     * Sets the state as updated - i.e. this entry was modified.
     */
    public void setUpdated() throws KeyManagerException {
        delegate.setUpdated();
    }

    private static String[] strings;

    static {
        String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        strings = decoded;
    }

    // Decodes a string by XOR-ing each char with a rotating key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
