package com.ibm.collaboration.realtime.storage;

import java.util.EventObject;

/**
 * Event object containing information about the success or failure of a storage operation
 */
public class StorageServiceEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	
	public static final int TYPE_STORAGE_SUCCEEDED = 1; //Storage item successfully stored
	public static final int TYPE_STORAGE_FAILED = 2; //Storage item NOT stored
	public static final int TYPE_RETRIEVAL_SUCCEEDED = 3; //Storage item successfully retrieved
	public static final int TYPE_RETRIEVAL_FAILED = 4; //Storage item not retrieved 
	/**
	 * The availability types are normally sent without a request id, so BaseStorageServiceJob
	 * ignores them.
	 */
	public static final int TYPE_SERVICE_AVAILABLE = 5;
	public static final int TYPE_SERVICE_UNAVAILABLE = 6;

	private final int type;
	/**
	 * Null when the two-argument constructor is used.
	 */
	private Integer requestId;
	/**
	 * Null unless the four-argument constructor is used.
	 */
	private StorageItem storageItem;
	
	/**
	 * @param source the source object
	 * @param type type of event that occurs {@link StorageServiceEvent}
	 */
	public StorageServiceEvent(Object source, int type){
		super(source);
		this.type = type;
	}

    /**
     * @param source the source object
     * @param type - type of event that occurs {@link StorageServiceEvent}, one of TYPE_*
     * @param requestId - the identification number for the return request.
     */
    public StorageServiceEvent(Object source, int type, Integer requestId) {
        super(source);
        this.requestId = requestId;
        this.type = type;
    }   
    
    /**
     * @param source the source object
     * @param type - type of event that occurs {@link StorageServiceEvent}, one of TYPE_*
     * @param requestId - the identification number for the return request.
     * @param storageItem - the data item returned by the storage service, could be null for a retrieval
     *                      failure or a storage success.
     */
    public StorageServiceEvent(Object source, int type, Integer requestId, StorageItem storageItem) {
        super(source);
        this.requestId = requestId;
        this.type = type;
        this.storageItem = storageItem;
    }   

	public int getType() {
		return type;
	}

    /**
     * Listeners compare this with equals, so two Integer objects holding the same number match.
     */
    public Integer getRequestId() {
        return requestId;
    }

    public StorageItem getStorageItem() {
        return storageItem;
    }
}
