package com.ibm.collaboration.realtime.people;

import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Class used for drag and drop operations on a Group or 
 * Person or collection of Persons or Groups.
 * 
 */
public class PersonGroupTransfer extends ByteArrayTransfer {

	/**
	 * These names are registered as native clipboard types and written as the line prefixes in the
	 * payload, so changing them changes the data format.
	 */
	private static final String PERSON_TYPE_NAME = "Person";  //$NON-NLS-1$
	private static final String GROUP_TYPE_NAME  = "Group";   //$NON-NLS-1$

	public static PersonGroupTransfer getInstance() {
		if (_instance == null) {
			_instance = new PersonGroupTransfer();
		}
		return _instance;
	}
	
	/**
	 * Type ids are registered once, when the class loads; getTypeIds returns them in the same
	 * order as getTypeNames.
	 */
	private static final int PERSON_TYPE_ID    = registerType(PERSON_TYPE_NAME);
	private static final int GROUP_TYPE_ID     = registerType(GROUP_TYPE_NAME);
	
	private static PersonGroupTransfer _instance = new PersonGroupTransfer();

	private static final Logger logger = 
	        Logger.getLogger(PersonGroupTransfer.class.getPackage().getName());

	
	/**
	 * Instances are not outwardly constructible.
	 */
	private PersonGroupTransfer() {}


	/**
	 * Encodes each Person or Group as a UTF-8 line "<type>: <id>\n". For example, a Person with id
	 * "abc" becomes "Person: abc\n". Non-array input is ignored, and elements that are neither
	 * Person nor Group are skipped.
	 */
	public void javaToNative (Object object, TransferData transferData) {
		if (!(object instanceof Object[])) return;
		if (isSupportedType(transferData)) {
			Object[] objects = (Object[])object;
			try {
				// write data to a byte array and then ask super to convert to pMedium
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream writeOut = new DataOutputStream(out);
				int size = objects.length;
				for (int i = 0; i < size; i++) {
					if(objects[i] instanceof Person) {
						writeOut.write(PERSON_TYPE_NAME.getBytes("UTF-8"));  //$NON-NLS-1$
						writeOut.write(": ".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
						writeOut.write((((Person)objects[i]).getId()).getBytes("UTF-8")); //$NON-NLS-1$
						writeOut.write("\n".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else if(objects[i] instanceof Group) {
						writeOut.write(GROUP_TYPE_NAME.getBytes("UTF-8")); //$NON-NLS-1$
						writeOut.write(": ".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
						writeOut.write((((Group)objects[i]).getId()).getBytes("UTF-8")); //$NON-NLS-1$
						writeOut.write("\n".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				byte[] buffer = out.toByteArray();
				writeOut.close();

				// The superclass places the finished byte array into the native transfer.
				super.javaToNative(buffer, transferData);
				return;
			}
			catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns the resolved Person and Group objects in payload order, or null if the type is
	 * unsupported or there is no data.
	 */
	public Object nativeToJava (TransferData transferData) {
		if (isSupportedType(transferData)){
			byte[] buffer = (byte[])super.nativeToJava(transferData);
			if (buffer == null) return null;

			Object[] objects = new Object[0];
			try {
				// read data from a byte array and convert to Person and Group objects
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				DataInputStream readIn = new DataInputStream(in);

				String personToken = "Person: "; //$NON-NLS-1$
				String groupToken = "Group: "; //$NON-NLS-1$
				
				// An empty payload produces an empty array. Otherwise everything
				// still available is read in one pass.
				while (readIn.available() > 0) {
					// Person: <id>
					// Group: <id>
					byte[] array = new byte[readIn.available()];
					readIn.read(array);
					StringTokenizer stk = new StringTokenizer(new String(array, "UTF-8"), "\n"); //$NON-NLS-1$ //$NON-NLS-2$

					while (stk.hasMoreTokens()) {
						Object o = null;
						String line = stk.nextToken().trim();
						if(line.length() != 0) {
							// The token may appear anywhere in the line, and the trimmed text
							// after it is the id. The Person token is tested before the Group
							// token.
							int index = line.indexOf(personToken);
							if(index > -1) {
								o = PeopleUtil.getPersonById(line.substring(index+personToken.length()).trim());
								
							} else {
								index = line.indexOf(groupToken);
								if(index > -1) {
									String groupId = line.substring(index+groupToken.length()).trim();
									o = getGroupService().getGroupById(groupId);
								}
							}
							// Ids that do not resolve are dropped, so the result can be shorter
							// than the number of lines.
							if(o != null) {
								// expand the array
								Object[] newObjs = new Object[objects.length + 1];
								System.arraycopy(objects, 0, newObjs, 0, objects.length);
								newObjs[objects.length] = o;
								objects = newObjs;
							}
						}
					}
				}
				readIn.close();
				return objects;
			}
			catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	public boolean isSupportedType (TransferData transferData) {
		// Only the first registered id, the Person type, is accepted here.
		if (transferData.type == getTypeIds()[0]) { // PERSON_TYPE_ID
			return true;
		}
		return false;
	}

	/**
	 * Return the native type names that this transfer class supports.
	 * 
	 * @return String[] not null
	 */
	public String[] getTypeNames(){
		// Keep the order in step with getTypeIds, because isSupportedType relies on index 0.
		return new String[]{PERSON_TYPE_NAME, GROUP_TYPE_NAME};
	}

	/**
	 * Return the native type ids that this transfer class supports.
	 * 
	 * @return int[] not null
	 */
	public int[] getTypeIds() {
		return new int[]{PERSON_TYPE_ID, GROUP_TYPE_ID};
	}
	
	/**
	 * Returns null when the hub throws; the failure is logged at INFO.
	 */
	private static IGroupService getGroupService() {
		IGroupService service = null;
		try {
			service = (IGroupService)ServiceHub.getService(IGroupService.SVC_TYPE);
		} catch (ServiceException e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.info_GroupUtil_0 + IGroupService.SVC_TYPE, e);
			}
		}
		return service;
	}
}
