package com.ibm.rtc.meetings.connection.utils;

/**
 * A class that stores the alternate server routes for a 
 * given remote base URL.
 *
 */
public class AlternateServerRouteInfo {
    private String hostName = null;
    private String port = null;
    private String suffix = null;
    private String protocol = null;
    private String fullAltServerUrl = null;
    
    /**
     * Leaves every field null, including the full URL.
     */
    public AlternateServerRouteInfo(){
        
    }
    /**
     * create an object for the alternate server route
     * @param hostName
     * @param port
     * @param protocol
     * @param suffix
     */
    public AlternateServerRouteInfo(final String hostName, final String port, final String protocol, final String suffix){
        this.hostName = hostName;
        this.port = port;
        this.protocol = protocol;
        this.suffix = suffix;
        this.fullAltServerUrl = protocol+"://"+hostName+":"+port+"/"+suffix;
    }
    public String getHostName() {
        return hostName;
    }
    public String getPort() {
        return port;
    }
    public String getProtocol() {
        return protocol;
    }
    public String getSuffix() {
        return suffix;
    }
    
    public String getFullAltServerUrl() {
        return fullAltServerUrl;
    }
}
