/*
 * Implements the XML Encryption RSA-OAEP (MGF1) key transport method on top of a JCE Cipher. It
 * reads and writes the OAEPparams and DigestMethod children of an EncryptionMethod element, and it
 * encrypts, decrypts and unwraps with RSA keys. checkParams turns an RSAOAEPParameterSpec into a
 * cipher transformation and DER-encoded OAEP AlgorithmParameters, and stores them with the spec in
 * instance fields. encrypt, decrypt and decryptKey build that state the first time they find
 * cipher null, then reuse it. marshalParams writes from the stored spec, so it emits nothing until
 * checkParams has run.
 */
package com.ibm.xml.enc.dom;

import com.ibm.security.util.DerOutputStream;
import com.ibm.security.util.DerValue;
import com.ibm.security.util.ObjectIdentifier;
import com.ibm.security.x509.AlgorithmId;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.spec.HMACParameterSpec;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.spec.EncryptionMethodParameterSpec;
import javax.xml.crypto.enc.spec.RSAOAEPParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Keeps one lazily built Cipher and its OAEP parameters per instance. Every encrypt or decrypt
 * call re-initialises that same Cipher, so concurrent calls on one instance share it.
 */
public final class DOMRSAOAEP extends DOMEncryptionMethod {
	/**
	 * May be null; every use below is guarded by a null check.
	 */
	private static Debug debug = Debug.getInstance("xmlenc");

	/**
	 * Created by checkParams, or by the SHA-1 fallback in encrypt, decrypt and decryptKey. While
	 * it is null, those methods rebuild it.
	 */
	private javax.crypto.Cipher cipher;

	/**
	 * DER-initialised OAEP parameters (hash, MGF1, label). They are passed to every cipher.init
	 * call together with cipher.
	 */
	private AlgorithmParameters aps;
	private java.security.SecureRandom random = null;
	/**
	 * Set only by checkParams. marshalParams reads it, and while it is null no parameter elements
	 * are written.
	 */
	private RSAOAEPParameterSpec rsaSpec = null;
	/**
	 * Created on first need and reused when building DigestMethod objects for default or parsed
	 * specs.
	 */
	private XMLSignatureFactory fac = null;

	/**
	 * With no spec given, a SHA-1 RSAOAEPParameterSpec is built into a local variable. A failure
	 * to get the DOM XMLSignatureFactory is rethrown as InvalidAlgorithmParameterException with
	 * the original cause attached.
	 */
	public DOMRSAOAEP(Integer keySize, AlgorithmParameterSpec params)throws InvalidAlgorithmParameterException {	
		AlgorithmParameterSpec parms = params;
		// Default DigestMethod is SHA-1

		if (parms == null) {
			try {
				if(fac == null)
					fac = XMLSignatureFactory.getInstance("DOM" );
				parms = new RSAOAEPParameterSpec(
						fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1",null));
			} catch (Exception ex) {
				throw(InvalidAlgorithmParameterException) new
				                                          InvalidAlgorithmParameterException(ex.getMessage()).
				                                          initCause(ex);
			}
		}
		super.init("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", keySize , params);
	}

	/**
	 * Builds the method from an existing EncryptionMethod element. The superclass constructor
	 * handles the parsing.
	 */
	public DOMRSAOAEP(Element smElem) throws MarshalException {
		super(smElem);
	}

	/**
	 * Algorithm URI that this class writes and recognises.
	 */
	public String getAlgorithmConstant() {
		return "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p" ;
	}

	/**
	 * A null spec is accepted and leaves cipher, aps and rsaSpec untouched. That is why the
	 * encrypt and decrypt paths carry their own SHA-1 fallback.
	 */
	protected void checkParams(Integer keySize, EncryptionMethodParameterSpec params)
	throws InvalidAlgorithmParameterException 
	{
		if (params == null)
			return;

		// Any other spec type is rejected before any state changes.
		if (!(params instanceof RSAOAEPParameterSpec)) {
			throw new InvalidAlgorithmParameterException("Unsupported EncryptionMethodParameterSpec " + params.getClass());
		}
		RSAOAEPParameterSpec spec = (RSAOAEPParameterSpec)params;
		// Stored before validation, so a spec that later fails on its digest URI still remains in
		// rsaSpec.
		rsaSpec = spec;

		// Map the DigestMethod to a cipher transformation
		String dm = spec.getDigestMethod().getAlgorithm();
		String cp = null;
		try {
			// A missing OAEP AlgorithmParameters provider surfaces here as
			// InvalidAlgorithmParameterException.
			aps = AlgorithmParameters.getInstance("OAEP");
		} catch (Exception ex) {
			throw (InvalidAlgorithmParameterException) new
			                                           InvalidAlgorithmParameterException(ex.getMessage()).
			                                           initCause(ex);	
		}
		String oaepSpecCp = null;
		// Each supported digest URI selects both a Cipher transformation and the JCA hash name
		// used inside the DER parameters. For example, the sha256 URI gives "SHA-256" for the hash
		// field. Any other URI is rejected.
		if(dm.equals("http://www.w3.org/2000/09/xmldsig#sha1")) {
			cp = "RSA/ /OAEPPADDINGSHA-1";
			oaepSpecCp = "SHA-1";
		} else if(dm.equals("http://www.w3.org/2001/04/xmlenc#sha256")) {
			cp = "RSA/ /OAEPPADDINGSHA-256";
			oaepSpecCp = "SHA-256";
		} else if(dm.equals("http://www.w3.org/2001/04/xmlenc#sha512")) {
			cp = "RSA/ /OAEPPADDINGSHA-512";
			oaepSpecCp = "SHA-512";
		} else
			throw new InvalidAlgorithmParameterException("unsupported cipher " + cp);
		
		// Initialize cipher
		byte[] oaepParams = spec.getOAEPParams();
		try {
			
			// Both branches encode a pSpecified label. A null label becomes an empty one, so aps
			// is always initialised.
			if(oaepParams != null) {
				if (debug != null)
					debug.trace("DOMRSAOAEP", "checkParams", oaepParams);
				byte[] encodedParams = encodeParams(oaepSpecCp,oaepParams);
				aps.init(encodedParams);
			}
			else {
				if (debug != null)
					debug.trace("DOMRSAOAEP", "checkParams", "no parameters");
				oaepParams = new byte[0];
				byte[] encodedParams = encodeParams(oaepSpecCp, oaepParams);
				aps.init(encodedParams);	
			}

			// The cipher is assigned only after aps has been initialised successfully. A failure
			// leaves cipher null, and the next encrypt or decrypt retries the setup.
			cipher = Cipher.getInstance(cp);
		} catch (Exception ex) {
			throw (InvalidAlgorithmParameterException) new
			                                           InvalidAlgorithmParameterException(ex.getMessage()).
			                                           initCause(ex);
		}
	}

	/**
	 * DER-encodes the OAEP parameters: the hash algorithm, the mask
	 * generation function (id-mgf1: 1.2.840.113549.1.1.8, built as an
	 * AlgorithmId) and the pSpecified source holding the given label.
	 * The MGF is hard coded to SHA1.
	 */
	private byte[] encodeParams(String oaepSpecCp, byte[] oaepParams) 
	throws IOException, NoSuchAlgorithmException {
		// Builds the three context-tagged fields [0] hash, [1] mask generation and [2] label
		// source, in that order. They are then wrapped in one SEQUENCE.
		DerValue[] derList = new DerValue[3];
		AlgorithmId aid = AlgorithmId.get(oaepSpecCp);
		byte[] aidData = aid.encode();
		// For example, with "SHA-256" this field holds the SHA-256 AlgorithmId, while field [1]
		// below still names SHA-1.
		derList[0] = new DerValue(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte)0),
				aidData);

		// Build MGF1 id-mgf1 OID, MGF1 is always hashed with SHA1
		ObjectIdentifier MGF1 = new ObjectIdentifier("1.2.840.113549.1.1.8");
		// The SHA-1 AlgorithmId encoding becomes the parameter of the MGF1 AlgorithmId.
		AlgorithmId aid2 = AlgorithmId.get("SHA-1");

		AlgorithmId mgfSha1 = new AlgorithmId(MGF1 , aid2.encode());
		derList[1] = new DerValue(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte)1),
				mgfSha1.encode());
		
		// pSpecified carries the label as an OCTET STRING. An empty array encodes as a zero-length
		// OCTET STRING.
		ObjectIdentifier pSec = new ObjectIdentifier("1.2.840.113549.1.1.9");
		DerOutputStream dos = new DerOutputStream();    	
		dos.putOctetString(oaepParams);
		AlgorithmId psource = new AlgorithmId(pSec , dos.toByteArray());
		derList[2] = new DerValue(DerValue.createTag(DerValue.TAG_CONTEXT,true,(byte)2),
				psource.encode());

		DerOutputStream dos2 = new DerOutputStream();
		// The result is the RSAES-OAEP-params structure of PKCS#1. It is passed straight to
		// AlgorithmParameters.init.
		dos2.putSequence(derList);
		return dos2.toByteArray();
	}

	/**
	 * paramsElem is the first parameter child. For example, [OAEPparams, DigestMethod sha256]
	 * gives a SHA-256 spec with the label. [DigestMethod] alone gives a spec with a null label.
	 * [OAEPparams] alone gives a SHA-1 spec with the label.
	 */
	protected EncryptionMethodParameterSpec unmarshalParams(Element paramsElem)
	throws MarshalException 
	{
		Element nextElem;
		String name = paramsElem.getLocalName();
		byte[] oaepParams = null;

		// getLocalName returns null for nodes created without namespace support.
		if (name == null)
			throw new MarshalException("Document implement must be namespace aware");
		
		if (name.equals("OAEPparams"))
		{
			checkNamespace(paramsElem, "http://www.w3.org/2001/04/xmlenc#");
			
			// The label must be a single text node. Empty content or mixed children are rejected.
			Node child = paramsElem.getFirstChild();
			
			if (child == null || child.getNodeType() != Node.TEXT_NODE)
			{
				throw new MarshalException("Malformed element");
			}
			
			try {
				// Base64 errors are rethrown as MarshalException.
				oaepParams = Utils.base64Decode(child.getNodeValue());
			} catch (IOException ex) {
				throw new MarshalException(ex);
			}
			
			// Check if we have more children
			if (child.getNextSibling() != null)
			{
				throw new MarshalException("Malformed element");
			}
		}
		
		// We are done if we do not have another element
		nextElem = name.equals("DigestMethod") ? paramsElem : DOMUtils.getNextSiblingElement(paramsElem);

		// Without a DigestMethod element, a label alone yields a SHA-1 spec. Otherwise the method returns null.
		if (nextElem == null)
		{
			// When no DigestMethod follows and no label was read, null is returned.
			if (debug != null)
				debug.trace("DOMRSAOAEP", "unmarshalParams", "localname=" + paramsElem.getLocalName() );
			if (oaepParams == null)
				return null;
			try {
				if(fac == null)
					fac = XMLSignatureFactory.getInstance("DOM" );
				return new RSAOAEPParameterSpec(fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), oaepParams);
			} catch (Exception ex) {
				throw new MarshalException(ex);
			}
		}
		
		// We must have digestmethod
		name = nextElem.getLocalName();
		// Any other element in the DigestMethod position is reported as malformed.
		if (name.equals("DigestMethod"))
		{
			checkNamespace(nextElem, "http://www.w3.org/2000/09/xmldsig#");
			if (debug != null)
				debug.trace("DOMRSAOAEP", "unmarshalParams", "Found digestMethod node");

			// The Algorithm URI must be one of the three that checkParams can map to a cipher.
			String alg = nextElem.getAttribute("Algorithm");
			if (alg == null)
			{
				throw new MarshalException("DigestMethod element does not have Algorithm " +
				"attribute");
			}

			//SHA1 or SHA256, or SHA512
			if (!(alg.equals("http://www.w3.org/2000/09/xmldsig#sha1") || 
					alg.equals("http://www.w3.org/2001/04/xmlenc#sha256") ||
					alg.equals("http://www.w3.org/2001/04/xmlenc#sha512") ))
			{
				throw new  MarshalException("Unsupported DigestMethod algorithm");

			}

			// Digest method parameters are not supported.
			if (DOMUtils.getFirstChildElement(nextElem) != null)
			{
				throw new
				MarshalException("Can't process the child element of DigestMethod");
			}

			// Finally, create the RSAOAEPParameterSpec class
			try {
				if(fac == null)
					fac = XMLSignatureFactory.getInstance("DOM" );
				return new RSAOAEPParameterSpec(fac.newDigestMethod(alg, null), oaepParams);
			} catch (Exception ex) {
				throw new MarshalException(ex);	
			}
				
		}
		else
			throw new MarshalException("Malformed element");
	}
	
	/**
	 * An element without a namespace URI passes. Only a differing non-null URI is rejected.
	 */
	private void checkNamespace(Element child, String ns) throws MarshalException {
		String nsuri = child.getNamespaceURI();
		if  (nsuri != null) {
			if (!ns.equals(nsuri))
				throw new MarshalException("Unexpected element: " + child.getNodeName());
		}
	}

	/**
	 * Writes OAEPparams (base64 label) first, then ds:DigestMethod, matching the order
	 * unmarshalParams expects to read.
	 */
	protected void marshalParams(Element parent, String prefix) throws MarshalException
	{
		Document ownerDoc = DOMUtils.getOwnerDocument(parent);
		
		if (rsaSpec == null)
			return;
		// Create OAEPParams element
		byte[] oaepParams = rsaSpec.getOAEPParams();
		// A null label writes no OAEPparams element, so re-reading yields a null label again.
		if (oaepParams != null)
		{
			Element elem = DOMUtils.createElement(ownerDoc,
					"OAEPparams",
					"http://www.w3.org/2001/04/xmlenc#",
					prefix);
			// Convert bytes into base64coded string ...			
			String paramsSt = Utils.base64Encode(oaepParams);

			// and append to element
			elem.appendChild(ownerDoc.createTextNode(paramsSt));
			parent.appendChild(elem);
		}
		// Create DigestMethod element
		DigestMethod dm = rsaSpec.getDigestMethod();
		if (dm != null) {
			Element elem = DOMUtils.createElement(ownerDoc, 
					"DigestMethod", 
					"http://www.w3.org/2000/09/xmldsig#", "ds");
			elem.setAttributeNS(null, "Algorithm", dm.getAlgorithm());
			
			AlgorithmParameterSpec dm_spec = dm.getParameterSpec();
			// Digest parameters are written only for hmac-sha1, as an HMACOutputLength child. Any
			// other algorithm that carries parameters fails marshalling.
			if (dm_spec != null) {   // supports only HMACParameterSPec
				if (!"http://www.w3.org/2000/09/xmldsig#hmac-sha1".equals(dm.getAlgorithm()))
					throw new MarshalException("unsupported algorithm with parameterSpec");

			    Document fac = elem.getOwnerDocument();
			    int len = ((HMACParameterSpec)dm_spec).getOutputLength();
				Element child = DOMUtils.createElement(fac, "HMACOutputLength", "http://www.w3.org/2000/09/xmldsig#", "ds");
				child.appendChild(fac.createTextNode(Integer.toString(len)));
				elem.appendChild(child);
			}
			parent.appendChild(elem);
		}
	}
	/**
	 * Compares by reference, so only the very same spec object counts as equal.
	 */
	protected boolean paramsEqual(AlgorithmParameterSpec spec) {
		return getParameterSpec() == spec;
	}

	// ===========================
	//  Encryption/decryption methods
	// ===========================
	public byte[] decrypt(Key key, byte[] data)
	throws InvalidKeyException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException {
		// Decryption needs an RSA private key. With no stored spec, it uses SHA-1 with an empty
		// label.
		if (debug != null) {
			debug.entry("DOMRSAOAEP", "decrypt");
		}

		if ((key == null) || (data == null)) {
			throw new NullPointerException("key or cipher data cannot be null");
		}
		if (!(key instanceof java.security.interfaces.RSAPrivateKey)) {
			throw new InvalidKeyException("key must be a RSAPrivateKey");
		}

		// The key size is checked only when one was configured.
		Integer keysizeInt = getKeySize();
		if (keysizeInt != null )
			Utils.checkKeySize(keysizeInt, (java.security.interfaces.RSAKey)key );

		// Initialize the cipher and its parameters
		if(cipher == null) {
			// The same lazy setup appears in decryptKey and encrypt. The stored spec goes through
			// checkParams, which may rethrow, and any failure here becomes InvalidKeyException.
			try {		
				RSAOAEPParameterSpec spec = (RSAOAEPParameterSpec)super.getParameterSpec();
				if(spec !=null)
					checkParams(null, spec);
				else {
					// Create the cipher
					cipher = Cipher.getInstance("RSA/ /OAEPPADDINGSHA-1");
					aps = AlgorithmParameters.getInstance("OAEP");
					byte[] initData = new byte[0];
					byte[] paramsData = encodeParams("SHA-1", initData);
					aps.init(paramsData);
				}
			} catch (Exception ex) {
				throw (InvalidKeyException) new
				                            InvalidKeyException(ex.getMessage()).
				                            initCause(ex);
			}
		}

		// Init cipher for decryption and do it
		byte[] decrypted = null;
		try {
			// BadPaddingException and other cipher failures are also rethrown as
			// InvalidKeyException, so callers catching padding errors see that type instead.
			cipher.init(Cipher.DECRYPT_MODE, key, aps);
			decrypted = cipher.doFinal(data);
		} catch (Exception ex) {
			throw (InvalidKeyException) new
			                            InvalidKeyException(ex.getMessage()).
			                            initCause(ex);
		}

		if (debug != null) {
			debug.trace("DOMRSAOAEP", "decrypt", ("decrypted data length: "+ decrypted.length));
		}


		return decrypted;
	}

	/**
	 * Unwraps a key with the same lazy cipher setup as decrypt. The key type is not checked here
	 * before the RSAKey cast.
	 */
	public Key decryptKey(Key key, byte[] encrypted, AlgorithmMethod algo)
	throws InvalidKeyException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, NoSuchAlgorithmException {
		if (debug != null) {
			debug.entry("DOMRSAOAEP", "decryptKey");
		}
		if ((key == null) || (encrypted == null)) {
			throw new NullPointerException("key and cipher data can not be null");
		}
		Integer keysizeInt = getKeySize();
		if (keysizeInt != null )
			Utils.checkKeySize(keysizeInt, (java.security.interfaces.RSAKey)key );

		
		// Initialize algorithm parameters (ParameterSpec)
		if(cipher == null) {
			try {		
				RSAOAEPParameterSpec spec = (RSAOAEPParameterSpec)
				super.getParameterSpec();
				if(spec !=null)
					checkParams(null, spec);
				else {
					// Create the cipher
					cipher = Cipher.getInstance("RSA/ /OAEPPADDINGSHA-1");
					aps = AlgorithmParameters.getInstance("OAEP");
					byte[] initData = new byte[0];
					byte[] paramsData = encodeParams("SHA-1", initData);
					aps.init(paramsData);
				}
			}catch (Exception ex) {
				throw (InvalidKeyException) new
				                            InvalidKeyException(ex.getMessage()).
				                            initCause(ex);
			}
		}


		// Init cipher for unwrapping and do it
		try {
			cipher.init(Cipher.UNWRAP_MODE, key, aps);
			// The JCE key algorithm name comes from the AlgorithmMethod URI. Any name other than
			// "RSA" is unwrapped as a secret key.
			String alg = Utils.mapAlgorithm( algo.getAlgorithm() );
			// Get secret symmetric key
			if (!alg.equals("RSA"))  
				return cipher.unwrap(encrypted, alg, Cipher.SECRET_KEY); 
			else {
				// Try a private key first, then a public key
				try {
					// For RSA targets, a private key is tried first. A null result or any
					// exception falls back to unwrapping as a public key.
					Key result = cipher.unwrap(encrypted, alg, Cipher.PRIVATE_KEY);
					if (result != null)
						return result;
					return cipher.unwrap(encrypted, alg, Cipher.PUBLIC_KEY);
				} catch (Exception ex) {
					return cipher.unwrap(encrypted, alg, Cipher.PUBLIC_KEY);
				}
			}
		} catch (Exception ex) {
			throw (InvalidKeyException) new
			                            InvalidKeyException(ex.getMessage()).
			                            initCause(ex);
		}

	}

	/**
	 * Encryption needs an RSA public key. It shares the lazy setup, and a plain
	 * NullPointerException is thrown without a message for null inputs.
	 */
	public byte[] encrypt(Key key, byte[] data, EncryptedType type)
	throws InvalidKeyException {
		if (debug != null) {
			debug.entry("DOMRSAOAEP", "encrypt");
		}    
		
		if ((key == null) || (data == null)) {
			throw new NullPointerException();
		}
		Integer keysizeInt = getKeySize();
		// The key type is checked before the key size, since checkKeySize casts to RSAKey.
		if (!(key instanceof java.security.interfaces.RSAPublicKey)) {
			throw new InvalidKeyException("key must be a RSAPublicKey");
		}

		if (keysizeInt != null )
			Utils.checkKeySize(keysizeInt, (java.security.interfaces.RSAKey)key );


		if (debug != null) {
			debug.trace("DOMRSAOAEP", "encrypt", "encrypting data length: "+data.length);
		}

		// Initialize the cipher and its parameters
		if(cipher == null) {
			try {		
				RSAOAEPParameterSpec spec = (RSAOAEPParameterSpec)
				super.getParameterSpec();
				if(spec !=null)
					checkParams(null, spec);
				else {
					cipher = Cipher.getInstance("RSA/ /OAEPPADDINGSHA-1");
					aps = AlgorithmParameters.getInstance("OAEP");
					byte[] initData = new byte[0];
					byte[] paramsData = encodeParams("SHA-1", initData);
					aps.init(paramsData);
				}
			}catch (Exception ex) {
				throw (InvalidKeyException) new
				                            InvalidKeyException(ex.getMessage()).
				                            initCause(ex);
			}			
		}
		
		// Encrypt
		try {
			// Each call re-initialises the cipher with the stored aps, so OAEP seeding is fresh
			// per call.
			cipher.init(Cipher.ENCRYPT_MODE, key, aps);
			byte[] encrypted = null;
			encrypted = cipher.doFinal(data);
			cipher.getIV();
			return encrypted;
		} catch (javax.crypto.IllegalBlockSizeException ise) {
			// For example, data longer than the OAEP limit for the key modulus lands here and is
			// rethrown as InvalidKeyException, the same as any other failure.
			throw (InvalidKeyException) new
			                            InvalidKeyException(ise.getMessage()).
			                            initCause(ise);
		} catch (Exception e) {
			throw (InvalidKeyException) new
			                            InvalidKeyException(e.getMessage()).
			                            initCause(e);
		}
	}

	/**
	 * Always throws, so callers must use encrypt for key transport instead.
	 */
	public byte[] wrap(Key key, Key toBeWrapped) throws InvalidKeyException, IllegalBlockSizeException {
		
		throw new UnsupportedOperationException("Wrap is not supported");
	}
	/**
	 * Always throws, so callers must use decrypt or decryptKey instead.
	 */
	public byte[] unwrap(Key key, byte[] encrypted)
	throws InvalidKeyException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException {
		throw new UnsupportedOperationException("Unwrap is not supported");
	}
	
	/**
	 * Always throws, even though decryptKey has the same parameters.
	 */
	public Key unwrap(Key key, byte[] encrypted, AlgorithmMethod algo) throws InvalidKeyException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException {
		throw new UnsupportedOperationException("Unwrap is not supported");	
	}
}
