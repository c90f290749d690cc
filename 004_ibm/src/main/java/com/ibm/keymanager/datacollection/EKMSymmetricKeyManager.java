/*
 * Validates the configured data key aliases and collects the usable ones in the shared static
 * vector refreshedvectorOfAliases. PrimeAndValidateDKIaliases is the entry point: it loads the
 * keystore through prime_ks and reads the alias setting from config. Each entry, or each alias in
 * a hexadecimal range, then goes to testAndAddVectorAlias, which resolves it through a
 * KeyGroupManager and checks its validity, secret-key type, algorithm and encoded length. Failures
 * are printed, audited through QuickAndDirtyAudit and returned as a message, and an empty string
 * means success. The KeyGroupManager is shared through ServerParams.keyGroupManager and is created
 * on first need.
 */
package com.ibm.keymanager.datacollection;

import com.ibm.crypto.pkcs11impl.provider.PKCS11Key;
import com.ibm.keymanager.KMSDebug;
import com.ibm.keymanager.KeyManagerException;
import com.ibm.keymanager.ServerParams;
import com.ibm.keymanager.admin.AdminRegistry;
import com.ibm.keymanager.admin.AdminSettings;
import com.ibm.keymanager.audit.Audit;
import com.ibm.keymanager.audit.AuditRecord;
import com.ibm.keymanager.config.Config;
import com.ibm.keymanager.i18n.MessageCatalog;
import com.ibm.keymanager.keygroups.KeyGroupEntry;
import com.ibm.keymanager.keygroups.KeyGroupManager;
import com.ibm.keymanager.keystore.KeyStoreLoader;
import com.ibm.keymanager.logic.Logic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;

/*
 * Loads the configured data key aliases and checks that each of them names a
 * usable secret key before adding it to refreshedvectorOfAliases.
 */
public class EKMSymmetricKeyManager {

	/**
	 * Keystore used by this manager; prime_ks resets it from keyStore and loads it when that is
	 * null.
	 */
	public KeyStore ks;

	/**
	 * Single instance handed out by getInstance, created on its first call that passes both null
	 * checks.
	 */
	private static EKMSymmetricKeyManager instance;

	/**
	 * keyStore has not been assigned when this runs, so ks starts as null. config and dbg stay
	 * null here, so methods that read config need an instance built through getInstance.
	 */
	public EKMSymmetricKeyManager() {

		ks = keyStore;
		config_keystore_password = null;
		dbg = null;
		config = null;
		this.audit = Audit.getInstance();

	}

	/**
	 * Both arguments are checked before the cached instance, so null arguments throw even once an
	 * instance exists. Later calls return the first instance and ignore the config and dbg they
	 * pass.
	 */
	public static EKMSymmetricKeyManager getInstance(Config config, KMSDebug dbg)
			throws KeyManagerException {
		if (config == null) {
			throw new KeyManagerException(strings[72]);
		}
		if (dbg == null) {
			throw new KeyManagerException(strings[73]);
		}
		if (instance != null)
			return instance;
		instance = new EKMSymmetricKeyManager(config, dbg);
		return instance;
	}

	private KeyStore keyStore;
	private KeyStoreLoader ksLoad;
	/**
	 * Read lazily from config under strings[26] by prime_ks or testAndAddVectorAlias, whichever
	 * needs it first; it stays null if that lookup fails.
	 */
	private String config_keystore_password;
	private KMSDebug dbg;
	private Config config;
	private Audit audit;

	/**
	 * Calls the public constructor first so audit is set, then stores the arguments that the other
	 * methods read.
	 */
	private EKMSymmetricKeyManager(Config config, KMSDebug dbg) {
		this();
		this.config = config;
		this.dbg = dbg;

	}

	/**
	 * Returns false only when reading the password or loading the keystore throws
	 * KeyManagerException, after printing the message. If KeyStoreLoader.getInstance throws, only
	 * a stack trace is printed and ksLoad keeps whatever value it had.
	 */
	private boolean prime_ks() {
		Object unused = null;
		try {
			ksLoad = KeyStoreLoader.getInstance(config, dbg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// ks is reassigned from keyStore on every call, so the load below runs whenever keyStore
		// is null.
		ks = keyStore;
		
		try {

			if (config_keystore_password == null) {
				config_keystore_password = (String) config.get(strings[26]);
			}
			
			if (ks == null) {
				
				
				ks = ksLoad.loadKeyStore(strings[41], config_keystore_password
						.toCharArray(), false);
				
			}
		} catch (KeyManagerException e) {

			System.out.println(messages.getMessage(strings[40]));
			System.out.println(e.getLocalizedMessage());
			return false;
		}

		return true;

	}
	
	/**
	 * Shared across instances and threads, and filled once at class load from
	 * AdminSettings.loadAliases. testAndAddVectorAlias only appends to it, and a Vector keeps
	 * duplicate elements. One path in PrimeAndValidateDKIaliases reads its size while holding its
	 * lock.
	 */
	public static Vector refreshedvectorOfAliases;
	static {
		AdminSettings settings = AdminRegistry.SETTINGS;
		refreshedvectorOfAliases = AdminSettings.loadAliases();
	}

	/**
	 * Takes a key alias, checks that it names a secret key of the configured
	 * type and, if so, adds the alias to refreshedvectorOfAliases.
	 * 
	 * @param DKI_Key
	 * @return the error message, or an empty string when there is none
	 */
	private String testAndAddVectorAlias(String DKI_Key) {
		Key key = null;
		String algorithm = null;
		String error_cvi = "";
		KeyGroupManager keyGroupManager = null;
		KeyGroupEntry keyGroupEntry = null;
		// Working with key groups for validation
		if (ServerParams.keyGroupManager != null) {
			keyGroupManager = ServerParams.keyGroupManager;
		} else {
			keyGroupManager = new KeyGroupManager();
			// load the key group manager
			try {
				keyGroupManager.init(config, audit);
			} catch (Exception e1) {
			}
			ServerParams.keyGroupManager = keyGroupManager;
		}

		keyGroupEntry = null;
		// Covers calls made before prime_ks has read the password. If the lookup fails, a message
		// is printed and getKey below receives a null password.
		if (this.config_keystore_password == null) {
			try {
				this.config_keystore_password = (String) config
						.get(strings[26]);
			} catch (KeyManagerException e) {

				System.out.println(
						new StringBuffer().append(messages.getMessage(strings[16])).append(e.toString()).toString());
			}
		}

		
		try {
			if (this.config_keystore_password != null) {
				keyGroupEntry = keyGroupManager.getKey(
						DKI_Key, this.config_keystore_password.toCharArray());
			} else {
				keyGroupEntry = keyGroupManager.getKey(
						DKI_Key, null);
			}

			// A missing entry is reported in one of two ways: with one message when every entry
			// for the alias is inactive, and with another otherwise. Both are audited with
			// DKI_NOT_FOUND, both return the message followed by the alias, and the alias is not
			// added.
			if (keyGroupEntry == null) {
				if (keyGroupManager.isAllInactive(DKI_Key)) {
					System.out
							.println(messages.getMessage(strings[5])
									+ DKI_Key);
					this.QuickAndDirtyAudit((strings[20]+DKI_Key+strings[28]), strings[8],  DKI_NOT_FOUND);
					return messages.getMessage(strings[5]) + " "
							+ DKI_Key;
				} else {
					System.out
							.println(messages.getMessage(strings[18])
									+ DKI_Key);
					this.QuickAndDirtyAudit((strings[34]+DKI_Key+strings[23]), strings[2],  DKI_NOT_FOUND);
					return messages.getMessage(strings[18])
							+ " " + DKI_Key;
				}

			}
		} catch (Exception e) {
			// Any exception from getKey or isAllInactive turns into the not-found message for this
			// alias, after the cause and a stack trace are printed.
			if (e.getLocalizedMessage() != null) {
				System.out
						.println(messages.getMessage(strings[11])
								+ " "
								+ e.getLocalizedMessage());
			} else {
				System.out.println(messages.getMessage(strings[11]));

			}
			System.out.println(messages.getMessage(strings[18]) + DKI_Key);
			error_cvi = messages.getMessage(strings[18]) + " " + DKI_Key;
			e.printStackTrace();
			return error_cvi;
		}
		
		// check that the entry is still valid
		try {
			// An entry that exists but is no longer valid is rejected and audited; an exception
			// from isValid gives the same message without an audit record.
			if (!keyGroupEntry.isValid()){
				System.out
				.println(messages.getMessage(strings[18]) + DKI_Key);
				this.QuickAndDirtyAudit((DKI_Key+strings[25]), strings[14],  DKI_NOT_FOUND);
				error_cvi = messages.getMessage(strings[18]) + " " + DKI_Key;
				return error_cvi;
			}
		}catch (Exception e) {
			if (e.getLocalizedMessage() != null) {
				System.out
						.println(messages.getMessage(strings[11])
								+ " "
								+ e.getLocalizedMessage());
			} else {
				System.out.println(messages.getMessage(strings[11]));

			}
			System.out.println(messages.getMessage(strings[18]) + DKI_Key);
			error_cvi = messages.getMessage(strings[18]) + " " + DKI_Key;
			return error_cvi;
		}
		
		try {
			 key = keyGroupEntry.getKeyMaterial();
		} catch (Exception e) {
			if (e.getLocalizedMessage() != null) {
				System.out
						.println(messages.getMessage(strings[11])
								+ " "
								+ e.getLocalizedMessage());
			} else {
				System.out.println(messages.getMessage(strings[11]));

			}
			System.out.println(messages.getMessage(strings[18]) + DKI_Key);
			return messages.getMessage(strings[18]) + " " + DKI_Key;
		}
		// A null key material also fails this test, because instanceof is false for null.
		if (!(key instanceof SecretKey)) {
			System.out
					.println(messages.getMessage(strings[18])
							+ DKI_Key);
			this.QuickAndDirtyAudit((DKI_Key+strings[31]), strings[3],  DKI_NOT_FOUND);

			return messages.getMessage(strings[18]) + " " + DKI_Key;
		}

		try {
			algorithm = key.getAlgorithm();
		} catch (Exception e) {
			if (e.getLocalizedMessage() != null) {
				System.out
						.println(messages.getMessage(strings[11])
								+ " "
								+ e.getLocalizedMessage());
			} else {
				System.out.println(messages.getMessage(strings[11]));

			}
			return messages.getMessage(strings[18]) + " " + DKI_Key;
		}

		// Check that the key algorithm matches the configured key type

		String aeskeybit = null;
		// The configured key type chooses which algorithm name is required. When the setting is
		// missing or the lookup fails, the default in strings[7] is used.
		try {
			aeskeybit = (String) config.get(strings[17]);
		} catch (KeyManagerException e1) {
			e1.printStackTrace();
		}
		if (aeskeybit == null) {
			aeskeybit = strings[7];
		}

		// The type is compared without regard to case and the algorithm name with case. A mismatch
		// writes two audit records, one naming the algorithm and one naming the alias, and returns
		// the invalid-key message.
		if (aeskeybit.equalsIgnoreCase(strings[22])) {
			if (!algorithm.equals(strings[30])) {

				System.out.println(messages.getMessage(strings[6]));
				String invalid = messages.getMessage(strings[6]);
				this.QuickAndDirtyAudit(strings[21], algorithm,
						strings[29]);
				this.QuickAndDirtyAudit(strings[34], DKI_Key, strings[9]);

				return invalid;

			}
		} else {

			if (!algorithm.equals(strings[10])) {

				System.out.println(messages.getMessage(strings[6]));
				String invalid = messages.getMessage(strings[6]);
				this.QuickAndDirtyAudit(strings[21], algorithm,
						strings[29]);
				this.QuickAndDirtyAudit(strings[34], DKI_Key, strings[9]);

				return invalid;

			}
		}

		byte[] bytes = null;

		// The encoded bytes are fetched only for the type other than strings[22]. For strings[22]
		// bytes stays null and the length check below is skipped.
		if (!aeskeybit.equalsIgnoreCase(strings[22])) {

			try {
				bytes = key.getEncoded();
			} catch (Exception e) {
				if (e.getLocalizedMessage() != null) {
					System.out
							.println(messages.getMessage(strings[11])
									+ " "
									+ e.getLocalizedMessage());
				} else {
					System.out.println(messages
							.getMessage(strings[11]));

				}
				error_cvi = messages.getMessage(strings[33])
						+ " " + e.getLocalizedMessage();
				e.printStackTrace();
				return error_cvi;
			}
			// A null encoding means the key material cannot be exported. The alias is still added
			// in both cases. A PKCS11Key returns an empty string; any other key returns
			// strings[12], which the range loop in PrimeAndValidateDKIaliases maps back to an
			// empty response.
			if (bytes == null) {
				if (key instanceof PKCS11Key) {
					refreshedvectorOfAliases.addElement(DKI_Key);
					this.QuickAndDirtyAudit(strings[13], strings[19],
							strings[35]);
					return "";
				}
				refreshedvectorOfAliases.addElement(DKI_Key);
				this.QuickAndDirtyAudit(strings[24], strings[19],
						strings[4]);
				return strings[12];
			}
			
		}
		// For the non-strings[22] type, only a 32-byte encoding passes, which is a 256-bit key. A
		// 16-byte key, for example, leaves good_length_detected false.
		boolean good_length_detected = false;

		
		if (aeskeybit.equalsIgnoreCase(strings[22])) {

			good_length_detected = true;
		} else { // otherwise the encoded key must be 32 bytes long
			if (bytes.length == 32) {
				good_length_detected = true;
			}
		}
		// A wrong length is printed and audited with INV_ENC_ALG, and the alias is not added.
		// Because an empty string comes back, the caller treats it as a pass and continues with
		// the next alias.
		if (!good_length_detected) {

			System.out.println(messages.getMessage(strings[27]));
			this.QuickAndDirtyAudit((strings[15] + bytes.length + strings[32]),
					strings[1], INV_ENC_ALG);

			return "";

		} else {
			refreshedvectorOfAliases.addElement(DKI_Key);
			return "";

		}
	}

	/**
	 * Reason codes that are passed as the third argument to QuickAndDirtyAudit.
	 */
	static final String INV_ENC_ALG = decodeString(encodeChars(""));
	static final String INV_DK = decodeString(encodeChars(""));
	static final String DKI_NOT_FOUND = decodeString(encodeChars(""));
	/**
	 * System property value placed between messages when a failure response is extended with a
	 * second message.
	 */
	private static String LINE_SEP = System.getProperty(decodeString(encodeChars("")));

	/**
	 * Loads the keystore, reads the configured data key aliases (single
	 * aliases, ranges or a key group) and checks each of them. Returns an
	 * error message, or an empty string when all of them are usable.
	 */
	public String PrimeAndValidateDKIaliases() {
		String responseID = "";
		String fKey = null;
		String sKey = null;
		String aliases = null;
		int aliasCount = 1;
		KeyGroupManager keyGroupManager = null;

		// A keystore that cannot be loaded aborts validation with a RuntimeException instead of a
		// returned message. The responseID set just before is discarded.
		if (!prime_ks()) {
			System.out.println(messages.getMessage(strings[67]));
			responseID = messages.getMessage(strings[67]);
			throw new RuntimeException(strings[49]);
		}

		try {
			// If reading the setting fails, aliases stays null and is handled below as no aliases
			// configured.
			aliases = (String) config.get(strings[56]);
		} catch (KeyManagerException e2) {
			e2.printStackTrace();
		}
		
		// no aliases configured
		if (aliases == null) {
			System.out.println(messages.getMessage(strings[70]));
			responseID = messages.getMessage(strings[70]);
			this.QuickAndDirtyAudit(strings[59], strings[44],
						INV_DK);
			return responseID;
		}
		String[] aliases_ar_raw = null;
		aliases_ar_raw = aliases.split("");	
		
		// When there are several entries, the shared ServerParams manager is used as it is. If it
		// has not been created yet, the groups() call throws inside the try and the method returns
		// the error.
		if(aliases_ar_raw.length > 1){
			// several entries: none of them may be a key group
			keyGroupManager = ServerParams.keyGroupManager;
			Enumeration keyGroupEnum = null;
			try {
				keyGroupEnum = keyGroupManager.groups();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(messages.getMessage(strings[52]));
				responseID = messages.getMessage(strings[52]);
				this.QuickAndDirtyAudit(strings[64], strings[69],
							INV_DK);
				return responseID;
			}

			// Used only as a set of group names, so each entry can be looked up in constant time.
			HashMap kgHM = new HashMap();
			if (keyGroupEnum != null) {
				//Loads key groups into hash
				while(keyGroupEnum.hasMoreElements()){
					String groupName = (String)keyGroupEnum.nextElement();
					kgHM.put(groupName, groupName);
				}
			}
			
			for(int i = 0; i < aliases_ar_raw.length; i++ ){
				if(kgHM.containsKey(aliases_ar_raw[i])){
					System.out.println(strings[51]);
					responseID = messages.getMessage(strings[52]);
					this.QuickAndDirtyAudit(strings[51], strings[44],
							INV_DK);
					return responseID;
				}
					
			}
		}else{	
				// With a single entry, the shared manager is created and published if it is
				// missing. Exceptions are swallowed and leave keyGroupEnum null, which means no
				// groups are known.
				Enumeration keyGroupEnum = null;
				if (ServerParams.keyGroupManager != null) {
					keyGroupManager = ServerParams.keyGroupManager;
					try {
						keyGroupEnum = keyGroupManager.groups();
					} catch (Exception e) {
					}
				} else {
					keyGroupManager = new KeyGroupManager();
					try {
						keyGroupManager.init(config, this.audit);
						keyGroupEnum = keyGroupManager.groups();
					} catch (Exception e) {
					}
					ServerParams.keyGroupManager = keyGroupManager;
				}
	
			
				HashMap kgHM = new HashMap();
				if (keyGroupEnum != null) {
					//Loads key groups into hash
					while(keyGroupEnum.hasMoreElements()){
						String groupName = (String)keyGroupEnum.nextElement();
						kgHM.put(groupName, groupName);
						
					}
				}
		        // A single entry naming a key group is passed whole to testAndAddVectorAlias. On
		        // success, NumberofDKIaliases is set to the size of the whole vector, which also
		        // counts the aliases loaded at class load.
		        if (kgHM.containsKey(aliases_ar_raw[0])){
		        	 responseID = testAndAddVectorAlias(aliases_ar_raw[0]);
		        	 if(!responseID.equals("")){
		        		 System.out.println(messages.getMessage(strings[43]));
					 	responseID = messages.getMessage(strings[52]);
					 	//Message to audit
					 	this.QuickAndDirtyAudit(strings[55], strings[61],
					 				INV_DK);
					 	return responseID;
		         	}
		        	 else{
		        	 	// The size is read under the vector's own lock, so it is consistent with
		        	 	// other code that locks the vector while changing it.
		        	 	synchronized (refreshedvectorOfAliases) {

		    				EKMKeyStoreInfoProvider.NumberofDKIaliases = (long) refreshedvectorOfAliases.size();
		    			}
		    			//If no alias was added, return an error, else return the response
		        		if (EKMKeyStoreInfoProvider.NumberofDKIaliases == 0) {
		        			System.out.println(messages.getMessage(strings[70]));
		        			responseID = messages.getMessage(strings[52]);
		        			this.QuickAndDirtyAudit(strings[45], strings[63],
		        						INV_DK);
		        			return responseID;
		        		}
		             		return responseID;
		        	}
		        }
		        
		     }

			// An entry that is not a key group name, and every entry when there are several, goes
			// through the per-entry checks below.
			String[] aliases_ar = aliases_ar_raw;		
			

			for (int j = 0; j < aliases_ar.length; j++) {

			// an alias is at most 12 characters long, or exactly 21
			aliases_ar[j] = aliases_ar[j].trim();
			// Worked example: a 21-character entry is a 3-character prefix plus an 18-character
			// key part, which is the length tested in the range loop. A 13-character entry is
			// rejected and audited twice.
			int count = aliases_ar[j].split("")[0].length();
			if(!(count <= 12 || count == 21 )){
				System.out.println(messages.getMessage(strings[68]));
				System.out.println(messages.getMessage(strings[65]));
				responseID = (messages.getMessage(strings[68]) + " " + messages
				.getMessage(strings[65]));
				this.QuickAndDirtyAudit(strings[58], strings[42], INV_DK);
				this.QuickAndDirtyAudit(strings[47], strings[60], INV_DK);				
				return responseID;

			 }						
			try {
				// the first 3 characters are the prefix, the rest is the key part
				if(count<=3){
					fKey = aliases_ar[j].substring(0, count);
					sKey = "";
				}else{										
					fKey = aliases_ar[j].substring(0, 3);
					if(count>4)					
						sKey = aliases_ar[j].substring(3,aliases_ar[j].length());
					else
						sKey = "";
				}
						
			} catch (Exception e1) {
				// The error is stored in responseID and audited, but the entry is still processed.
				// responseID is overwritten by the next test result.
				System.out.println(messages
						.getMessage(strings[18])
						+ " "
						+ strings[53]);
				responseID = (messages
						.getMessage(strings[18]) + " " + strings[53]);
				this.QuickAndDirtyAudit(strings[66], strings[57], INV_DK);
				e1.printStackTrace();

			}

			Pattern p;
			Matcher m;

			// An sKey that matches the pattern in strings[71] is treated as a lower and upper
			// hexadecimal bound. Any other entry is tested whole as one alias.
			p = Pattern.compile(strings[71]);

			m = null;
			m = p.matcher(sKey);

			if (m.matches()) {
				// the key part is a range of hexadecimal values

				byte[] c = null;
				String[] sKey_ar = sKey.split("");
				BigInteger upper = new BigInteger(sKey_ar[1], 16);

				BigInteger lower = new BigInteger(sKey_ar[0], 16);
				// The upper bound must be strictly greater than the lower one. Bounds 0A and 0A
				// are rejected, while 0A and 0C test 0A, 0B and 0C, both ends included.
				if (upper.longValue() <= lower.longValue()) {
					// the range is empty
					System.out.println(messages.getMessage(strings[52]));
					responseID = messages.getMessage(strings[52]);
					this.QuickAndDirtyAudit(strings[64], strings[69],
							INV_DK);
					return responseID;
				}
				String partial_alias = fKey + sKey_ar[0];

				for (long nk = lower.longValue(); nk <= upper.longValue(); nk++) {
					
					try {
						// If the conversion throws, c keeps its previous value, which is null on
						// the first pass.
						c = EKMKeyStoreInfoProvider.LongToByteArray(nk, 9);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String alias = fKey + Logic.byteArrayToHexString(c);

					// look for the key in the keystore
					boolean skip_a_key = true;
					// The name reads the other way round: a true skip_a_key means the alias is
					// tested. An 18-character key part is tested only when its first two
					// characters equal strings[46]; shorter ranges are always tested.
					if (sKey.length() == 18) {
						if (!sKey.substring(0, 2).equals(strings[46])
								) {
							skip_a_key = false;
						}

					}
					if (skip_a_key == true) {
						responseID = testAndAddVectorAlias(alias);
						// strings[12] marks a key that was added even though its encoding was
						// unavailable, so it counts as a pass here.
						if ((responseID.equals((strings[12])))) {
							responseID = "";
						}
						// The first failing alias in a range stops the whole validation and
						// returns its message followed by LINE_SEP and a second message.
						if (!responseID.equals("")) {
							System.out.println(messages.getMessage(strings[65]));
							responseID += (LINE_SEP + messages.getMessage(strings[65]));
							this.QuickAndDirtyAudit(strings[48], strings[61],
									INV_DK);
							return responseID;
						}
					}
				}

			} else {

				// The trimmed entry is tested as is, and a failure stops validation in the same
				// way as in the range loop.
				responseID = testAndAddVectorAlias(aliases_ar[j]);

				if (!responseID.equals("")) {
					System.out.println(messages.getMessage(strings[65]));
					responseID += (LINE_SEP + messages.getMessage(strings[65]));
					this.QuickAndDirtyAudit(strings[54], strings[61],
							INV_DK);
					return responseID;
				}

			}

		}

		// Since the vector also holds the aliases loaded at class load, this error appears only
		// when both sources are empty. Otherwise responseID holds the last test result, empty when
		// that test passed.
		if (refreshedvectorOfAliases.size() == 0) {
			System.out.println(messages.getMessage(strings[70]));
			responseID = messages.getMessage(strings[70]);
			this.QuickAndDirtyAudit(strings[50], strings[62], INV_DK);
			return responseID;
		}

		return responseID;
		
	}

	/**
	 * Starts the mask thread before printing the prompt, and returns null when the read fails or
	 * the input has ended.
	 */
	private String prompt_for_ks_Password() {

		String result = null;
		PasswordMask mask = new PasswordMask(this);
		mask.start();
		mask.setMask(true);

		System.out.print(strings[0]);

		// Read the password while the mask thread prints over the input
		BufferedReader in = null;

		if (in == null) {
			in = new BufferedReader(new InputStreamReader(System.in));
		}

		try {
			result = in.readLine();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// Masking is turned off before done is set, so the thread stops printing and then leaves
		// its loop. The busy wait below returns only after that thread has ended.
		mask.setMask(false);
		mask.setDone(true);
		
		// Ensure the mask Thread stops running
		while (mask.isAlive());

		return result;
	}

	/**
	 * A record is written only while auditing is on for the strings[39] and strings[38] pair. Its
	 * message is detail, strings[36] and the reason code joined together, and its outcome is
	 * always false. Exceptions are printed and never propagate, so an audit problem cannot change
	 * a validation result.
	 */
	public void QuickAndDirtyAudit(String detail, String resource_name,
			String reason_code) {
		try {
			if (audit.isOn(strings[39], strings[38])) {

				Config tmpConfig = null;
				AuditRecord auditRecord = new AuditRecord(this,
						strings[37], resource_name, false);
				auditRecord.setMessage(new StringBuffer().append(detail).append(strings[36]).append(reason_code).toString());
				audit.record(auditRecord);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message catalog loaded at class initialisation and used for every printed or returned
	 * message.
	 */
	private static MessageCatalog messages;
	static {
		messages = MessageCatalog
				.load(decodeString(encodeChars("")));
	}

	
	 /**
	  * Static initialisers run in the order they appear, so this table is built last. The local
	  * array is filled completely before being assigned to the field, so the field is never seen
	  * half filled. No earlier static code reads it, and instance methods can use it only after
	  * class initialisation finishes.
	  */
	 private static String[] strings;
	 static {
		
		String[] strings = new String[74];
		
		strings[0] =  decodeString(encodeChars(""));
		strings[1] = decodeString(encodeChars(""));
		strings[2] = decodeString(encodeChars(""));
		strings[3] = decodeString(encodeChars(""));
		strings[4] =  decodeString(encodeChars(""));
		strings[5] = decodeString(encodeChars(""));
		strings[6] = decodeString(encodeChars(""));
		strings[7] = decodeString(encodeChars(""));
		strings[8] = decodeString(encodeChars(""));
		strings[9] =  decodeString(encodeChars(""));
		strings[10] = decodeString(encodeChars(""));
		strings[11] = decodeString(encodeChars(""));
		strings[12] = decodeString(encodeChars(""));
		strings[13] = decodeString(encodeChars(""));
		strings[14] =  decodeString(encodeChars(""));
		strings[15] =  decodeString(encodeChars(""));
		strings[16] = decodeString(encodeChars(""));
		strings[17] = decodeString(encodeChars(""));
		strings[18] =  decodeString(encodeChars(""));
		strings[19] =  decodeString(encodeChars(""));
		strings[20] =  decodeString(encodeChars(""));
		strings[21] =  decodeString(encodeChars(""));
		strings[22] =  decodeString(encodeChars(""));
		strings[23] =  decodeString(encodeChars(""));
		strings[24] =  decodeString(encodeChars(""));
		strings[25] =  decodeString(encodeChars(""));
		strings[26] =  decodeString(encodeChars(""));
		strings[27] =  decodeString(encodeChars(""));
		strings[28] =  decodeString(encodeChars(""));
		strings[29] =  decodeString(encodeChars(""));
		strings[30] =  decodeString(encodeChars(""));
		strings[31] =  decodeString(encodeChars(""));
		strings[32] =  decodeString(encodeChars(""));
		strings[33] =  decodeString(encodeChars(""));
		strings[34] =  decodeString(encodeChars(""));
		strings[35] =  decodeString(encodeChars(""));
		strings[36] =  decodeString(encodeChars(""));
		strings[37] =  decodeString(encodeChars(""));
		strings[38] =  decodeString(encodeChars(""));
		strings[39] =  decodeString(encodeChars(""));
		strings[40] =  decodeString(encodeChars(""));
		strings[41] =  decodeString(encodeChars(""));
		strings[42] = decodeString(encodeChars(""));
		strings[43] = decodeString(encodeChars(""));
		strings[44] =  decodeString(encodeChars(""));
		strings[45] =  decodeString(encodeChars(""));
		strings[46] =  decodeString(encodeChars(""));
		strings[47] =  decodeString(encodeChars(""));
		strings[48] =  decodeString(encodeChars(""));
		strings[49] =  decodeString(encodeChars(""));
		strings[50] =  decodeString(encodeChars(""));
		strings[51] =  decodeString(encodeChars(""));
		strings[52] =  decodeString(encodeChars(""));
		strings[53] =  decodeString(encodeChars(""));
		strings[54] =  decodeString(encodeChars(""));
		strings[55] =  decodeString(encodeChars(""));
		strings[56] =  decodeString(encodeChars(""));
		strings[57] =  decodeString(encodeChars(""));
		strings[58] =  decodeString(encodeChars(""));
		strings[59] =  decodeString(encodeChars(""));
		strings[60] =  decodeString(encodeChars(""));
		strings[61] =  decodeString(encodeChars(""));
		strings[62] =  decodeString(encodeChars(""));
		strings[63] =  decodeString(encodeChars(""));
		strings[64] =  decodeString(encodeChars(""));
		strings[65] =  decodeString(encodeChars(""));
		strings[66] =  decodeString(encodeChars(""));
		strings[67] =  decodeString(encodeChars(""));
		strings[68] =  decodeString(encodeChars(""));
		strings[69] =  decodeString(encodeChars(""));
		strings[70] =  decodeString(encodeChars(""));
		strings[71] =  decodeString(encodeChars(""));
		strings[72] =  decodeString(encodeChars(""));
		strings[73] =  decodeString(encodeChars(""));		
		
		EKMSymmetricKeyManager.strings = strings;
	 }

	 // XORs every character with a key that repeats every 5 characters
	 private static String decodeString(char[] chars){
			int count = 0;
			do {
				int passkey;
				// The key cycles through five values by index, and the array is changed in place
				// before being interned. For example, index 7 gives 7 % 5 = 2 and is XORed with
				// 0x38.
				switch (count % 5) {
				case 0: passkey = 0x18;
					break;
				case 1: passkey = 0x7d;
					break;
				case 2: passkey = 0x38;
					break;
				case 3: passkey = 0x38;
					break;
				default: passkey = 0x1e;
					break;
				}
				chars[count] = (char) (chars[count] ^ passkey);
				count++;
			} while (count < chars.length);
			return (new String(chars)).intern();
		 }

	 // strings shorter than 2 characters get their first character masked once more
	 private static char[] encodeChars(String in){
			// Inputs of two or more characters are returned unchanged. A one-character input is
			// XORed once with 0x1e here and then with 0x18 at index 0 in decodeString, so its net
			// change is XOR 0x06.
			char[] work = in.toCharArray();
			if (work.length < 2) {
				work[0] ^= 0x1e;
			}
			return work;
		 }
	

	/*
	 * Keeps printing the mask text while a password is typed on the console.
	 */
	static class PasswordMask extends Thread {
		/**
		 * Both flags are volatile, so changes made by the prompting thread are seen by the running
		 * loop without locking.
		 */
		private volatile boolean done;
		private volatile boolean mask;
		private final EKMSymmetricKeyManager manager;

		private static final String maskText;

		// XORs every character with a key that repeats every 5 characters
		static {
			// Same scheme as decodeString but with a different five-value key; for example, index
			// 3 gives 3 % 5 = 3 and is XORed with 6.
			char[] chars = "".toCharArray();
			int count = 0;
			do {
				int passkey;
				switch (count % 5) {
				case 0: passkey = 87;
					break;
				case 1: passkey = 10;
					break;
				case 2: passkey = 33;
					break;
				case 3: passkey = 6;
					break;
				default: passkey = 21;
					break;
				}
				chars[count] = (char) (chars[count] ^ passkey);
				count++;
			} while (count < chars.length);
			maskText = new String(chars).intern();
		}

		PasswordMask(EKMSymmetricKeyManager manager) {
			this.manager = manager;
			done = false;
			mask = false;
		}

		/**
		 * While mask is true, the mask text is printed about once a millisecond. The thread ends
		 * only after setDone(true) has been called.
		 */
		public void run() {
			while (!done) {
				if (mask) {
					System.out.print(maskText);
					try {
						Thread.currentThread().sleep(1);
					} catch (InterruptedException ie) {
					}
				}
			}
		}

		void setDone(boolean done) {
			this.done = done;
		}

		void setMask(boolean mask) {
			this.mask = mask;
		}

		/**
		 * Overrides Thread.destroy with an empty body, so calling it has no effect on the thread.
		 */
		public void destroy() {

		}
	}
}
