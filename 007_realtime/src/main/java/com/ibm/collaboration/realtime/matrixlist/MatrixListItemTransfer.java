/*
 * Carries the string id of a matrix list item through SWT drag and drop or the clipboard under a
 * private format name. One shared instance is kept. The format name and its registered id are set
 * in static fields when the class loads, and getTypeIds and getTypeNames report them. javaToNative
 * writes the id's bytes, and nativeToJava reads the first line back into a new
 * MatrixItemTransferData.
 */
package com.ibm.collaboration.realtime.matrixlist;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * MatrixListItemTransfer is used to transmit matrix list item ids
 * via drag and drop or the clipboard.
 *
 */
public class MatrixListItemTransfer extends ByteArrayTransfer {

    /**
     * Created before the two fields below are assigned; this works because those fields are read
     * only when the type methods are called, not in the constructor.
     */
    private static MatrixListItemTransfer _instance = new MatrixListItemTransfer();
    private static final String CF_MATRIXLISTITEMS = generateCFName();
    private static final int CF_MATRIXLISTITEMSID = registerType(MatrixListItemTransfer.CF_MATRIXLISTITEMS);

    private static final Logger logger =
        Logger.getLogger(MatrixListItemTransfer.class.getName());

    /**
     * Get the singleton instance of this class.
     * @return The MatrixListItemTransfer singleton instance;
     */
    public static MatrixListItemTransfer getInstance() {
        return _instance;
    }

    /**
     * Appends a random int from a time-seeded Random, for example CF_MATRIXLISTITEMS-123456789
     * when nextInt comes out negative, so the format name stays fixed only for the current class
     * load.
     */
    private static String generateCFName() {
        String cnst = "CF_MATRIXLISTITEMS";
        Random rand = new Random(System.currentTimeMillis());
        return cnst + Integer.toString(rand.nextInt());
    }

    /*
     *   Methods below are documented in ByteArrayTransfer
     */
    protected int[] getTypeIds() {
        return new int[] { CF_MATRIXLISTITEMSID };
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#getTypeNames()
     */
    protected String[] getTypeNames() {
        return new String[] { CF_MATRIXLISTITEMS };
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#javaToNative(java.lang.Object, org.eclipse.swt.dnd.TransferData)
     */
    protected void javaToNative(Object object, TransferData tm) {
        // Objects other than MatrixItemTransferData, and unsupported TransferData, are ignored and
        // nothing is written; the id is encoded with the platform default charset.
        if (isSupportedType(tm) && object instanceof MatrixItemTransferData) {
            super.javaToNative(((MatrixItemTransferData)object).getId().getBytes(), tm);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.dnd.Transfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
     */
    protected Object nativeToJava(TransferData tm) {
        MatrixItemTransferData d = null;
        byte[] bytes;
        // Returns null for unsupported data, for missing bytes, or when reading fails with an
        // IOException.
        if (isSupportedType(tm)) {
            bytes = (byte[]) super.nativeToJava(tm);
            if (bytes == null) {
                return null;
            }
            DataInputStream in = null;
            try {
                final ByteArrayInputStream bstream =
                    new ByteArrayInputStream(bytes);
                in = new DataInputStream(bstream);

                // Decodes with the platform default charset, matching the getBytes call in
                // javaToNative.
                BufferedReader bReader = new BufferedReader(
                    new InputStreamReader(bstream));

                // Only the first line is kept, with surrounding whitespace trimmed; for the bytes
                // " item42 \nextra" the id becomes "item42".
                final String str = bReader.readLine().trim();
                String key = str;
                d = new MatrixItemTransferData();
                d.setId(key);

            } catch (final IOException e) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, e.getMessage(), e);
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        if (logger.isLoggable(Level.WARNING)) {
                            logger.log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                }
            }
        }
        return d;
    }
}
