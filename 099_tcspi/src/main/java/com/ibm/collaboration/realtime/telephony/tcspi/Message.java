/*
 * Holds a telephony remote request or reply and converts it to and from bytes with
 * DataOutputStream and DataInputStream. Fields are written in a fixed order: type, request id,
 * response type, error code, error text, then the properties and configuration maps. Each map is
 * written as a count followed by key and value pairs. Decoding reads the same order, so encoder
 * and decoder must change together.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class Message {
    public static final short MESSAGE_PROTOCOL_TYPE = 1;
    public static final String GET_CONFIGURATION = "com.lotus.sametime.telephony.remote.GetConfiguration";
    public static final String LOCALE_PROPERTY = "Locale";
    /**
     * Strings default to empty, so a fresh Message encodes without error. A default Message is 20
     * bytes: four 2-byte empty strings, the 4-byte response type and two 4-byte zero counts.
     */
    private String type = "";
    private String requestId = "";
    private int responseType = 0;
    private String errorCode = "";
    private String errorText = "";
    private Properties properties = new Properties();
    /**
     * A null map encodes as count 0 and decodes back as an empty Properties, not null.
     */
    private Properties configuration = null;

    public Message() {
    }

    public Message(String inType) {
        this.setType(inType);
    }

    public String getType() {
        return this.type;
    }

    public void setType(String inType) {
        this.type = inType;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setRequestId(String id) {
        this.requestId = id;
    }

    public int getResponseType() {
        return this.responseType;
    }

    public void setResponseType(int inResponseType) {
        this.responseType = inResponseType;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(String code) {
        this.errorCode = code;
    }

    public String getErrorText() {
        return this.errorText;
    }

    public void setErrorText(String text) {
        // Null is ignored, so error text never becomes null. The other string setters have no such
        // guard, and writeUTF throws NullPointerException on null.
        if (text != null) {
            this.errorText = text;
        }

    }

    public void setLocale(String locale) {
        this.properties.put("Locale", locale);
    }

    public void setProperty(String key, String value) {
        this.properties.put(key, value);
    }

    public String getProperty(String key) {
        return this.properties.getProperty(key);
    }

    protected void setProperties(Properties inProperties) {
        // Replaces the map rather than merging it, so decoding drops properties set earlier,
        // including Locale.
        this.properties = inProperties;
    }

    public void setConfiguration(Properties inConfiguration) {
        this.configuration = inConfiguration;
    }

    public Properties getConfiguration() {
        return this.configuration;
    }

    public byte[] encodeToByteArray() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        this.encodeToStream(dos);
        return baos.toByteArray();
    }

    public void encodeToStream(DataOutputStream dos) throws IOException {
        // writeUTF writes a 2-byte length and then modified UTF-8, so a value over 65535 encoded
        // bytes fails with UTFDataFormatException.
        dos.writeUTF(this.getType());
        dos.writeUTF(this.getRequestId());
        dos.writeInt(this.getResponseType());
        dos.writeUTF(this.getErrorCode());
        dos.writeUTF(this.getErrorText());
        this.encodeProperties(this.properties, dos);
        this.encodeProperties(this.configuration, dos);
    }

    protected void encodeProperties(Map inProperties, DataOutputStream inOutput) throws IOException {
        if (inProperties != null) {
            inOutput.writeInt(inProperties.size());
            Iterator itr = inProperties.keySet().iterator();

            while(itr.hasNext()) {
                // A non-String key or value throws ClassCastException after the count and the
                // earlier pairs are already written.
                String key = (String)itr.next();
                String value = (String)inProperties.get(key);
                inOutput.writeUTF(key);
                inOutput.writeUTF(value);
            }
        } else {
            inOutput.writeInt(0);
        }

    }

    public static Message createFromByteArray(byte[] bytes) throws IOException {
        Message message = new Message();
        message.decodeFromByteArray(bytes);
        return message;
    }

    public void decodeFromByteArray(byte[] bytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        this.decodeFromStream(dis);
    }

    public void decodeFromStream(DataInputStream dis) throws IOException {
        this.setType(dis.readUTF());
        this.setRequestId(dis.readUTF());
        this.setResponseType(dis.readInt());
        this.setErrorCode(dis.readUTF());
        this.setErrorText(dis.readUTF());
        this.setProperties(this.decodeProperties(dis));
        this.setConfiguration(this.decodeProperties(dis));
    }

    protected Properties decodeProperties(DataInputStream inInput) throws IOException {
        // A count of 0 or less yields an empty map, and a duplicate key keeps its last value. A
        // stream that ends early throws EOFException.
        Properties props = new Properties();
        int count = inInput.readInt();

        while(count > 0) {
            String key = inInput.readUTF();
            String value = inInput.readUTF();
            props.put(key, value);
            --count;
        }

        return props;
    }
}
