/*
 * Declares an image whose bytes can be fetched from a URL, kept in memory, written to a cache file
 * and built into a library image object. Image and thumbnail values are typed as Object, so the
 * contract itself is not tied to any one graphics library.
 */
package com.ibm.rtc.meetings.core.appkit.image;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * An image that can be fetched from a URL, held in memory and
 * stored in or read from a cache file.
 * 
 */
public interface CacheImage {
    public static final String THUMBNAIL_AVAILABLE = "THUMBNAIL_AVAILABLE";
    
    public Object getData();
    public void setData( Object dataObject );

    public URL getUrl();
    public void setUrl( URL imageUrl );

    public String getImageId();
    public void setImageId( String imageId );
    
    public int getWidth();
    public int getHeight();
    public void setWidth( int width );
    public void setHeight( int height );
    
    /**
     * In the SWT implementation, load only fetches the bytes; the image object is built later by
     * getImage.
     */
    public void load() throws IOException;    
    public Object getImage();
    public Object getImageThumbnail();
    
    public byte[] getImageBytes();
    public void setImage(Object newImage);
    public void setImageBytes(byte[] imageBytes);
    /**
     * In the SWT implementation, each call releases one getImage retain and frees the bytes and
     * image only at zero.
     */
    public void clearImageCaches();
    
    public void clearThumbnailImage();
    
    public void setCacheFile( File file );
    public File getCacheFile();
    
    public boolean isFetched();
    
    public void writeToFile( File file, byte[] bytes ) throws IOException;
}
