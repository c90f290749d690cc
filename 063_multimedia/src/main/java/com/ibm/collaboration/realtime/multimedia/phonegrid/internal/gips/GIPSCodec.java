package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Representation of Gips codecs
 */
public class GIPSCodec {
    public static GIPSCodec ILBC;
    public static GIPSCodec EG711U;
    public static GIPSCodec EG711A;
    public static GIPSCodec G729;
    public static GIPSCodec G726_40;
    public static GIPSCodec G726_32;
    public static GIPSCodec G726_24;
    public static GIPSCodec G726_16;
    public static GIPSCodec CN;
    public static GIPSCodec PCMU;
    public static GIPSCodec PCMA;
    public static GIPSCodec RED;
    public static GIPSCodec AUDIOTELEPHONE_EVENT;
    public static GIPSCodec ISAC;
    public static GIPSCodec IPCMWB;
    public static GIPSCodec WAV_RAW; // Special case
    public static GIPSCodec WAV_PCMU; // Special case

    private int num = 0;

    public static int WIDEBAND_CODEC_FREQUENCY;

    /**
     * used only as a storage container for getAvailableCodec
     */
    private static GIPSCodec[] codecs = null;

    public static final Logger logger = Logger.getLogger(GIPSCodec.class.getPackage().getName());
    
    /**
     * default codec
     */
    private static GIPSCodec defaultCodec = null;


    /**
     * The -1 and "N/A" defaults remain wherever the native layer or a setter did not supply a
     * value.
     */
    int payloadType = -1;
    String name = "N/A";
    public int frequency = -1;
    int packetSize = -1;
    int channels = -1;
    int rate = -1;

    static {

        // initialize the list of available codecs at startup
        try {
            // The codec list is read once from the native layer when the class loads. Names are
            // matched case-insensitively to fill the named constants. A name the native layer does
            // not report leaves its constant null. A name reported twice leaves the constant
            // pointing at the later entry.
            if (codecs == null) {
                codecs = new GIPSCodec[GIPSGeneral.getNumberCodecs()];
                for (int i = 0; i < codecs.length; i++) {
                    codecs[i] = GIPSGeneral.getCodec(i);
                    if (codecs[i].name.equalsIgnoreCase("ILBC"))
                        ILBC = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("ISAC"))
                        ISAC = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("EG711U"))
                        EG711U = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("EG711A"))
                        EG711A = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("IPCMWB")) {
                        IPCMWB = codecs[i];
                    }
                    if (codecs[i].name.equalsIgnoreCase("PCMU"))
                        PCMU = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("PCMA"))
                        PCMA = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("G726-40"))
                        G726_40 = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("G726-32")) {
                        G726_32 = codecs[i];
                        // Overrides whatever the native layer reported, keeping it equal to
                        // getConstant's 98 for this name.
                        G726_32.payloadType = 98; // payload type is forced to 98
                    }
                    if (codecs[i].name.equalsIgnoreCase("G726-24"))
                        G726_24 = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("G726-16"))
                        G726_16 = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("red"))
                        RED = codecs[i];
                    if (codecs[i].name.equalsIgnoreCase("audio/telephone-event"))
                        AUDIOTELEPHONE_EVENT = codecs[i];
                    // Only the CN entry with payload type 13 is taken, and its frequency is then
                    // forced to 16000 regardless of the native value.
                    if (codecs[i].name.equalsIgnoreCase("CN") && codecs[i].payloadType == 13) {
                        CN = codecs[i];
                        CN.setFrequency(16000);
                    }

                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, LogMessages.GIPSCodec_13 + codecs[i]);
                }
            }
        } catch (PhoneGridException e) {
            // The failure is only logged. codecs stays null if the count failed, or keeps null
            // entries after the index that failed, and the named constants may be null.
            try {
                GIPSErrorObserver.throwPGException(e.getCode());
            } catch (PhoneGridException e1) {
                // ignore this exception
            }
        }
        
        // special codec
        WAV_RAW = new GIPSCodec(-1);
        // Built here with number -1 rather than read from the native list. Neither special codec
        // appears in getAvailableCodecs or can be found by getCodec(String).
        WAV_RAW.setName("L16");
        WAV_RAW.setFrequency(16000);

        WAV_PCMU = new GIPSCodec(-1);
        WAV_PCMU.setName("pcmu");
        WAV_PCMU.setFrequency(8000);
        // Null if the native layer reported no ISAC.
        defaultCodec = ISAC;
        WIDEBAND_CODEC_FREQUENCY = 16000;
    }
 
    protected GIPSCodec(int num) {
       this.num = num; 
    }

    /**
     * Gets the Number of channels
     * @return Value
     */
    public int getChannels() {
        return channels;
    }

    /**
     * Sets the Number of channels
     * @param channels
     *            Number of channels.
     */
    public void setChannels(int channels) {
        this.channels = channels;
    }

    /**
     * Gets Audio frequency of codec
     * @return Value
     */
    public int getFrequency() {
        return frequency;
    }

    /**
     * @param frequency
     *            Audio frequency
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Gets the codec name
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the codec name
     * @param name
     *            Codec name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the packet size
     * @return Value
     */
    public int getPacketSize() {
        return packetSize;
    }

    /**
     * @param packetSize
     *            the packetSize to set
     */
    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    /**
     * Gets the Payload type
     * @return Value
     */
    public int getPayloadType() {
        return payloadType;
    }

    /**
     * Sets the Payload type
     * @param payloadType
     *            Payload type.
     */
    public void setPayloadType(int payloadType) {
        this.payloadType = payloadType;
    }

    /**
     * Gets the rate
     * @return Value
     */
    public int getRate() {
        return rate;
    }

    /**
     * Sets the rate
     * @param rate
     *            the rate
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * object.toString()
     * @return object.toString()
     */
    public String toString() {
        return "Codec " + name + ", frequency " + frequency + ", channels " + channels + ", rate " + rate + ",pcsize "
                + packetSize + ",payloadType " + payloadType;
    }

    /**
     * Returns a list of available codecs
     * @return List of codecs
     */
    public static synchronized GIPSCodec[] getAvailableCodecs() {
        // Returns the shared array itself, so a caller's changes to it are seen by every other
        // caller.
        return codecs;
    }

    /**
     * Gets a codec by name
     * @param codecName
     *            name of the codec
     * @return codec
     */
    public static synchronized GIPSCodec getCodec(String codecName) {
        // Returns the first entry whose name matches ignoring case, or null if none does. Throws
        // NullPointerException if the list failed to load.
        GIPSCodec codec = null;
        for (int i = 0; i < codecs.length; i++) {
            if (codecs[i].getName().equalsIgnoreCase(codecName)) {
                codec = codecs[i];
                break;
            }
        }
        return codec;
    }

    /**
     * returns the default codec
     */
    public static GIPSCodec getDefaultCodec() {
        return defaultCodec;
    }

    /**
     * sets the default codec
     * @param codec the codec
     */
    public static void setDefaultCodec(GIPSCodec codec) {
        defaultCodec = codec;
    }

    /**
     * compares two codecs by name
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses the exact, case-sensitive name, although the lookups above ignore case.
        if (!(obj instanceof GIPSCodec)) {
            return false;
        }
        return ((GIPSCodec)obj).name.equals(this.name);
    }

    public static final int FORMAT_PCM = 0;

    public static final int FORMAT_WAV = 1;

    public static final int FORMAT_ILBC = 2;

    public static final int FORMAT_MP3 = 3;
    /**
     * Gets the codec number
     * @return num
     */
    public int getNum() {
        return num;
    }

    /**
     * converts a codec into its constant value representation
     * @return constant value
     */
    public int getConstant() {
        // Fixed values chosen by name; the payloadType field is ignored. Any other name, including
        // CN and L16, gives -1. Example: WAV_PCMU is named "pcmu" and matches PCMU ignoring case,
        // so it gives 0.
        int res = -1;
        if (name.equalsIgnoreCase("ILBC"))
            return 102;
        if (name.equalsIgnoreCase("ISAC"))
            return 103;
        if (name.equalsIgnoreCase("EG711U"))
            return 100;
        if (name.equalsIgnoreCase("EG711A"))
            return 101;
        if (name.equalsIgnoreCase("IPCMWB")) {
            return 97;
        }
        if (name.equalsIgnoreCase("PCMU"))
            return 0;
        if (name.equalsIgnoreCase("PCMA"))
            return 8;
        if (name.equalsIgnoreCase("G726-40"))
            return 118;
        if (name.equalsIgnoreCase("G726-32"))
            return 98;
        if (name.equalsIgnoreCase("G726-24"))
            return 116;
        if (name.equalsIgnoreCase("G726-16"))
            return 115;
        if (name.equalsIgnoreCase("red"))
            return 117;
        if (name.equalsIgnoreCase("audio/telephone-event"))
            return 106;
        return res;
    }
}
