package com.ibm.collaboration.realtime.im.community.credentialstore;

import java.util.EventObject;

/**
 * Event passed to ICredentialStoreListener when the credential store changes state; the type code
 * tells the cases apart.
 */
public class CredentialStoreEvent extends EventObject {
	static final long serialVersionUID = -1870900699213527635L;
	/**
	 * Type codes returned by getType(); the constructor accepts any int and does not check it
	 * against these values.
	 */
	public static final int TYPE_CREATED = 1;
	public static final int TYPE_UNLOCKED = 2;
	public static final int TYPE_DELETED = 3;
	public static final int TYPE_PLATFORM_LOGIN = 4;
	
	private final int type;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *            - the source object of the event.
	 * @param type
	 *            - the type of event.
	 */
	public CredentialStoreEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	/**
	 * Getter for the <em>type</em> field.
	 * 
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}
}
