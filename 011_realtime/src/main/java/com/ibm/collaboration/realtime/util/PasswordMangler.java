package com.ibm.collaboration.realtime.util;

/**
 * This class provides simple String mangling for simple data hiding.
 * Note that one should not use this to store actual passwords, but 
 * instead is useful for data files containing login IDs and encrypted
 * passwords, for instance
 */
public class PasswordMangler 
{
    //Rotates each character of the string by half the length of the
    //64-character Base64 alphabet; characters outside it are kept as they are.
    public static String ROT64(String original)
    {
        final String ROTINFO = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    
        //If null or zero length (which are most likely passwords not set) then just return original
        if ((original == null) || (original.length() < 1))
            return original;
        // Half of 64 is 32, so applying ROT64 twice gives back the input. For example 'A' (0)
        // becomes 'g' (32), and 'g' becomes 'A' because 64 % 64 = 0.
        int rotamount = ROTINFO.length() / 2;
        int rotamount2 = ROTINFO.length();
        StringBuffer output = new StringBuffer();
        int i;
        char thischar;
        int pos;
        int newpos;
        String outStr = output.toString();
        for (i = 0; i < original.length(); i++)
        {
            thischar = original.charAt(i);
            pos = ROTINFO.indexOf(thischar);
            // Characters outside the alphabet, such as '=' padding, pass through unchanged.
            if (pos == -1)
                newpos = pos;
            else
                newpos = (pos + rotamount) % rotamount2;
            char newChar = (newpos == -1) ? thischar : ROTINFO.charAt(newpos);
            output.append(newChar);
            outStr = output.toString();
        }
        return output.toString();
    }
    
    //Performs a simple obfuscation on a String.
    //Pass this function a string to mangle it.
    //The return value of this function can be restored with deMangle().
    public static String mangle(String input)
    {
        // getBytes() here and new String() in deMangle use the default charset, so non-ASCII input
        // only round-trips when both run with the same one.
        return ROT64(Base64.encode(ROT64(input).getBytes()));
    }
    
    //Restores a String mangled with mangle()
    //Pass this function the result of a call to mangle() to restore it
    public static String deMangle(String input)
    {
        // Undoes mangle() in reverse order: the outer ROT64, then the decode, then the inner
        // ROT64.
        return ROT64(new String(Base64.decode(ROT64(input))));
    }
    
}
