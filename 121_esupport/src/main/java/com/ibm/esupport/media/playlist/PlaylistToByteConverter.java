/*
 * Converts a playlist to and from a compact byte form. The form is a four-byte element count
 * followed, for each element, by name, id, path and file type as DataOutput UTF strings and the
 * local flag as one byte. byteToPlaylist reads the same order back into PlaylistMediaSource
 * objects that have no parent.
 */
package com.ibm.esupport.media.playlist;

import com.ibm.esupport.internal.media.ui.MediaUILogger;
import com.ibm.esupport.media.source.IMediaSourceElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlaylistToByteConverter
{
	private static Logger logger = MediaUILogger.logger;
    private static String className = PlaylistToByteConverter.class.getName();
	
	@SuppressWarnings("unchecked")
	public static byte[] playlistToByte(List elementList)
    {
        String methodName = "playlistToByte";
        IMediaSourceElement e;
    	logger.entering(className, methodName);
        try 
        {
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bais);
            
            // A null or empty list writes only a count of zero, which reads back as an empty list.
            if (elementList!=null && elementList.size() > 0)
            {
                Iterator it = elementList.iterator();
            
                out.writeInt(elementList.size()); // the number of items in the list...
                while (it.hasNext())
                {
                    e = (IMediaSourceElement) it.next();
                    // writeUTF prefixes each string with a two-byte length, so a string over 65535
                    // encoded bytes throws UTFDataFormatException and the method returns null.
                    out.writeUTF(e.getName());
                    out.writeUTF(e.getId());
                    out.writeUTF(e.getPath());
                    out.writeUTF(e.getFileType()); // the fileType of the entry
                    out.writeBoolean(e.isLocal()); // indicate whether local or remote
                }
            }
            else
            {
                out.writeInt(0);
            }
            // Closing first flushes all data into the buffer before the bytes are taken.
            out.close();
            byte[] b = bais.toByteArray();
            bais.close();
            
            return b;
        } 
        catch (IOException e1) 
        {
            if (logger.isLoggable(Level.WARNING))
                logger.logp(Level.WARNING,className,methodName,"Unable to generate byte array for playlist.", e1);
            return null;
        }
    }
	
	@SuppressWarnings("unchecked")
	public static List byteToPlaylist(byte[] input)
    {
        String methodName = "byteToPlaylist";
        logger.entering(className, methodName);
        List elementList = new ArrayList(); // Default value
        String name;
        String id;
        String path;
        boolean isLocal;
        String fileType;
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(input);
            DataInputStream in = new DataInputStream(bais);
            
            // A zero or negative count skips the loop and yields an empty list.
            int size = in.readInt();
            for (int i=0; i < size; i++)
            {
                name = in.readUTF();
                id = in.readUTF();
                path = in.readUTF();
                fileType = in.readUTF();
                isLocal = in.readBoolean();
                // Fields are read in stream order, path before file type, but the constructor
                // takes file type before path.
                elementList.add(new PlaylistMediaSource(null, name, id, fileType, path, isLocal));
            }
            in.close();
            bais.close();
            return elementList;
        }
        catch (IOException e1)
        {
            // Truncated or malformed data, such as an EOFException partway through an element,
            // logs a warning and returns an empty list, discarding any elements already read.
            if (logger.isLoggable(Level.WARNING))
                logger.logp(Level.WARNING, className, methodName,
                "Unable to create playlist from byte array.", e1);
            return new ArrayList();
        }
        catch (Exception e1)
        {
            // Other failures, such as a null input array, return an empty list without logging.
            return new ArrayList();
        }
    }
}
