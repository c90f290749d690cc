/*
 * Base state for one content item in a meeting: its id, name and type, owner and presenter, state
 * flags, progress values and timestamps. Subclasses call init to set identity, and
 * ContentController.addContent attaches the controller through setController. Request methods
 * (name change, activation, removal) and the export and slides progress setters pass work to that
 * controller or to its session's notification center. These methods therefore need a controller:
 * they throw a NullPointerException before addContent or after shutdown. setUploadProgress is the
 * one setter that checks for a null controller first.
 */
package com.ibm.rtc.meetings.core.content;

import com.ibm.rtc.meetings.core.recording.RenderingProfile;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractContent implements Content {

    private String id = null;
    private String name = null;
    private String type = null;
    private String owner = null; //user ref of owner
    private String presenter = null; //user ref of presenter
    /**
     * ContentController.addContent treats 0 as "no ordinal" and replaces it with the controller's
     * next ordinal.
     */
    private double ordinal = 0;
    private boolean ready = true;
    private boolean active = false;
    private boolean pendingActive = false;
    private boolean locked = false;
    private boolean newContent = false;
    private boolean presentable = true;
    private boolean local = false;
    private boolean exportable = false;
    /**
     * Protected, so subclasses can change it without going through setHidden.
     */
    protected boolean hidden = false;
    private double exportProgress = 1.0;
    private double uploadProgress = 0.0;
    private double slidesProgress = 0.0;
    protected File localFile = null;
    private ContentController controller = null;
    private String presenterDisplayName = null;
    protected long uploadDateTime = 0;
    protected long sharingDateTime = 0;
    
    private static Logger logger = Logger.getLogger(AbstractContent.class.getName());

    
    /**
     * Sets only the identity fields and sends no notification, so subclasses can call it during
     * construction before any controller is attached.
     */
    protected void init(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    public File getLocalFile() {
        return this.localFile;
    }
    
    /**
     * Does nothing at this level. ContentController calls it when this item is replaced as active
     * content or is deactivated.
     */
    public void dispose() {
        
    }
    
    /**
     * Called for each item by ContentController.stop. Afterwards, any method that uses the
     * controller throws a NullPointerException, except setUploadProgress.
     */
    public void shutdown() {
        controller = null;
    }
    
    public String getId() {
        return id;
    }
    
    protected void setId(String id) {
        this.id = id;
    }

    public String getName () {
        return name;
    }
        
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Throws a NullPointerException if no controller has been set.
     */
    public void requestNameChange(String name) {
        // delegate to the content controller
        controller.requestNameChange(name, this);        
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setHidden(boolean hidden) {
    	this.hidden = hidden;
    }
    
    public boolean isHidden() {
    	return this.hidden;
    }
    
    /**
     * Also clears the pending flag, so a pending activation request ends whether the item is
     * switched on or off.
     */
    public void setActive(boolean active) {
        this.active = active;
        setPendingActive(false);
    }
    
    public String getOwner() {
        return owner;
    }
    
    public void setOwner(String owner) {
        this.owner = owner;
    }
    
    public String getPresenter() {
        return presenter;
    }
    
    @Override
    public String getPresenterDisplayName() {
    	return presenterDisplayName;
    }
    
    /**
     * Stores into the presenter field. ContentController.populateProjectorInfo passes the
     * "presenter" value read from the projector map entry.
     */
    public void setPresenterId(String presenter) {
        this.presenter = presenter;
    }
    
    public void setPresenterDisplayName(String presenterDisplayName) {
    	this.presenterDisplayName = presenterDisplayName;
    }
    
    public boolean isReady() {
        return ready;
    }
    
    public void setReady(boolean ready) {
        this.ready = ready;
    }
    
    public String getType() {
        return type;
    }
        
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Returns the name, which is null until init or setName has set it.
     */
    public String toString() {
        return getName();
    }
        
    public void setController(ContentController controller) {
        this.controller = controller;
    }
        
    /**
     * The controller marks this item pending and writes the projector map entry. The item becomes
     * active only when the server's projector update arrives.
     */
    public void activateRequest() {
        controller.activateRequest(this);
    }
        
    public void removeRequest() {
        controller.removeRequest(this);
    }
        
    public boolean isPresentable() {
        return presentable;
    }
        
    public void setPresentable(boolean presentable) {
        this.presentable = presentable;
    }
    
    public boolean isLocked() {
        return locked;
    }
    
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    public double getOrdinal() {
        return ordinal;
    }
    
    public void setOrdinal(double ordinal) {
        this.ordinal = ordinal;
    }
    
    public boolean isNewContent() {
        return newContent;
    }
    
    public void setNewContent(boolean newContent) {
        this.newContent = newContent;
    }
    
    /**
     * Compares the presenter id with the session's user name. For example, presenter "u1" and
     * session user "u1" gives true, while a null presenter gives false without reading the
     * session.
     */
    public boolean isPresenter() {
        boolean result = false;
        if (getPresenter() != null && getPresenter().equals(controller.getSession().getUserName())) {
            result = true;
        }
        return result;
    }
    
    public boolean isLocal() {
        return local;
    }
    
    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isPendingActive() {
        return pendingActive;
    }

    /**
     * Protected because ContentController.setActiveRequest, in the same package, sets it to true
     * before sending the request.
     */
    protected void setPendingActive(boolean pendingActive) {
        this.pendingActive = pendingActive;
    }
    
    /**
     * Calls export(Object) with null, which ends in export(File, Object); that method does nothing
     * here unless a subclass overrides it.
     */
    public void export() {
        export(null);
    }
    
    /**
     * Casts the argument to RenderingProfile, so any other non-null type throws a
     * ClassCastException; null passes the cast.
     */
    public void export(Object renderingProfile) {
        export(null, (RenderingProfile) renderingProfile);
    }
    
    public void export(File targetFile, Object renderingFormat) {
        // nothing at this level
    }
    
    public boolean isExportable() {
        return exportable;
    }
    
    public void setExportable(boolean exportable) {
        this.exportable = exportable;
    }
    
    public double getExportProgress() {
        return exportProgress;
    }
    
    /**
     * Posts "ContentExportProgress" with the controller as sender. Needs a controller.
     */
    public void setExportProgress(double exportProgress) {
        this.exportProgress = exportProgress;
        controller.getSession().getNotificationCenter().notify(controller, "ContentExportProgress", this);
    }
    
    /**
     * The null check lets upload progress be recorded before the item has been added to a
     * controller; no notification is sent in that case.
     */
    public void setUploadProgress(double uploadProgress) {
        this.uploadProgress = uploadProgress;
        if (controller != null)
            controller.getSession().getNotificationCenter().notify(controller, "ContentUploadProgress", this);
    }
    
    public double getSlidesProgress() {
        return slidesProgress;
    }
    
    public double getUploadProgress() {
        return uploadProgress;
    }
    
    /**
     * First sends ContentUpdated through the controller, then posts "ContentSlidesProgress", so
     * listeners see the update before the progress event.
     */
    public void setSlidesProgress(double slidesProgress) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(AbstractContent.class.getName(), "setSlidesProgress", Double.valueOf(slidesProgress));
        }
        this.slidesProgress = slidesProgress;
        controller.updateContent(this);
        controller.getSession().getNotificationCenter().notify(controller, "ContentSlidesProgress", this);
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(AbstractContent.class.getName(), "setSlidesProgress");
        }
    }

    public void setUploadDateTime(long uploadDateTime) {
        this.uploadDateTime = uploadDateTime;
    }
    
    public long getUploadDateTime() {
        return uploadDateTime;
    }
  
    /**
     * Default details, thumbnail and size are null; subclasses that have such data override these
     * methods.
     */
    public String getDetailsTitle()
    {
    	return null;
    }

    public Map<String,String> getDetailsInformation()
    { 
    	return null;
    }

    public Object getThumbnailImage()
    {
		return null;
    }

    public String getFormattedSize()
    {
    	return null;
    }

	/**
	 * Set by ContentController.populateProjectorInfo from the projector operation's timestamp, or
	 * from 0 when stashed projector info is applied in addContent.
	 */
	public void setSharingTime(long sharingDateTime) {
		this.sharingDateTime  = sharingDateTime;
	}

	public long getSharingTime() {
		return this.sharingDateTime ;
	}
}
