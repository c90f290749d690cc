package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Transfer agent for groups of persons.
 * 
 * 
 */
public class GroupTransfer extends ByteArrayTransfer
{
    /**
     * My data type. 
     */
    private static final String MYTYPENAME = "Person"; //$NON-NLS-1$

    /**
     * Static fields are initialized in textual order, so MYTYPEID is registered before _instance
     * is built.
     */
    public static GroupTransfer getInstance()
    {
        if (_instance == null) _instance = new GroupTransfer();
        return _instance;
    }

    /**
     * The integer assigned to my type as a transfer ID.
     */
    private static final int MYTYPEID = registerType(MYTYPENAME);

    /**
     * Singleton instance.
     */
    private static GroupTransfer _instance = new GroupTransfer();

    /**
     * Constructor. prevent instantiation
     */
    private GroupTransfer()
    {
    }

    /**
     * Converts from a Java object to a native platform representation.
     * 
     * @param object -
     *            the java person array to be translated
     * @param transferData
     *            transfer data - needed for callback to super.javaToNative
     */
    public void javaToNative(Object object, TransferData transferData)
    {
        // Anything other than a Person array is dropped and nothing is transferred.
        if (!(object instanceof Person[]))
        {
            return;
        }

        if (isSupportedType(transferData))
        {
            Person[] persons = (Person[]) object;

            byte[] buffer = null;

            try
            {
                // get all Persons objects into a byte buffer
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);
                // Each person is written as one line "Person: <id>\n", for example ids "a" and "b"
                // give "Person: a\nPerson: b\n". Bytes use the platform default charset, which
                // nativeToJava also uses to decode.
                for(Person p : persons) 
                {
                    byte[] bs = p.getId().getBytes();
                    dos.write("Person: ".getBytes()); //$NON-NLS-1$
                    dos.write(bs);
                    dos.write("\n".getBytes()); //$NON-NLS-1$
                }
                buffer = bos.toByteArray();
                dos.close();
                super.javaToNative(buffer, transferData);
            }
            catch (IOException e)
            {
                // nothing is transferred
            }
        }
    }

    /**
     * Converts from a native representation of the object to a Java object.
     * 
     * @param buffer
     *            transfer data - needed for callback to super.nativeToJava
     * @return the java person array
     */
    public Object nativeToJava(TransferData buffer)
    {
        if (isSupportedType(buffer))
        {
            byte[] stringBuf = (byte[]) super.nativeToJava(buffer);
            if (stringBuf == null) return null;

            Person[] result = new Person[]{};
            try
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(stringBuf);
                DataInputStream dis = new DataInputStream(bis);

                // Any non-empty payload is parsed. One entry is 9 bytes plus the id.
                while (dis.available() > 0)
                {
                    // All remaining bytes are read in one chunk, so the loop runs once and then
                    // available() is 0.
                    byte[] chunk = new byte[dis.available()];
                    dis.read(chunk);
                    StringTokenizer tok = new StringTokenizer(new String(chunk), "\n"); //$NON-NLS-1$
                    while (tok.hasMoreTokens())
                    {
                        // tok.nextToken() returns the Person
                        PersonInternal pp = null;
                        String token = tok.nextToken().trim();
                        if (token.length() == 0) continue;
                        String leadIn = "Person: "; //$NON-NLS-1$
                        // The lead-in may appear anywhere in the line, and the trimmed text after
                        // it is the id. Lines without it, and ids getPersonById cannot resolve,
                        // are skipped.
                        int start = token.indexOf(leadIn);
                        if (start > -1){
                            pp = PeopleUtil.getPersonById(token.substring(start+leadIn.length()).trim());
                        }
                        if (pp != null) {
                            // The array grows by one element per resolved person, keeping the drop
                            // order.
                            Person[] p = new Person[result.length + 1];
                            System.arraycopy(result, 0, p, 0, result.length);
                            p[result.length] = pp;
                            result = p;
                        }
                    }
                }

                dis.close();
                return result;
            }
            catch (IOException ex)
            {
                // A read error and an unsupported type both return null, while a readable payload
                // with no known persons returns an empty array.
                return null;
            }
        }
        return null;
    }

    /**
     * Tests the native platform data to see if it can be converted. This method compares the <code>TransferData</code>'s type with the first type id
     * returned by {@link #getTypeIds() getTypeIds}. If the types do not match then <code>false</code> is returned.
     * 
     * @param transferData -
     *            the platform data for the current drag operation
     * @return <code>true</code> if the data is in a usable format <code>false</code> otherwise
     * 
     *         see Transfer#isSupportedType(TransferData)
     */
    public boolean isSupportedType(TransferData transferData)
    {
        // Only the first id from getTypeIds is compared, which is the single registered MYTYPEID.
        if (transferData.type == this.getTypeIds()[0])
        {
            return true;
        }

        return false;
    }

    /**
     * Returns an array of Strings that represent the type name(s) that this transfer converts.
     * 
     * @return an array of Strings that represent the type names that this transfer converts.
     */
    protected String[] getTypeNames()
    {
        return new String[]{MYTYPENAME};
    }

    /**
     * Returns an array of integers comprising of the type ids used to identify this transfer. The type id is the type id registered with the OS or an encoded
     * <code>Transfer.registerType(String)</code> returned by {@link org.eclipse.swt.dnd.Transfer#registerType(String) Transfer.registerType(String)}.
     * 
     * @return an array of integers that represent the type ids that this transfer can handle
     */
    protected int[] getTypeIds()
    {
        return new int[]{MYTYPEID};
    }
}
