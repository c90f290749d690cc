package com.ibm.collaboration.realtime.imhub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * This is class the user must extend to be able to send compound data between
 * this plugin and other plugins using drag and drop. By default the class has a
 * public attribute as Hashtable which makes it perfect for keyword=value pair
 * based data transfer. This is also the approach that has been taken into
 * consideration while writing the transfer section of this class.
 * 
 * Rather than transferring the mere contents of this class, we transfer their
 * names (keywords) and values.
 * 
 */
public class InterPluginDataTransporter {

    /**
     * Public and replaceable. If a null table is set, getAttribute and setAttribute throw.
     */
    public Hashtable<String, Object> attributes = null;

    /**
     * Allocates a new InterPluginDataTransporter object, initializing the
     * inner Hashtable of the class.
     * 
     */
    public InterPluginDataTransporter() {

        attributes = new Hashtable<String, Object>();
    }

    /**
     * Allocates a new InterPluginDataTransporter object, with the Hashtable
     * passed as parameter as its inner Hashtable.
     * 
     * @param hashtable
     *            The Hashtable to be used as the inner table.
     */
    public InterPluginDataTransporter(Hashtable<String, Object> hashtable) {

        // The given table is stored as is, not copied, so the caller's later changes are seen
        // here.
        attributes = hashtable;
    }

    /**
     * Returns the inner Hashtable of the object.
     * 
     * @return The inner Hashtable.
     */
    public Hashtable<String, Object> getAttributes() {

        return attributes;
    }

    /**
     * Returns the value corresponding to the given keyword from the internal
     * Hashtable of the object
     * 
     * @param keyword
     *            Keyword corresponding to the required value.
     * 
     * @return The required value.
     */
    public Object getAttribute(String keyword) {

        return attributes.get(keyword);
    }

    /**
     * Sets the inner Hashtable of the object with the parameter passed
     * 
     * @param hashtable
     *            The new Hashtable
     */
    public void setAttributes(Hashtable<String, Object> hashtable) {

        attributes = hashtable;
    }

    /**
     * Sets the value corresponding to the given keyword into the internal
     * Hashtable of the object
     * 
     * @param k
     *            Keyword corresponding to the desired value.
     * @param v
     *            The desired value.
     * 
     */
    public void setAttribute(String k, Object v) {

        // Null keys and values are dropped silently, since a Hashtable rejects them.
        if (k == null || v == null)
            return;
        attributes.put(k, v);
    }

    /**
     * Returns the attributes as keyword=value lines, the form read back by the
     * drop target.
     * 
     * @return The keyword=value lines of the inner Hashtable.
     */
    public String toString() {

        if (attributes == null)
            return super.toString();
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> e : attributes.entrySet())
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        return sb.toString();
    }

    /**
     * This method returns the corresponding Transfer object to be used in the
     * drag source and the drop target.
     * 
     * @return The transfer instance supported by the drag source and target.
     */
    public static Transfer getTransferInstance() {

        return ThingTransfer._instance;
    }

    /**
     * This class is only for internal usage of the InterPluginDataTransporter
     * class. If any transfer operation is desired, please don't use this class.
     * Refer getTransferInstance method.
     * 
     */
    public static class ThingTransfer extends ByteArrayTransfer {

        private static final String MYTYPENAME = "Thing";
        /**
         * The name is registered with the platform when the class loads. The returned id marks
         * this transfer's data.
         */
        private static final int MYTYPEID = registerType(MYTYPENAME);
        private static ThingTransfer _instance = new ThingTransfer();

        private ThingTransfer() {

        }

        public void javaToNative(Object object, TransferData transferData) {

            // Anything other than a transporter array is ignored and transferData is left unset.
            if (!(object instanceof InterPluginDataTransporter[]))
                return;
            if (isSupportedType(transferData)) {
                InterPluginDataTransporter[] things = (InterPluginDataTransporter[]) object;
                try {
                    // write data to a byte array and then ask super to convert to
                    // pMedium
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    DataOutputStream writeOut = new DataOutputStream(out);
                    for (int i = 0, length = things.length; i < length; i++) {
                        // Each item is framed as "Thing [\n", its toString() bytes in the default
                        // charset, then "]\n".
                        byte[] buffer = things[i].toString().getBytes();
                        writeOut.write(new String(
                                "Thing [\n").getBytes()); // no i18n
                        writeOut.write(buffer);
                        writeOut.write(new String("]\n").getBytes());
                    }
                    // DataOutputStream does not buffer, so the bytes are complete before close().
                    byte[] buffer = out.toByteArray();
                    writeOut.close();

                    // If writing throws, the IOException is swallowed and nothing is passed to
                    // super.
                    super.javaToNative(buffer, transferData);
                } catch (IOException e) {
                }
            }
        }

        @SuppressWarnings("unchecked")
        public Object nativeToJava(TransferData transferData) {

            if (isSupportedType(transferData)) {
                byte[] buffer = (byte[]) super.nativeToJava(transferData);
                if (buffer == null)
                    return null;
                InterPluginDataTransporter[] instances = null;
                instances = new InterPluginDataTransporter[0];

                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(
                            buffer);
                    DataInputStream readIn = new DataInputStream(in);
                    byte[] buffers = null;
                    // An empty payload yields an empty array. Otherwise the whole
                    // remainder is read in a single pass.
                    while ((readIn.available() > 0)) {
                        buffers = new byte[readIn.available()];
                        readIn.read(buffers);
                        // Items are split at each "Thing [\n" marker, and the closing "]" of
                        // the frame is removed from each item.
                        String[] items = new String(buffers).split("Thing \\[\n");
                        for (int j = 0; j < items.length; j++) {
                            String str = items[j].trim();
                            if (str.length() == 0)
                                continue;
                            if (str.endsWith("]"))
                                str = str.substring(0, str.length() - 1).trim();

                            InterPluginDataTransporter instance = new InterPluginDataTransporter();
                            Hashtable hashtable = new Hashtable();
                            StringTokenizer token = new StringTokenizer(str, "\n");
                            while (token.hasMoreTokens()) {
                                String s = token.nextToken();
                                // A line without "=" gives pos -1. The substring call then throws
                                // and the catch skips that line.
                                int pos = s.indexOf("=");
                                try {
                                    String k = s.substring(0, pos).trim(); // keyword
                                    String v = s.substring(pos + 1, s.length())
                                            .trim(); // value
                                    // A repeated key wraps the old and new values in a Vector. For
                                    // a=1, a=2, a=3 the value becomes [[1, 2], 3].
                                    if (hashtable.get(k) != null) {
                                        Object o = hashtable.get(k);
                                        Vector vector = new Vector();
                                        vector.add(o);
                                        vector.add(v);
                                        hashtable.put(k, vector);
                                    } else
                                        hashtable.put(k, v);
                                } catch (Exception e) {
                                }
                            }

                            instance.setAttributes(hashtable);
                            // The array grows by one copy per parsed instance.
                            InterPluginDataTransporter[] temp = new InterPluginDataTransporter[instances.length + 1];
                            System.arraycopy(instances, 0, temp, 0, instances.length);
                            temp[instances.length] = instance;
                            instances = temp;
                        }
                    }
                    readIn.close();
                } catch (IOException e) {
                    // A read failure returns null. A payload that parses to nothing returns an
                    // empty array.
                    instances = null;
                }
                return instances;
            }
            return null;
        }

        public boolean isSupportedType(TransferData transferData) {

            // Only the single id registered for "Thing" is accepted.
            if (transferData.type == getTypeIds()[0])
                return true;
            return false;
        }

        protected String[] getTypeNames() {

            return new String[] { MYTYPENAME };
        }

        protected int[] getTypeIds() {

            return new int[] { MYTYPEID };
        }
    }
}
