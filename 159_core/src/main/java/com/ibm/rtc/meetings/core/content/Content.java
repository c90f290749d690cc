package com.ibm.rtc.meetings.core.content;

import java.io.File;
import java.util.Map;

/**
 * A shareable item in a meeting room. Setters change local state only, and the request methods go
 * to the server.
 */
public interface Content {

    // content types
    public static final String WELCOME_TYPE = "Welcome";
    public static final String APPSHARE_TYPE = "AppShare";
    public static final String SLIDES_TYPE = "Slides";
    public static final String ATTACHMENT_TYPE = "Attachment";
    public static final String MOVIE_TYPE = "Movie";
    public static final String DOWNLOAD_TYPE = "Download";
    public static final String URL_TYPE = "Url";
    public static final String QUESTION_TYPE = "Question";
    public static final String RECORDING_TYPE = "Recording";
    public static final String RENDERING_TYPE = "Rendering";
    public static final String EXTRA_TYPE = "Extra";

    /**
     * Returns the name of the content. This name is initially set
     * when it was first added to the room, but can be changed at a 
     * later time.
     * 
     * @return name of the content.
     */
    public String getName();

    /**
     * Returns the id of the content. This id uniquely identifies
     * the content.
     * 
     * @return id of the content.
     */
    public String getId();
    
    /**
     * Returns the type of the content.
     * @return type of the content
     */
    public String getType();

    /**
     * Sets the name of the content locally. This method does not make
     * a request to the server to change the name. Clients wishing
     * to change the name on the server should use the requestNameChange method.
     * 
     * @param name
     */
    public void setName(String name);

    /**
     * Requests a change of name to the server.
     * 
     * @param name
     */
    public void requestNameChange(String name);

    /**
     * Returns the local file that this content is proxying, or null if there is no
     * local file
     * @return
     */
    public File getLocalFile();
    
    /**
     * Returns the id of the user who uploaded the content.
     * @return Owner of the content.
     */
    public String getOwner();

    /**
     * Returns the id of the user who is currently presenting the content.
     * @return Presenter of the content.
     */
    public String getPresenter();
    
    /**
     * ContentController falls back to the presenter id when no display name is found.
     */
    public String getPresenterDisplayName();

    /**
     * Returns the ordinal to sort the Content by.
     * @return ordinal to sort this content by.
     */
    public double getOrdinal();

    /**
     * Sets the ordinal number for the content. The ordinal is a floating
     * point number that is used to sort content compared to other
     * content instances. setOrdinal() does not make a request to the
     * server to change the ordinal.
     * 
     * @param ordinal to set to this Content
     */
    public void setOrdinal(double ordinal);

    /**
     * Returns true if the Content is currently active
     * @return true if the content is being shared.
     */
    public boolean isActive();

    /**
     * Sets the active flag on this Content. setActive() does not make
     * a request to the server to change the active flag. To activate
     * the Content on the server, the client should call activateRequest()
     * 
     * @param active
     */
    public void setActive(boolean active);

    /**
     * Makes a request to have the content activated for all users in the room
     */
    public void activateRequest();

    /**
     * True from activateRequest until the next setActive call, whichever value that call sets.
     */
    public boolean isPendingActive();
    
    /**
     * Makes a request to have the content removed for all users in the room
     */
    public void removeRequest();
    
    /**
     * Returns the ready flag.
     * @return true if the content is ready to be viewed.
     */
    public boolean isReady();
    
    /**
     * Returns the new content flag. Content is no longer new
     * once it has been activated.
     */
    public boolean isNewContent();

    public boolean isLocked();
    public boolean isHidden();
    public void setLocked(boolean locked);

    
    public boolean isPresentable();
    
    /**
     * True when the session's user is the recorded presenter.
     */
    public boolean isPresenter();
    
    public boolean isLocal();
    
    public double getUploadProgress();
    
    public void setUploadProgress(double uploadProgress);
    
    public long getUploadDateTime();
    
    public void setUploadDateTime(long uploadDateTime);
    
    public boolean isExportable();
    
    public double getExportProgress();
    
    public double getSlidesProgress();

    /**
     * The no-argument and one-argument forms pass a null target file to the three-argument form.
     */
    public void export();
    
    public void export(Object renderingProfile);

    public void export(File targetFile, Object renderingProfile);
    
    public String getDetailsTitle();
    
    public Map<String,String> getDetailsInformation();
    
    public Object getThumbnailImage();
    
    public String getFormattedSize();
    
    /**
     * Set from the projector update timestamp when the content becomes active.
     */
    public void setSharingTime(long sharingDateTime);
    
    public long getSharingTime();
    
}
