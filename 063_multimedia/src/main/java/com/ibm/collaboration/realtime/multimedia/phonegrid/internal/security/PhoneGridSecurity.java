package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PhoneGridSecurity {

    /**
     * IBM Lotus PhoneGrid certificate.
     */
    private static X509Certificate caCertificate = null;
        
    /**
     * IBM Lotus PhoneGrid public key.
     */
    private static PublicKey caPublicKey = null;

    public static final Logger logger = Logger.getLogger(PhoneGridSecurity.class.getPackage().getName());
    
    static {
        try {     
        	// Create certificate factory for checking a cert.
    		InputStream inStream = PhoneGridSecurity.class.getResourceAsStream("cacert.pem");
    		CertificateFactory cf = CertificateFactory.getInstance("X.509");
    		caCertificate = (X509Certificate) cf.generateCertificate(inStream);		
    		inStream.close();
    		caPublicKey = caCertificate.getPublicKey();
    	} catch (Exception ex) {    		
    		if(logger.isLoggable(Level.SEVERE)) {
    			logger.log(Level.SEVERE, ex.getMessage(), ex);
    		}
    	}
    }

    /**
     * Returns the certificate of the management user.
     * 
     * @return the certificate of the management user.
     */
    public static X509Certificate getManagementCertificate() {
        return caCertificate;
    }
    
    /**
     * Returns the public key of the management user.
     * 
     * @return the public key of the management user.
     */
    public static PublicKey getManagementPublicKey() {
        return caPublicKey;
    }
}
