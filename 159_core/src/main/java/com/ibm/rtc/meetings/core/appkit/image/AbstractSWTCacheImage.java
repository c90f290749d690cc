package com.ibm.rtc.meetings.core.appkit.image;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation for caching image state.  It can be used serialized using file IO
 * and also used with SWT in that it can return an SWT Image object for the cached
 * image instance. 
 *
 */
public class AbstractSWTCacheImage implements CacheImage    {    
    /**
     * imageBytes is the source that createImage decodes. The SWT image built from it is disposed
     * by this object.
     */
    protected byte[] imageBytes = null;
    protected Image image = null;
    protected URL  imageUrl = null;
    protected String imageId = null;
    protected File imageFile = null;
    
    protected int width = 0;
    protected int height = 0;

    /**
     * Counts getImage calls. Each clearImageCaches call releases one of them.
     */
    private int retainCount = 0;
        
    protected Object dataObject = null;
    
    /**
     * Set once a cache file exists, either found in setCacheFile or written by cacheImageBytes. A
     * download with no cache file leaves it false.
     */
    private boolean isFetched = false;
    
    protected HttpClientManager httpClientManager = null;
    
    private static Logger logger = Logger.getLogger(AbstractSWTCacheImage.class.getName());

    /**
     * Constructor for CacheImage instances
     * 
     * @param session Session instance
     */
    public AbstractSWTCacheImage(Session session) {
        super();
        // The session must be non-null. Its HTTP client manager is taken once here and used for
        // every download.
        this.httpClientManager = session.getHttpClientManager();        
    }
    
    /**
     * Clear out any cached image data
     */
    public void clearImageCaches()
    {
        // Each call releases one retain, and the data is freed only at zero. For example, two
        // getImage calls give a count of 2. The first clear leaves 1 and frees nothing, and the
        // second frees both the bytes and the image.
        if( retainCount > 0 )
        {
            retainCount--;
        }
        
        if( retainCount == 0 )
        {
            // The bytes are dropped along with the image, so the next getImage reads them again
            // from the cache file or downloads them.
            imageBytes = null;
            
            if( image != null )
            {
                // An SWT image holds native resources that only dispose releases. Dropping the
                // reference is not enough.
                image.dispose();
                image = null;
              
            } 
        }
    }

    /**
     * @see CacheImage#clearThumbnailImage()
     */
    public void clearThumbnailImage()
    {
    }

    /**
     * @see CacheImage#getCacheFile()
     */
    public File getCacheFile()
    {
        return imageFile;
    }

    /**
     * Return the data object associated with this image that can be used to place application
     * data into the CacheImage that was not a part of the initial construction of the 
     * image
     * 
     * @return the data object associated with this image
     */
    public Object getData()
    {
        return(dataObject);
    }
    
    /**
    * Returns the cached Image height
    * 
    * @return cached Image height (pixels)
    * @see    CacheImage#getHeight()
    */
    public int getHeight()
    {
        return(height);
    }
    
    /**
    * Returns the cached Image object, SWT library specific.  Note if the
    * CacheImage is being used by a different library that doesn't use
    * SWT Image objects, then this method has no meaning
    * 
    * @return the cached Image object, SWT library specific
    * @see    CacheImage#getImage()
    */
    public Object getImage()
    {
        if( image == null )
        {
            // Building a new image starts the count over, discarding retains counted while the
            // image was null.
            retainCount = 0;
            createImage();
        }
        
        // Counted even when the build left the image null, and callers then receive null.
        retainCount++;

        return(image);
    }
    
    /**
    * Returns the cached ImageData bytes
    * 
    * @return the cached ImageData bytes
    * @see    CacheImage#getImageBytes()
    */
    public synchronized byte[] getImageBytes()
    {
        // Fetched lazily on first request. The result is still null when neither the cache file
        // nor the download supplied bytes. The method lock keeps concurrent callers of this method
        // from fetching twice.
        if( imageBytes == null )
        {
            fetchImageBytes();
        }
        
        return(imageBytes);
    }    
    
    /**
     * Return the ID for this image
     * 
     * @return the ID for this image
     */
    public String getImageId()
    {
        return(imageId);
    }

    /**
     * @see CacheImage#getImageThumbnail()
     */
    public Object getImageThumbnail() 
    {
        return(null);
    }
    
    /**
    * Returns the cached Image URL
    * 
    * @return the cached Image URL
    * @see    CacheImage#getUrl()
    */
    public URL getUrl()
    {
        return(imageUrl);
    }
    
    /**
    * Returns the cached Image width
    * 
    * @return cached Image width (pixels)
    * @see    CacheImage#getWidth()
    */
    public int getWidth()
    {
        return(width);
    }

    /**
     * @return the is cache image fetched
     */
    public boolean isFetched()
    {
        return isFetched;
    }

    /**
     * @param isFetched the is cache image fetched
     */
    protected void setFetched(boolean isFetched)
    {
        this.isFetched = isFetched;
    }

    /**
    * <p>
    * Ensures bytes have been fetched. Any exceptions that are
    * encountered only need to be processed (if desired) once
    * the getImage method is called.
    * </p>
    * 
    * @see CacheImage#load()
    */
    public void load() throws IOException
    {
        getImageBytes();
    }

    /**
     * Sets the cache file and marks the image as fetched if the file exists
     * 
     * @see CacheImage#setCacheFile(java.io.File)
     */
    public void setCacheFile(File file)
    {
        this.imageFile = file;
        
        // The file must be non-null. A missing file leaves the fetched flag unchanged rather than
        // clearing it.
        if( imageFile.exists() )
        {
            setFetched(true);
        }
    }

    /**
     * Set the data object associated with this image that can be used to place application
     * data into the CacheImage that was not a part of the initial construction of the 
     * image
     * 
     * @param dataObject data object associated with this image
     */
    public void setData( Object dataObject )
    {
        this.dataObject = dataObject;
    }

    /**
    * Sets the cached Image height
    * 
    * @param height Image cached height (pixels)
    * @see   CacheImage#setHeight( int )
    */
    public void setHeight( int height )
    {
        this.height = height;
    }

    /**
    * Sets the cached Image.  Note that if the library that is
    * using this CacheImage doesn't use an SWT Image object, then
    * this method has no meaning
    * 
    * @param newImage the cached Image object
    * @see   CacheImage#setImage( Object )
    */
    public void setImage( Object newImage )
    {
        // The previous image is disposed here, so an image set earlier must not be used after it
        // is replaced.
        if( image != null )
        {
            image.dispose();
            image = null;
        }
        
        image = (Image)newImage;

        // Setting null clears the image but leaves width and height at their previous values.
        if( image != null )
        {
            Rectangle bounds = image.getBounds();
            
            this.setWidth( bounds.width );
            this.setHeight( bounds.height );
        }
    }

    /**
    * Sets the cached Image data bytes
    * 
    * @param bytes the cached Image data bytes
    * @see   CacheImage#setImageBytes( byte[] )
    */
    public void setImageBytes( byte[] bytes )
    {
        if( this.imageBytes != null )
        {
            this.imageBytes = null;
        }
        
        // Does not touch an image already built. That image stays as decoded from the old bytes
        // until it is cleared.
        this.imageBytes = bytes;
    }

    /**
     * Set the ID for this image
     * 
     * @param imageId the ID for this image
     */
    public void setImageId( String imageId )
    {
        this.imageId = imageId;
    }

    /**
    * Sets the cached Image URL
    * 
    * @param imageUrl the cached Image URL
    * @see   CacheImage#setUrl( java.net.URL )
    */
    public void setUrl( URL imageUrl )
    {
        this.imageUrl = imageUrl;
    }
    
    /**
    * Sets the cached Image width
    * 
    * @param width Image cached width (pixels)
    * @see   CacheImage#setWidth( int )
    */
    public void setWidth( int width )
    {
        this.width = width;
    }

    /**
    * Writes the file parameter to the disk, given an array of bytes
    * 
    * @param file  the file to be written
    * @param bytes the bytes of data that need to be written to the disk
    * @see         CacheImage#writeToFile( java.io.File, byte[] )
    */
    public void writeToFile(File file, byte[] bytes) throws IOException
    {
        if( logger.isLoggable( Level.FINER ) )
        {
            logger.entering( AbstractSWTCacheImage.class.getName(), "writeToFile", 
                                new Object[] { file.getAbsolutePath(), bytes.length } );
        }

        // The file must have a parent path, because getParentFile returns null otherwise. Any
        // existing file at this path is truncated and overwritten.
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream( file );
        try
        {
            fos.write( bytes );
            fos.close();
        }
        catch( IOException e )
        {
            try { fos.close(); } catch( IOException ignored ) {}
            file.delete();
            throw e;
        }
        
        if( logger.isLoggable( Level.FINER ) )
        {
            logger.exiting( AbstractSWTCacheImage.class.getName(), "writeToFile" );
        }
    }    
    
    /**
    * Creates a new SWT Image instance from the image bytes.  The bytes are taken
    * in order of preference from memory, from the cache file on disk, or
    * downloaded from the image URL.
    */
    protected void createImage()
    {
        if( logger.isLoggable( Level.FINER ) )
        {
            logger.finer( "Creating new Image (" + getImageId() + ") for" );
        }
    
        // May read the cache file or download on the calling thread.
        if( getImageBytes() != null )
        {
            if( logger.isLoggable( Level.FINER ) )
            {
                logger.finer( "Bytes weren't null.  Byte array length: [" + getImageBytes().length + "], creating new SWT Image object" );
            }
        
            try
            {
                // Decoding failures are caught, which leaves the image null and width and height
                // unchanged.
                image = new Image( Display.getDefault(), new ByteArrayInputStream( getImageBytes() ) );
            }
            catch( Throwable t )
            {
                t.printStackTrace();
            }
            
            if( image != null )
            {
                // Width and height are overwritten with the decoded image's real size.
                Rectangle bounds = image.getBounds();
            
                setWidth( bounds.width );
                setHeight( bounds.height );
            }
        }
    }
    
    /**
    * Retrieves the image bytes from the disk cache and if not there, then from
    * the server, writing downloaded bytes to the cache file
    */
    protected void fetchImageBytes()
    {
        if( logger.isLoggable( Level.FINER ) )
        {
            logger.entering( AbstractSWTCacheImage.class.getName(), "fetchImageBytes" );
        }

        // The cache file on disk is preferred over the network.
        if( getCacheFile() != null )
        {
            if( getCacheFile().exists() )
            {
                // If an image file is being cached... and it exists on the file system 
                fetchCachedImageData( getCacheFile() );
            }
        }

        // Else if the above check failed to read image bytes or the image isn't
        // cached, go download the image data
        if( imageBytes == null )
        {
            // Requires a URL whenever the bytes are neither in memory nor on disk.
            fetchImageData( getUrl() );
            
            if( imageBytes != null )
            {
                // Only downloaded bytes are written to the cache, never bytes just read from it.
                cacheImageBytes();
            }
        }

        if( logger.isLoggable( Level.FINER ) )
        {
            logger.exiting( AbstractSWTCacheImage.class.getName(), "fetchImageBytes" );
        }
    }
    
    /**
    * Writes the image bytes to the cache file, if one is set and it doesn't exist yet
    */
    protected void cacheImageBytes()
    {
        if( logger.isLoggable( Level.FINER ) )
        {
            logger.entering( AbstractSWTCacheImage.class.getName(), "cacheImageBytes" );
        }
        
        File cacheFile = getCacheFile();
        
        if( cacheFile != null )
        {
            // An existing cache file is never overwritten. The fetched flag is set only after the
            // write succeeds.
            if( !cacheFile.exists() )
            {
                try
                {
                    writeToFile( cacheFile, imageBytes );
                    
                    setFetched( true );
                }
                catch( Throwable t )
                {
                    t.printStackTrace();
                }
            }
        }
        
        if( logger.isLoggable( Level.FINER ) )
        {
            logger.exiting( AbstractSWTCacheImage.class.getName(), "cacheImageBytes" );
        }
    }
     
    /**
    * Reads the file parameter from the disk into the image bytes
    * 
    * @param cacheFile the file that needs to be read from the disk
    */
    protected void fetchCachedImageData(File cacheFile)
    {
        if( logger.isLoggable( Level.FINER ) )
        {
            logger.entering( AbstractSWTCacheImage.class.getName(), "fetchCachedImageData", 
                                new Object[] { cacheFile.getAbsolutePath(), cacheFile.length() } );
        }

        // Sized from the file length at this moment. readFully either fills exactly that many
        // bytes or throws EOFException.
        imageBytes = new byte[ (int)cacheFile.length() ];
            
        DataInputStream stream = null;
        try
        {
            stream = new DataInputStream( new FileInputStream( cacheFile ) );
            
            stream.readFully( imageBytes );
        }
        catch( Throwable t )
        {
            imageBytes = null;
            t.printStackTrace();
        }
        finally
        {
            if( stream != null )
            {
                try { stream.close(); } catch( IOException ignored ) {}
            }
        }
   
        if( logger.isLoggable( Level.FINER ) )
        {
            logger.exiting( AbstractSWTCacheImage.class.getName(), "fetchCachedImageData" );
        }
    }
    
    /**
    * Fetches the data associated with the image from the server, given a URL to the location
    * of the image, and then sets that data onto the CacheImage
    * 
    * @param imageUrl the URL from which to fetch the Image data
    * @see            ImageDataResponse
    */
    protected void fetchImageData(URL imageUrl)
    {
        if( logger.isLoggable( Level.FINER ) )
        {
            logger.entering( AbstractSWTCacheImage.class.getName(), "fetchImageData", imageUrl );
        }
            
        GetMethod getMethod = new GetMethod( imageUrl.toExternalForm() );
        
        ImageDataResponse imageDataResponse = new ImageDataResponse();
            
        // The handler stores the bytes in this image's imageBytes field, and fetchImageBytes reads
        // the result from that field rather than from a return value.
        httpClientManager.execMethod( getMethod, imageDataResponse );

        if( logger.isLoggable( Level.FINER ) )
        {
            logger.exiting( AbstractSWTCacheImage.class.getName(), "fetchImageData", imageUrl );
        }
    }
    
    /**
    * ImageDataResponse is a ResponseHandler implementation.  ImageDataResponse
    * is used to receive the image's data bytes after a GetMethod is executed on 
    * a URL that points to the location of an image on the server.  
    * 
    * @see com.ibm.rtccore.connection.ResponseHandler 
    * @see org.apache.commons.httpclient.methods.GetMethod 
    */
    private class ImageDataResponse implements ResponseHandler
    {        
        /**
        * processResponse, given a responseCode and the API response body that the
        * request should yield.  In the case of the ImageDataResponse
        * the response body should include a set of bytes that represents the Image
        * data.  If the responseCode is HttpStatus.SC_OK, then we set the data
        * onto this automatically.  Otherwise, we log an error and abort.
        * 
        * @param responseCode the response code from the server
        * @param response     the response body from the server
        */
        public void processResponse( int responseCode, HttpMethod response )
        {
            if( logger.isLoggable( Level.FINER ) )
            {
                logger.entering( ImageDataResponse.class.getName(), "processResponse", responseCode );
            }
    
            // Only 200 is accepted. Any other code is logged and leaves the bytes unchanged.
            if( responseCode == HttpStatus.SC_OK)
            {
                try
                {
                    Header contentLengthHeader = response.getResponseHeader( "Content-Length" );
                    
                    // Without a Content-Length header, as with a chunked response, nothing is read
                    // and the bytes stay unchanged.
                    if( contentLengthHeader != null )
                    {
                        String imageSize = contentLengthHeader.getValue();
                        
                        if( logger.isLoggable( Level.FINER ) )
                        {
                            logger.finer( "Image size is " + imageSize );
                        }
        
                        // Non-numeric values, or values beyond int range, throw
                        // NumberFormatException, which is caught below.
                        int expectedLength = Integer.parseInt( imageSize );
                        
                        // Negative lengths are rejected. A length of zero yields an empty array.
                        if( expectedLength < 0 )
                        {
                            throw new IOException( "Invalid image size: " + imageSize );
                        }
                        
                        // Read the fully requested # of bytes.
                        imageBytes = readBody( response.getResponseBodyAsStream(), expectedLength );
                    }
                }
                catch( Throwable t )
                {
                    t.printStackTrace();
                }                
            }
            else
            {
                logger.severe( "Error downloading image from server: " + responseCode );
            }
    
            if( logger.isLoggable( Level.FINER ) )
            {
                logger.exiting( ImageDataResponse.class.getName(), "processResponse" );
            }
        }
        
        /**
        * Reads exactly length bytes from the stream, growing the buffer as data arrives.
        */
        private byte[] readBody( InputStream in, int length ) throws IOException
        {
            // The initial capacity is capped at 8192, so a large declared length allocates nothing
            // up front. For example, a Content-Length of 1000000 still starts at 8192 and grows as
            // data arrives.
            ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( length, 8192 ) );
            byte[] buffer = new byte[ 8192 ];
            int remaining = length;
            
            try
            {
                while( remaining > 0 )
                {
                    // Never reads past the declared length, even if the server sends more. For
                    // example, a length of 10000 takes a read of 8192 and then one of 1808.
                    int count = in.read( buffer, 0, Math.min( buffer.length, remaining ) );
                    
                    // A stream that ends early throws before returning, so no partial bytes are
                    // assigned to the image.
                    if( count < 0 )
                    {
                        throw new EOFException();
                    }
                    
                    out.write( buffer, 0, count );
                    remaining -= count;
                }
            }
            finally
            {
                // Closed on both success and failure.
                in.close();
            }
            
            return out.toByteArray();
        }
    }

}
