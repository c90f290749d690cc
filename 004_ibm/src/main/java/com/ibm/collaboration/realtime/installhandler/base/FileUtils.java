package com.ibm.collaboration.realtime.installhandler.base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.InputSource;

/**
 * This class holds several I/O utility functions.
 *
 */
public class FileUtils
{
   /** The local URL prefix (filesystem). */
   public static final String LOCALURLPREFIX = "file://";

   /**
    * Copies the contents of the source file to the dest file.
    * Convience method for copy(File source, File dest).
    *
    * @param source    The source path.
    * @param dest      The destination path.
    * @return Returns a boolean indicating whether the copy was
    * successful (false if something is wrong).
    * @throws IOException If there is an error reading the source
    * or writing to the destination.
    *
    * @see {@link File#length()}
    * @see {@link FileInputStream}
    * @see {@link FileOutputStream}
    */
   public static boolean copy(String source, String dest) throws IOException
   {
      return copy(new File(source), new File(dest));
   }

   /**
    * Copies the contents of the source file to the destination. It
    * uses buffered streams, for speed. If the source does not exist
    * or is empty then no copying will take place.
    *
    * @param source The source file.
    * @param dest   The destination file.
    * @return       Returns a boolean indicating whether the copy was
    * successful (false if something is wrong).
    * @throws IOException If there is an error reading the source
    * or writing to the destination.
    *
    * @see {@link File#length()}
    * @see {@link FileInputStream}
    * @see {@link FileOutputStream}
    */
   public static boolean copy(File source, File dest) throws IOException
   {
      boolean isSuccessful = false;

      if ((source != null) && (dest != null))
      {
         // A missing or zero-length source copies nothing and returns false. The destination is
         // then never opened, so it is neither created nor truncated.
         if (source.exists() && source.length() != 0)
         {
            // Create the file streams
            FileInputStream sourceFileStream = new FileInputStream(source);
            FileOutputStream destFileStream;
            try
            {
               destFileStream = new FileOutputStream(dest);
            }
            catch (IOException e)
            {
               sourceFileStream.close();
               throw e;
            }

            // Create the buffered streams
            BufferedInputStream bufferedIn =
               new BufferedInputStream(sourceFileStream);
            BufferedOutputStream bufferedOut =
               new BufferedOutputStream(destFileStream);

            try
            {
               // copy(BufferedInputStream, BufferedOutputStream) does not flush; the close in
               // finally is what writes the last buffered bytes.
               copy(bufferedIn, bufferedOut);
               isSuccessful = true;
            }
            finally
            {
               // Close them out
               bufferedIn.close();
               bufferedOut.close();
            }
         }
      }

      return isSuccessful;
   }

   /**
    * Copies the contents of the source URL protocol to a dest file.
    *
    * @param source The source file.
    * @param dest   The destination file.
    * @return       Returns a boolean indicating whether the copy was
    * successful (false if something is wrong).
    * @throws IOException If there is an error reading the source
    * or writing to the destination.
    *
    * @see {@link URL#openStream()}
    * @see {@link FileOutputStream}
    */
   public static boolean copy(URL source, File dest) throws IOException
   {
      boolean isSuccessful = false;

      if ((source != null) && (dest != null))
      {
         // Create the streams
         BufferedInputStream bufferedIn =
            new BufferedInputStream(source.openStream());
         BufferedOutputStream bufferedOut;
         try
         {
            bufferedOut = new BufferedOutputStream(new FileOutputStream(dest));
         }
         catch (IOException e)
         {
            bufferedIn.close();
            throw e;
         }

         try
         {
            copy(bufferedIn, bufferedOut);
            isSuccessful = true;
         }
         finally
         {
            // Close them out
            bufferedIn.close();
            bufferedOut.close();
         }
      }

      return isSuccessful;
   }

   /**
    * Writes the data.
    *
    * @param input  The input stream.
    * @param output The output stream.
    * @throws IOException If there is an error reading from the input
    * stream, or writing to the output stream.
    */
   public static void copy(BufferedInputStream input, BufferedOutputStream output)
         throws IOException
   {
      // Copies in 4096-byte chunks until end of stream. The caller owns both streams and must
      // flush or close the output.
      byte data[] = new byte[4096];

      int read = 0;
      while ((read = input.read(data)) != -1)
      {
         output.write(data, 0, read);
      }
      return;
   }

   /**
    * Backup the given file.
    *
    * @param file the file to back up
    * @throws IOException upon an I/O error
    */
   public static void backUpFile(File file) throws IOException
   {
      if (file == null)
         return;

      // The backup is named by appending .bak to the full path, and any earlier backup is
      // overwritten. Because copy skips empty sources, an empty file gets no backup.
      copy(file, new File(file.getAbsolutePath() + ".bak"));
   }

   /**
    * Checks if a file is an image based on filename extension.
    *
    * @param filename The filename.
    * @return         Returns a boolean whether the file is an image or not.
    * @note                   For the moment we only support:
    * <code>.bmp, .jpg, .jpeg, .gif, .png</code> file extension.
    */
   public static boolean isImageFile(String filename)
   {
      boolean isImage = false;

      // Extension checks ignore case, so PHOTO.JPG counts as an image.
      filename = filename.toLowerCase();

      if (filename.endsWith(".bmp")
            || filename.endsWith(".jpg")
            || filename.endsWith(".jpeg")
            || filename.endsWith(".gif")
            || filename.endsWith(".png"))
      {
         isImage = true;
      }

      return isImage;
   }

   /**
    * Gets the local URL of a filepath.
    *
    * @param filepath The filepath.
    * @return         Returns the local URL string representation.
    *
    * @see {@link File}
    * @see {@link StringTokenizer}
    * @see {@link URLEncoder#encode(String, String)}
    */
   public static String getLocalUrl(String filepath)
   {
      try
      {
         StringBuffer goodLink = new StringBuffer();

         StringTokenizer fp = new StringTokenizer(filepath, "/\\");

         // Don't forget about the root
         String root = fp.nextToken();

         // Handle case where filepath starts with a separator (UNIX)
         if (filepath.charAt(0) == '/')
            root = "/" + root;

         goodLink.append(FileUtils.LOCALURLPREFIX);
         goodLink.append(root);
         goodLink.append("/");

         String currentToken = null;

         // Everything else
         while (fp.hasMoreTokens())
         {
            currentToken = fp.nextToken();

            // Encode tokens that contain a '%' character
            if (currentToken.indexOf("%") > -1)
            {
               // UTF-8 is the encoding we'll use
               goodLink.append(
                     URLEncoder.encode(currentToken, "UTF-8")
                     .replace('+', ' '));
            }
            else
            {
               goodLink.append(currentToken);
            }

            if (fp.hasMoreTokens())
            {
               goodLink.append("/");
            }
         }
         return goodLink.toString();
      }

      catch (Exception e)
      {
         // Any failure, such as an empty path with no token, returns the input unchanged.
         return filepath;
      }
   }

   /**
    * Gets the local File of a URL path.
    *
    * @param url The URL string representation.
    * @return   The local filepath representation.
    *
    * @see {@link StringTokenizer}
    * @see {@link StringBuffer}
    * @see {@link File}
    */
   public static String getLocalFile(String url)
   {
      try
      {
         StringBuffer localFile = new StringBuffer();

         // First strip out prefix.
         String localPath = url.substring(FileUtils.LOCALURLPREFIX.length());

         StringTokenizer st = new StringTokenizer(localPath, "/");

         // Don't forget about the root
         String root = st.nextToken();

         // Handle case where filepath starts with a separator (UNIX)
         if (localPath.charAt(0) == '/')
            root = File.separator + root;

         localFile.append(root);
         localFile.append(File.separator);

         String currentToken = null;

         // Everything else
         while (st.hasMoreTokens())
         {
            currentToken = st.nextToken();

            // Decode tokens that contain a '%' character
            if (currentToken.indexOf("%") > -1)
            {
               // UTF-8 is the encoding we'll use
               localFile.append(
                     URLDecoder.decode(currentToken, "UTF-8"));
            }
            else
            {
               localFile.append(currentToken);
            }

            if (st.hasMoreTokens())
            {
               localFile.append(File.separator);
            }
         }

         return localFile.toString();
      }

      catch (Exception e)
      {
         return url;
      }
   }

   /**
    * Wipe clean a non-empty directory. This will remove all files and
    * directories in it, and then the directory itself.
    *
    * @param path The path to the directory to remove.
    */
public static void cleanFolder(String path)
{
    cleanFolder(new File(path));
}


   /** 
    * Unzip the contents of the specified zip file.
    * @param filePath the path to a zip file to unzip
    * @param destPath the path to which to save the zip file's contents
    */
public static void unzip(String filePath, String destPath)
{
    try
    {
       ZipFile zf = new ZipFile(filePath);
       try
       {
       // The extraction root is used only for the containment check below.
       File destDir = new File(destPath + File.separator);
       Enumeration entries = zf.entries();
       ZipEntry entry;
       while (entries.hasMoreElements())
       {
          entry = (ZipEntry)entries.nextElement();
          File destFile = new File(destPath + File.separator + entry.getName());
          // Entries that resolve outside destPath, for example through "..", are skipped silently
          // rather than failing the whole unzip.
          if (!isWithinFolder(destDir, destFile))
          {
             continue;
          }
          if (entry.isDirectory())
          {  
             // mkdir creates a single level, so a file entry relies on an earlier directory entry
             // for its parent. Otherwise FileOutputStream throws, and the outer catch ends the
             // whole extraction.
             destFile.mkdir();
             continue;
          }
                  
          BufferedInputStream is = new BufferedInputStream(zf.getInputStream(entry));
          BufferedOutputStream os;
          try
          {
             os = new BufferedOutputStream( new FileOutputStream(destFile));
          }
          catch (IOException e)
          {
             is.close();
             throw e;
          }
          try 
          { 
             FileUtils.copy(is,os);
             os.flush();
          } 
          catch(IOException e) 
          {
             // a failed copy removes the partial file and ends the extraction
             try
             {
                is.close();
                os.close();
             }
             finally
             {
                destFile.delete();
             }
             throw e;
          }
          is.close();
          os.close();
       }
       }
       finally
       {
          zf.close();
       }
    }
    catch (IOException ex)
    {
       System.err.println("Unhandled exception:");
       ex.printStackTrace();
    }
}

   /**
    * Canonical paths resolve ".." and links before the prefix test.
    */
   private static boolean isWithinFolder(File folder, File file) throws IOException
   {
      String folderPath = folder.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      if (filePath.equals(folderPath))
         return true;
      // The trailing separator keeps /dest from matching a sibling such as /destination.
      if (!folderPath.endsWith(File.separator))
         folderPath = folderPath + File.separator;
      return filePath.startsWith(folderPath);
   }

   /**
    * Wipe clean a non-empty directory. This will remove all files and
    * directories in it, and then the directory itself.
    *
    * @param folder The directory to remove.
    */
   public static void cleanFolder(File folder)
   {
       if (!folder.exists() || !folder.isDirectory())
       {
           return;
       }

       File[] files = folder.listFiles();
       if (files == null || files.length == 0)
       {
           return;
       }
       for (int i = 0; i < files.length; i++)
       {
           File file = files[i];

           if (file.isDirectory())
           {
               if (!file.getName().equals("..")
                       && !file.getName().equals("."))
               {
                   cleanFolder(file);
                   file.delete();
               }
           }
           else
           {
               file.delete();
           }
       }

       // After its contents are deleted, the folder itself is removed too, so callers cannot use
       // this to merely empty a folder.
       folder.delete();
   }

   /**
     * Creates a parseable InputSource from an InputStream
     * @param input the input stream object
     * @param useUtf8 indicates whether to use UTF-8 encoding for creating
     * the InputReader for the stream
     * @return the input source generated
     */
   public static InputSource getInputSource(InputStream input, boolean useUtf8)
   {
      InputSource retVal = null;
      if (useUtf8)
      {
         try
         {
            // "UTF8" is the Java alias for UTF-8. If it is unavailable, the raw stream is handed
            // to the parser, which detects the encoding itself.
            InputStreamReader is = new InputStreamReader(input, "UTF8");
            retVal = new InputSource(is);
         }
         catch (UnsupportedEncodingException e)
         {
            e.printStackTrace();
            retVal = new InputSource(input);
         }
      }
      else
         retVal = new InputSource(input);

      return retVal;
   }

   /**
    * Creates folder name based on the application/bundle name.
    * We replace special characters only.
    * @param original the original name for the folder 
    * @return the new name of the folder
    */
   public static String createFolderName(String original)
   {
      // Each special character maps to its own letter, but names can collide. For example, "a&b"
      // and "aAb" both give "aAb".
      String retVal = original.replace('&', 'A');
      retVal = retVal.replace('<', 'B');
      retVal = retVal.replace('>', 'C');
      retVal = retVal.replace('/', 'D');
      retVal = retVal.replace('\\', 'E');
      retVal = retVal.replace(':', 'F');
      retVal = retVal.replace('*', 'G');
      retVal = retVal.replace('=', 'H');
      retVal = retVal.replace('?', 'I');
      return retVal;
   }
   
   /**
    * Copy files from source to target
    * @param source
    * @param target
    * @return The number of files being copied.
    * @throws IOException
    */
   public static int copyFiles(File source, File target) throws IOException
   {
      return copyFiles(source, target, false, 0, null);
   }
   
   /**
    * Copy files from source to target
    * @param source
    * @param target
    * @param overwrite If true, overwrite the existing files, otherwise
    *                  just overwrite when the source has newer version
    * @param filter    Filter out the files to be copied
    * @return The number of files being copied.
    * @throws IOException
    */
   public static int copyFiles(File source, File target, boolean overwrite, FileFilter filter) throws IOException
   {
      return copyFiles(source, target, overwrite, 0, filter);
   }
   
   /**
    * Copy files from source to target
    * @param source
    * @param target
    * @param overwrite If true, overwrite the existing files, otherwise
    *                  just overwrite when the source has newer version
    * @param copied    The number of files being copied, it should be 0 for top 
    *                  level call
    * @param filter    Filter out the files to be copied
    * @return The number of files being copied.
    * @throws IOException
    */
   private static int copyFiles(File source, File target, boolean overwrite, int copied, FileFilter filter) throws IOException
   {
      // The copied count is threaded through the recursion and returned; top-level calls start it
      // at 0.
      if (!target.exists())
      {
         target.mkdir();
      }
      
      File[] files = source.listFiles();
      for (File f : files)
      {
         String name = f.getName();
         File child = new File(target + File.separator +  name);
         
         if (f.isDirectory())
         {
            if (filter != null)
            {
               // A directory the filter rejects is neither created nor descended into. It then
               // fails !child.isDirectory() below, and the filter rejects it again there.
               if (filter.accept(f))
               {
                  child.mkdir();
                  copied = copyFiles(f, child, overwrite, copied, filter);
               }
            }
            else
            {
               child.mkdir();
               copied = copyFiles(f, child, overwrite, copied, filter);
            }
         }
         
         if (!child.isDirectory())
         {
            // Without overwrite, an existing target is replaced only when the source's
            // modification time is strictly newer.
            if ( overwrite || (!child.exists() ||
                               f.lastModified() > child.lastModified()) )
            {
               if (filter != null)
               {
                  if (filter.accept(f))
                  {
                     if (copy(f, child))
                        ++ copied;
                  }
               }
               else
               {
                  if (copy(f, child))
                     ++ copied;
               }
            }
         }
      }
      
      return copied;
   }
   
   public static void copyFile(InputStream in, OutputStream out) throws IOException
    {
        int len = -1;
        byte[] buffer = new byte[1024];

        // Unlike copy(BufferedInputStream, BufferedOutputStream), this closes both streams when
        // done, so callers must not reuse them.
        while ((len = in.read(buffer)) >= 0)
        {
            out.write(buffer, 0, len);
        }

        in.close();
        out.close();
    }
}
