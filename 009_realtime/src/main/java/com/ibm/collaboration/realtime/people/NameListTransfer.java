package com.ibm.collaboration.realtime.people;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 *
 * Used for drag and drop of list of Names
 */
public class NameListTransfer extends ByteArrayTransfer {
    private static NameListTransfer _instance = new NameListTransfer();
    private static final String CFSTR_NAMELIST = "NAMELIST"; //$NON-NLS-1$;
    /**
     * registerType runs once, when the class is loaded. getTypeIds and getTypeNames must list the
     * id and the name in the same order.
     */
    private static final int CFSTR_NAMELISTID = registerType(CFSTR_NAMELIST);

    /**
     * All of the various supported type strings.
     *
     * @return String[]
     */
    protected String[] getTypeNames() {

        return new String[] {CFSTR_NAMELIST};
    }

    /**
     * All of the various supported type id's.
     *
     * @return int[]
     */
    protected int[] getTypeIds() {

        return new int[] {CFSTR_NAMELISTID};
    }

    /**
     * Returns the singleton instance of the NameListTransfer
     *
     * @return NameListTransfer the singleton instance
     */
    public static NameListTransfer getInstance() {

        return _instance;
    }

    /**
     * @see org.eclipse.swt.dnd.Transfer#javaToNative(Object, TransferData)
     */
    public void javaToNative(Object object, TransferData tdata) {

        // do nothing if the object being passed in is not a String array
        if (!(object instanceof String[])) {
            // Anything other than a String[] writes nothing to the transfer.
            return;
        }
        if (isSupportedType(tdata)) {
            String[] data = (String[])object;
            StringBuffer sb = new StringBuffer();
            int length = data.length;

            // a list of names each terminated by a zero char, with an additional zero char on the end
            for (int x = 0; x < length; x++) {
                sb.append(data[x]);
                sb.append('\0');
            }
            // For example, {"a","b"} becomes a, zero, b, zero, zero.
            sb.append('\0');// Double-zero ending

            try {
                // getBytes("UTF-16") writes a two-byte byte-order mark and then big-endian units.
                // UTF-16 is a charset every Java platform must support, so the catch below is not
                // expected to run.
                byte buff[] = sb.toString().getBytes("UTF-16");

                // call the superclass method to complete the operation
                super.javaToNative(buff, tdata);
            } catch (UnsupportedEncodingException e) {
                // no data if the names can't be converted
                super.javaToNative(null, tdata);
            }
        }
    }

    /**
     * @see org.eclipse.swt.dnd.Transfer#nativeToJava(TransferData)
     * This function does the opposite of the javaToNative method above:
     * It creates a list of names from the information provided within
     * the specified transfer data structure.
     */
    public Object nativeToJava(TransferData tdata) {
        List list = new ArrayList();
        
        if (isSupportedType(tdata)) {
            byte[] bytes = (byte[])super.nativeToJava(tdata);
            if (bytes != null) {
                // The scan starts at offset 2 to step past the byte-order mark; b marks where the
                // current name begins.
                int b = 0;
                // Scan for zero-terminated strings
                for (int i = 2; i < bytes.length; i += 2 ) {
                    // A zero unit at an even offset ends a name. The i - b > 0 check keeps an
                    // empty slice from being decoded.
                    if (bytes[i] == 0 && bytes[i+1] == 0 && i - b > 0) {
                        try {
                            String str = new String(bytes, b, i - b, "UTF-16");
                            list.add(str);
                            b = i + 2;
                        } catch (UnsupportedEncodingException e) {
                            // failed, just skip this string
                        }
                    }
                }
            }
        }
        // Always returns a List and never null; the list is empty when the type is unsupported or
        // no bytes arrive.
        return list;
    }
}
