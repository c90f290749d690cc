/*
 * Loads service settings once, lazily, into a single shared instance and serves int getters over
 * them. The constructor reads properties/service.properties from the OSGi bundle, or from that
 * path relative to the working directory when there is no bundle. A missing entry or a load error
 * is only logged, and the instance is still created, so the getters rely on their fallback values.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import com.ibm.esupport.filexfer.casimpl.AbstractSvcProps;
import com.ibm.esupport.filexfer.casimpl.Log;
import com.ibm.esupport.internal.filexfer.casimpl.rm.nls.Messages;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

import org.osgi.framework.Bundle;

/**
 * Singleton class holding values from service properties file
 *
 */
public class SvcProps extends AbstractSvcProps {
    private static final String sourceClass = SvcProps.class.getName();
    private static final long serialVersionUID = 1L;
    protected final static String BUNDLE_NAME = "com.ibm.esupport.filexfer.casimpl.rm.core"; //$NON-NLS-1$
    
    protected final static String PROPERTIES_FILE_NAME = "properties/service.properties";
    
    
    protected final static String MAX_REQUESTS = "maxPendingRequests";
    protected final static String PACKET_SIZE = "packetSize";
    protected final static String CAS_SERVICE_NAME = "CASTransferServiceName";
    
    protected final static String MAX_PUT_REQUESTS = "maxPutRequests";
    
    /**
     * volatile is needed for double-checked locking, so a thread that sees a non-null reference
     * also sees the finished object.
     */
    private static volatile SvcProps svcProps = null;

    
    private SvcProps() {
        super();
        Bundle bundle = Activator.getDefault().getBundle();
        
        try {
            // A null bundle means there is no OSGi context, so the file is opened from the file
            // system.
            if (bundle != null) {
                URL url = bundle.getEntry(PROPERTIES_FILE_NAME);
                if (url != null) {
                    loadAndClose(url.openStream());
                } else {
                    // properties file not found in the bundle
                    Log.logger.logp(Level.WARNING, this.getClass().getName(), "SvcProps", Messages.getString("MSG_PropsLoadError"));
                }
            } else {
                loadAndClose(new FileInputStream(PROPERTIES_FILE_NAME));
            }
        } catch (Exception ex) {
            Log.logger.logp(Level.WARNING, this.getClass().getName(), "SvcProps", Messages.getString("MSG_PropsLoadError2"), ex);
        }
        Log.logger.logp(Level.FINE, this.getClass().getName(), "SvcProps", "Service properties: \n{0}", this);

    }

    /**
     * Closes the stream even when load throws; the exception still reaches the constructor's
     * catch.
     */
    private void loadAndClose(InputStream in) throws IOException {
        try {
            load(in);
        } finally {
            in.close();
        }
    }

    /**
     * @return an instance of the service properties class
     */
    protected static SvcProps getInstance() {
         
        // double-checked locking
        
        if (svcProps == null) {
            // The second check inside the lock stops two threads that both saw null from building
            // two instances.
            synchronized(SvcProps.class){
                if (svcProps == null) {
                    svcProps = new SvcProps();
                    Log.logger.logp(Level.FINE,sourceClass,"getInstance","Service properties: ",svcProps);
                } 
            } 
        }

        if (svcProps == null) {
            Log.logger.logp(Level.WARNING,sourceClass,"getInstance",
                    Messages.getString("MSG_PropsNull"));
        }
        
        return svcProps;
    }
    
    /**
     * @return the configured packet size
     */
    protected int getPacketSize() {
        // 4096 is the fallback passed to getIntValue.
        return getIntValue(getProperty(PACKET_SIZE),4096); 
    }
    
    /**
     * @return the maximum number of outstanding requests
     */
    protected int getMaxPendingRequests() {
        // Read by the request table limits; the fallback is also 4096.
        return getIntValue(getProperty(MAX_REQUESTS),4096); 
    }
    
    /**
     * @return the maximum number of outstanding put requests
     */
    protected int getMaxPutRequests() {
        // Uses a smaller fallback, 100, than the other two limits.
        return getIntValue(getProperty(MAX_PUT_REQUESTS),100); 
    }
    
    

}
