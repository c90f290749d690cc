package com.ibm.collaboration.realtime.multimedia.phonegrid;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Class rendering a Proxy
 * 
 */
public class PhoneGridProxy implements Serializable {

    /**
     * Keep fixed so serialized proxies stay readable.
     */
    static final long serialVersionUID = 5467867662583355827L;

    private String x509CertificateEncoded;
    private String x509CertificateEncodedWithoutDelimiters;

    private X509Certificate cert = null;
    private int maxCallers;
    private boolean owner;
    private final PhoneGridPolicy phoneGridPolicy;

    /**
     * Transient, so after deserialization the key is null until setPrivateKey() is called again.
     */
    private transient PrivateKey privateKey = null;

    public int getMaxCallers() {
        return maxCallers;
    }

    public void setMaxCallers(int maxCallers) {
        this.maxCallers = maxCallers;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public String getUserID() {
        StringTokenizer st = new StringTokenizer(cert.getSubjectDN().getName(), ",");
        // Takes the first comma-separated part of the subject name and drops its first three
        // characters. For example, "CN=user1,O=org" gives "user1". This assumes a two-letter
        // attribute name followed by '='.
        return st.nextToken().substring(3);
    }

    public long getNotAfter() {
        return cert.getNotAfter().getTime();
    }

    /**
     * Copies owner and maxCallers from the policy. The setters below change only these copies, not
     * the policy. cert starts null, and getUserID, getNotAfter and both check methods dereference
     * it.
     */
    public PhoneGridProxy(PhoneGridPolicy policy) {
        phoneGridPolicy = policy;
        owner = phoneGridPolicy.isOwner();
        maxCallers = phoneGridPolicy.getMaxCallers();
    }

    public X509Certificate getX509Certificate() {
        return cert;
    }

    public String getX509CertificateEncodedWithoutDelimiters() {
        return x509CertificateEncodedWithoutDelimiters;
    }

    public String getX509CertificateEncoded() {
        return x509CertificateEncoded;
    }

    /**
     * Checks whether the proxy is still valid and signed by the given key.
     * The expiry check is based on the NotAfter field in the proxy certificate itself.
     * 
     * @throws PhoneGridException if the proxy has expired or is not trusted
     */
    public void checkValidity(PublicKey kserver) throws PhoneGridException {
        // Strict comparison, so a certificate whose NotAfter equals the current millisecond still
        // passes. Expiry is checked before the signature.
        if (cert.getNotAfter().getTime() < System.currentTimeMillis()) {
            throw new PhoneGridException("Proxy expired on " + new Date(cert.getNotAfter().getTime()));
        }
        try {
            // Any verify failure, such as a wrong key, bad signature or unsupported algorithm,
            // becomes a PhoneGridException carrying code -1.
            cert.verify(kserver);
        } catch (Exception ex) {
            throw new PhoneGridException("Proxy not trusted:" + ex.getMessage());
        }
    }

    /**
     * Checks whether the proxy has expired. The check is based on
     * the NotAfter field in the proxy certificate itself.
     * 
     * @throws PhoneGridException if the proxy has expired
     */
    public void checkExpiration() throws PhoneGridException {
        if (cert.getNotAfter().getTime() < System.currentTimeMillis()) {
            throw new PhoneGridException("Proxy expired " + new Date(cert.getNotAfter().getTime()));
        }
    }

    public PhoneGridPolicy getPhoneGridPolicy() {
        return phoneGridPolicy;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

}
