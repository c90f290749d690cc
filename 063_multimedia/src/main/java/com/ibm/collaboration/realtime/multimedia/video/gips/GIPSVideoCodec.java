/*
 * Holds one video codec's RTP payload type and MIME name, bit rates, frame rate, frame size,
 * quality and configuration data, and on class load lists the codecs the native video library
 * reports. The static initializer asks the video service for the codec count and fetches each
 * codec by index. It keeps all of them in an array and binds the four recognised MIME names to
 * public static fields. getClone makes an independent copy, so callers can change settings without
 * touching those shared instances.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;

import java.util.logging.Logger;

/**
 * The {@link GIPSVideoCodec} contains all the settings that are needed when configuring
 * a codec.
 */

public class GIPSVideoCodec {
    
    
    
    int rtpPayloadType;
    String rtpPayloadMime;
    int bitRate;
    int maxBitRate;
    int frameRate;
    int height;
    int width;
    int quality;
    int codecSpecificParameter;
    int configurationParameterSize;
    /**
     * Starts as the empty string rather than null, so a freshly built codec has non-null
     * configuration text; the size field is stored separately and is not derived from this string.
     */
    String configurationParameters = "";
    
    /**
     * Stays null if the count lookup throws GIPSVideoException, because the array is assigned only
     * after the count is read.
     */
    private static GIPSVideoCodec[] availableCodes;
    /**
     * These four stay null when no reported codec has the matching MIME name or when listing
     * failed, so callers need to check them before use.
     */
    public static GIPSVideoCodec VP71;
    public static GIPSVideoCodec H263;
    public static GIPSVideoCodec H264;
    public static GIPSVideoCodec I420;
    public static final Logger logger = Logger.getLogger(GIPSVideoCodec.class.getPackage().getName());
    
    static{
        // retrieve the available video codecs
        try {
            GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();
            int numOfCodecs = gipsVideo.getNumberOfCodecs();
            availableCodes = new GIPSVideoCodec[numOfCodecs];
            for (int i = 0; i < numOfCodecs; i++) {
                availableCodes[i] = gipsVideo.getCodec(i);
                // Matching ignores case, so "vp71" binds the same as "VP71". If two codecs share a
                // name, the later index wins because each match overwrites the field.
                if (availableCodes[i].getRtpPayloadMime().compareToIgnoreCase("VP71") == 0) {
                    VP71 = availableCodes[i];
                } else if (availableCodes[i].getRtpPayloadMime().compareToIgnoreCase("H263") == 0) {
                    H263 = availableCodes[i];
                }else if (availableCodes[i].getRtpPayloadMime().compareToIgnoreCase("H264") == 0) {
                    H264 = availableCodes[i];
                }else if (availableCodes[i].getRtpPayloadMime().compareToIgnoreCase("I420") == 0) {
                    I420 = availableCodes[i];
                }
            }
        } catch (GIPSVideoException e) {
            // If the failure comes from getCodec part way through, availableCodes keeps its full
            // length but the slots from the failing index onward stay null; the error is also
            // passed to the client.
            logger.severe("GIPS Video Codec Error = " + e.getReason());
            Client.getInstance().videoError(e);
        } 
    }
    
    public static GIPSVideoCodec[] getAvailableCodes(){
        return availableCodes;
    }
    
    /**
     * Returns a clone of the specified {@link GIPSVideoCodec}.
     * 
     * @param codec the codec to copy
     * @return The cloned {@link GIPSVideoCodec}.
     */
    public static GIPSVideoCodec getClone( GIPSVideoCodec codec ){
        // Copies every field through the getters and setters; the two strings are shared
        // references, which does no harm because Java strings are immutable.
        GIPSVideoCodec retval = new GIPSVideoCodec();
        retval.setRtpPayloadType( codec.getRtpPayloadType() );
        retval.setRtpPayloadMime( codec.getRtpPayloadMime() );
        retval.setBitRate(codec.getBitRate());
        retval.setMaxBitRate(codec.getMaxBitRate());
        retval.setFrameRate(codec.getFrameRate());
        retval.setHeight(codec.getHeight());
        retval.setWidth(codec.getWidth());
        retval.setQuality(codec.getQuality());
        retval.setCodecSpecificParameter(codec.getCodecSpecificParameter());
        retval.setConfigurationParameterSize(codec.getConfigurationParameterSize());
        retval.setConfigurationParameters(codec.getConfigurationParameters());
        return retval;
     }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public String getConfigurationParameters() {
        return configurationParameters;
    }

    public void setConfigurationParameters(String configurationParameters) {
        this.configurationParameters = configurationParameters;
    }

    public int getConfigurationParameterSize() {
        return configurationParameterSize;
    }

    public void setConfigurationParameterSize(int configurationParameterSize) {
        this.configurationParameterSize = configurationParameterSize;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCodecSpecificParameter() {
        return codecSpecificParameter;
    }

    public void setCodecSpecificParameter(int maximumCPU) {
        this.codecSpecificParameter = maximumCPU;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getRtpPayloadMime() {
        return rtpPayloadMime;
    }

    public void setRtpPayloadMime(String rtpPayloadMime) {
        this.rtpPayloadMime = rtpPayloadMime;
    }

    public int getRtpPayloadType() {
        return rtpPayloadType;
    }

    public void setRtpPayloadType(int rtpPayloadType) {
        this.rtpPayloadType = rtpPayloadType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getMaxBitRate() {
        return maxBitRate;
    }

    public void setMaxBitRate(int maxBitRate) {
        this.maxBitRate = maxBitRate;
    }

    @Override
    public String toString() {
        // Example: a 352x288 H264 codec at 15 fps with bit rates 256 and 512 prints as "H264
        // 352x288 15fps 256:512kbs " with a trailing space; payload type, quality and
        // configuration data are left out.
        return rtpPayloadMime+" "+width+"x"+height+" "+frameRate+"fps "+bitRate+":"+maxBitRate+"kbs ";
    }
    

}
