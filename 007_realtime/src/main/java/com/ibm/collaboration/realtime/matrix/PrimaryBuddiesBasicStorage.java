/*
 * Saves the primary buddies list as an XML file in the plugin's state folder and keeps a static,
 * synchronized cache of SWT images keyed by person id. savePrimBudsList builds the whole document
 * in memory and writes the file only after serialization succeeds, so a failed build leaves the
 * previous file in place. List items can be MatrixListItem wrappers or PrimaryBuddy objects, and
 * each buddy supplies its own XML element. The static helpers resolve picture file paths, either
 * from the state folder or from a person's directory info.
 */
package com.ibm.collaboration.realtime.matrix;

import com.ibm.collaboration.realtime.matrixlist.MatrixListItem;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.primarybuddies.ExtPrimaryBuddiesPlugin;
import com.ibm.collaboration.realtime.primarybuddies.PrimaryBuddy;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrimaryBuddiesBasicStorage
{

	public static final String PRIMBUDS_TAG="primarybuddies"; //$NON-NLS-1$
	public static final String PRIMBUDS_FILE="primbuds.xml"; //$NON-NLS-1$

	/**
	 * Eagerly created singleton returned by getDefault; the constructor is private.
	 */
	private static PrimaryBuddiesBasicStorage itsPBS=new PrimaryBuddiesBasicStorage();
	private static final Logger logger = Logger.getLogger(PrimaryBuddiesBasicStorage.class.getName());

	/**
	 * Cached SWT Images hold native resources, so updateImageChache disposes an image before
	 * replacing it.
	 */
	private static final HashMap<String,Image> primaryBuddiesImageCache = new HashMap<String, Image>();

	private PrimaryBuddiesBasicStorage()
	{
	}

	public static PrimaryBuddiesBasicStorage getDefault()
	{
		return itsPBS;
	}

	static public File getStorageFolder()
	{
		return ExtPrimaryBuddiesPlugin.getDefault().getStateLocation().toFile();
	}

	/**
	 * Builds the path only from the state folder and PeopleUtil's file name, without using the
	 * person's directory info.
	 */
	public static String getLocalPictureFileNoComm(Person person)
	{
		String imageName = PeopleUtil.getPersonFileName(person);
		return getStorageFolder() + File.separator + imageName;
	}

	public static File getLocalPictureFile(Person person)
	{
		// Needs non-null directory info that holds an ImagePath entry.
		String imagePath = (String) (person.getDirectoryInfo().get("ImagePath")); //$NON-NLS-1$
		return new File(imagePath);
	}

	/**
	 * Any existing file is deleted first when the list is null or empty, so it leaves no file at all.
	 */
	public void savePrimBudsList(ArrayList<?> list)
	{

		try
		{
			// Remove Cached file if it exists
			File listFile = new File(getStorageFolder(), PRIMBUDS_FILE);
			if (listFile.exists() && ((list == null) || (list.size() <= 0)))
			{
				listFile.delete();
			}

			if ((list == null) || (list.size() <= 0))
			{
				return;
			}

			try
			{
				// Serializes into memory first, so an exception before the file write keeps the
				// old file on disk.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				OutputStream fos = null;
				try
				{
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder docBuilder;

					docBuilder = docBuilderFactory.newDocumentBuilder();
					fos = new BufferedOutputStream(baos);
					Transformer transformer = TransformerFactory.newInstance().newTransformer();

					transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
					transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
					// Sets the indent width for Apache-based transformers; transformers that do
					// not know the property may ignore it.
					transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$

					Document doc = docBuilder.newDocument();


					Element rootElement = doc.createElement(PRIMBUDS_TAG);
					doc.appendChild(rootElement);

					for (int i = 0; i < list.size(); i++)
					{

						PrimaryBuddy pB = null;

						// Items of any other type, and wrappers whose data is null, add no
						// element.
						if (list.get(i) instanceof MatrixListItem)
						{

							pB = ((PrimaryBuddy) ((MatrixListItem) (list.get(i))).getData());

						}
						else if (list.get(i) instanceof PrimaryBuddy)
						{

							pB = (PrimaryBuddy) list.get(i);

						}
						if (pB != null)
							rootElement.appendChild(pB.createElement(doc));

					}

					// Output the XML
					DOMSource source = new DOMSource(doc);
					StreamResult result = new StreamResult(fos);
					transformer.transform(source, result);

					fos.flush();
					fos.close();
					// Clearing the reference stops the finally block from flushing and closing the
					// stream a second time.
					fos = null;

				}
				catch (Exception ex1)
				{
					if (logger.isLoggable(Level.WARNING))
					{
						logger.log(Level.WARNING, ex1.getMessage(), ex1);
					}
					// Returning here skips the file write, so the existing file is left unchanged.
					return;
				}
				finally
				{
					if (fos != null)
					{
						try
						{
							fos.flush();
							fos.close();
						}
						catch (IOException e)
						{
						}
					}
				}

				// Replaces the whole file with the buffered bytes.
				FileOutputStream fos1 = new FileOutputStream(listFile.getPath());
				try
				{
					fos1.write(baos.toByteArray());
				}
				finally
				{
					fos1.close();
				}

			}
			catch (Exception e)
			{

				if (logger.isLoggable(Level.WARNING))
				{
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns null when no image has been cached for the id.
	 */
	public static synchronized Image getImageByPersonId(String personId){

		return primaryBuddiesImageCache.get(personId);

	}
	/**
	 * Disposes the image already cached for the person's id before storing the new one, so callers
	 * must stop using the old image.
	 */
	public static synchronized void updateImageChache(Person person,Image image)
	{
		// Dispose the old image if exists
		Image oldImg = primaryBuddiesImageCache.get(person.getId());
		if (oldImg != null) {
			oldImg.dispose();
		}

		primaryBuddiesImageCache.put(person.getId(), image);

	}
}
