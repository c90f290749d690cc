/*
 * Defines the wire format shared by all messages: each message starts with a one-byte type code,
 * followed by fields that its subclass writes in writeData and reads back in readData. write sends
 * one message and flushes. read consumes the type byte, builds the matching subclass, stores the
 * type and lets that subclass parse the rest. A sent flag with its own monitor lets a thread block
 * in waitForSend until setSent is called. Helpers cover length-prefixed byte arrays and Java
 * object serialization for payloads.
 */
package com.ibm.esupport.filexfer.casimpl;

import com.ibm.esupport.internal.filexfer.casimpl.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.logging.Level;

public abstract class DataTransfer {
    private final static String sourceClass = DataTransfer.class.getName();

    public static int PROTOCOL_UNKOWN = 0;
    /**
     * Protocol levels are encoded as integers, 4000 and 4010; PROTOCOL_CURRENT equals
     * PROTOCOL_401, and MIN_PROTOCOL and MAX_PROTOCOL span that range.
     */
    public final static int PROTOCOL_40 = 4000;
    public final static int PROTOCOL_401 = 4010;
    public final static int PROTOCOL_CURRENT = 4010;
    public static int MIN_PROTOCOL = PROTOCOL_40;
    public static int MAX_PROTOCOL = PROTOCOL_401;

    /**
     * The type code is set by subclass constructors through setType or by read from the stream;
     * writeData sends it as the first byte.
     */
    private byte type;

    /**
     * A separate lock object for the sent flag, so waiting for a send does not contend with the
     * monitor of this object, which Request uses for responses.
     */
    private Object sentMonitor = new Object();
    private boolean isSent = false;

    public final static byte REQ_BROWSE = 101;
    public final static byte REQ_CANCEL = 102;
    public final static byte REQ_DELETE = 103;
    public final static byte REQ_FILESIZE = 104;
    public final static byte REQ_FSINFO = 105;
    public final static byte REQ_FSINFO_V4010 = 106;
    public final static byte REQ_TRANSFER = 108;
    public final static byte REQ_PUT = 109;
    public final static byte REQ_PUTPACKET = 110;
    public final static byte REQ_GET = 111;
    public final static byte RSP_GETPACKET = 112;
    public final static byte REQ_X_PROPS = 113;
    
    
    public final static byte RESPONSE = 120;
    public final static byte RFI = 121;

    private final static byte TRUE_VALUE = (byte) 11;
    private final static byte FALSE_VALUE = (byte) 12;

    protected void writeData(DataOutputStream out) throws IOException {
        out.write(type);
    }

    /**
     * This is empty because read has already consumed the type byte before calling readData.
     * Subclasses call super first and then parse their own fields in the same order that writeData
     * emits them.
     */
    public void readData(DataInputStream in) throws IOException {
    }

    public abstract String getID();

    protected final byte getType() {
        return type;
    }

    protected final void setType(byte type) {
        this.type = type;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent() {
        synchronized (sentMonitor) {
            isSent = true;
            sentMonitor.notifyAll();
        }
    }

    /**
     * The unlocked check returns at once when the flag is already set; otherwise the loop rechecks
     * under the monitor, so a wakeup without setSent keeps waiting.
     */
    public void waitForSend() throws InterruptedException {
        if (!isSent()) {
            synchronized (sentMonitor) {
                while (!isSent)
                    sentMonitor.wait();
            }
        }
    }

    public static void write(DataTransfer dataTransfer, OutputStream out) throws IOException {
        DataOutputStream os = new DataOutputStream(out);
        Log.logger.logp(Level.FINEST, sourceClass, "writeObject", dataTransfer.toString()); //$NON-NLS-1$
        dataTransfer.writeData(os);
        os.flush();
    }

    /**
     * Any type byte without a case below is logged and causes a StreamCorruptedException, leaving
     * the rest of that message unread.
     */
    public static DataTransfer read(InputStream in) throws IOException, ClassNotFoundException {
        DataInputStream is = new DataInputStream(in);
        DataTransfer dataTransfer = null;
        byte type = is.readByte();
        switch (type) {
            case REQ_BROWSE:
                dataTransfer = new RequestBrowse();
                break;
            case REQ_CANCEL:
                dataTransfer = new RequestCancel();
                break;
            case REQ_DELETE:
                dataTransfer = new RequestFileDelete();
                break;
            case REQ_FILESIZE:
                dataTransfer = new RequestFileSize();
                break;
            case REQ_FSINFO:
                dataTransfer = new RequestFSInfo();
                break;
            case REQ_FSINFO_V4010:
                dataTransfer = new RequestFSInfoV4010();
                break;
            case REQ_PUT:
                dataTransfer = new RequestPut();
                break;
            case REQ_PUTPACKET:
                dataTransfer = new RequestPutPacket();
                break;
            case REQ_GET:
                dataTransfer = new RequestGet();
                break;
            case RSP_GETPACKET:
                dataTransfer = new ResponseGetPacket();
                break;
            case REQ_X_PROPS:
                dataTransfer = new RequestExchangeProps();
                break;
            case RESPONSE:
                dataTransfer = new Response();
                break;
            case RFI:
                dataTransfer = new RemoteFileInfo();
                break;
            default:
                Log.logger.logp(Level.FINE, sourceClass, "readObject", "Invalid type received: " + type); //$NON-NLS-1$ //$NON-NLS-2$
                throw new StreamCorruptedException(Messages.getString("MSG_InvalidType") + type); //$NON-NLS-1$
        }

        // The type is set before readData so that the instance reports the code it arrived with
        // when it is written again.
        dataTransfer.setType(type);
        dataTransfer.readData(is);
        Log.logger.logp(Level.FINEST, sourceClass, "read", dataTransfer.toString()); //$NON-NLS-1$
        return dataTransfer;
    }

    protected static byte[] serializeObject(Serializable object) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        // Closing flushes the object stream's buffered bytes into baos; without it, toByteArray
        // could return a truncated stream.
        oos.close();

        return baos.toByteArray();
    }

    protected static Object deserializeObject(byte[] data) throws IOException, ClassNotFoundException {

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    /**
     * Writes a four-byte big-endian length and then the bytes, so a 3-byte array becomes 7 bytes
     * on the wire; readBuffer reverses this.
     */
    protected void writeBuffer(DataOutputStream os, byte[] b) throws IOException {
        os.writeInt(b.length);
        os.write(b);
    }

    protected byte[] readBuffer(DataInputStream is) throws IOException {
        // readFully blocks until length bytes arrive and throws EOFException if the stream ends
        // first; a negative length makes the array allocation throw.
        int length = is.readInt();
        byte[] data = new byte[length];
        is.readFully(data);
        return data;
    }

}
