package com.ibm.collaboration.realtime.location.nls;

import com.ibm.collaboration.realtime.location.soap.objects.EditPostalLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.FindLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.GetLocationRequest;
import com.ibm.collaboration.realtime.location.soap.objects.PlacesIveBeenRequest;
import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationRequest;
import com.ibm.collaboration.realtime.locationawareness.NetLocation;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Validators class contains a variety of static methods to validate
 * object values.
 *
 * @see NetLocation
 */
public class Validators {

    private static Logger logger = Logger.getLogger(Validators.class.getName());

    /**
     * Modify the fields within the EditPostalLocationRequest such that they are
     * within constraints.  Throw an exception if they are not.
     *
     * @param req - the EditPostalLocationRequest to be validated.
     *
     * @return always true.
     *
     * @throws NLSInvalidArgumentException if the EditPostalLocationRequest is not
     * valid and cannot be made valid.
     */
    public static boolean validateEditPostalLocationRequest(EditPostalLocationRequest req)
            throws NLSInvalidArgumentException {
        // Each field is replaced with its normalized value. The first field that fails decides
        // which exception is thrown.
        req.setDatabaseRowID(validateDatabaseRowID(req.getDatabaseRowID()));
        req.setUserID(validateUserID(req.getUserID()));
        // Both the existing and the revised postal code are required and must be non-blank.
        req.setExistingPostalCode(validatePostalCode(req.getExistingPostalCode()));
        req.setRevisedPostalCode(validatePostalCode(req.getRevisedPostalCode()));
        req.setCountryCode(validateCountryCode(req.getCountryCode()));
        req.setLocation(validateLocation(req.getLocation()));
        return true;
    }

    /**
     * Modify the fields within the GetLocationRequest such that they are within
     * constraints. Throw an exception if they are not.
     *
     * @param req - the GetLocationRequest to be validated.
     *
     * @return always true.
     *
     * @throws NLSInvalidArgumentException if the req is not valid.
     */
    public static boolean validateGetLocationRequest(GetLocationRequest req)
            throws NLSInvalidArgumentException {
        // The NetLocation is normalized in place, so no setter is needed here.
        validateNetLocation(req.getNetLocation());
        req.setUserID(validateUserID(req.getUserID()));
        return true;
    }

    /**
     * Modify the fields within the UpdateLocationRequest such that they are
     * within constraints. Throw an exception if they are not.
     *
     * @param req - the UpdateLocationRequest to be validated.
     *
     * @return always true.
     *
     * @throws NLSInvalidArgumentException if the UpdateLocationRequest is not
     * valid and cannot be made valid.
     */
    public static boolean validateUpdateLocationRequest(UpdateLocationRequest req)
            throws NLSInvalidArgumentException {
        validateNetLocation(req.getNetLocation());
        req.setUserID(validateUserID(req.getUserID()));

        // Postal code, country code and personal location are each optional here. When present,
        // their validators throw on blank.
        if (req.getPostalCode() != null) {
            req.setPostalCode(validatePostalCode(req.getPostalCode()));
        }
        if (req.getCountryCode() != null) {
            req.setCountryCode(validateCountryCode(req.getCountryCode()));
        }

        if ((req.getPostalCode() != null) && (req.getCountryCode() == null)) {
            throw new NLSInvalidArgumentException("UpdateLocationRequest.validateRequest: postalCode \"" + req.getPostalCode() + "\" with null countryCode is not legal");
        }

        if (req.getPersonalLocation() != null) {
            req.setPersonalLocation(validateLocation(req.getPersonalLocation()));
        }

        if ((req.getPostalCode() == null) && (req.getPersonalLocation() == null)) {
            throw new NLSInvalidArgumentException(
                "UpdateLocationRequest.validateRequest: must have either postalCode/countryCode or personalLocation (or both)");
        }

        // City, state/province and timezone are optional. A null becomes "" and other values are
        // kept unchanged, without trimming.
        req.setCity(validateCity(req.getCity()));
        req.setStateProvince(validateStateProvince(req.getStateProvince()));
        req.setTimezone(validateTimezone(req.getTimezone()));
        return true;
    }

    /**
     * Modify the fields within the FindLocationRequest such that they are
     * within constraints.
     *
     * @param req - the FindLocationRequest to be validated.
     *
     * @return always true.
     *
     * @throws NLSInvalidArgumentException if the FindLocationRequest is not
     * valid and cannot be made valid.
     */
    public static boolean validateFindLocationRequest(FindLocationRequest req) throws NLSInvalidArgumentException {

        // Null search fields are replaced with empty strings.

        if (req.getPostalCode() == null) {
            req.setPostalCode("");
        }

        if (req.getCountryCode() == null) {
            req.setCountryCode("");
        }

        if (req.getCity() == null) {
            req.setCity("");
        }

        if (req.getStateProvince() == null) {
            req.setStateProvince("");
        }

        if (req.getTimezone() == null) {
            req.setTimezone("");
        }

        return true;
    }

    /**
     * Modify the fields within the placesIveBeenRequest such that they are
     * within constraints.  Throw an exception if they are not.
     *
     * @param req - the placesIveBeenRequest to be validated.
     *
     * @return always true.
     *
     * @throws NLSInvalidArgumentException if the placesIveBeenRequest is not
     * valid.
     */
    public static boolean validatePlacesIveBeenRequest(PlacesIveBeenRequest req)
            throws NLSInvalidArgumentException {
        req.setUserID(validateUserID(req.getUserID()));
        return true;
    }

    /**
     * Validate a NetLocation object.  See the individual validator methods
     * for the data validation rules.
     *
     * @param nl - the NetLocation whose fields are to be validated.
     *
     * @throws NLSInvalidArgumentException if the NetLocation cannot be made
     * valid.
     */
    public static void validateNetLocation(NetLocation nl) throws NLSInvalidArgumentException {
        // A dialup netmask ("128" for IPv6, 255.255.255.255 for IPv4) replaces
        // the IP address and subnet ID with the unspecified address and the
        // MAC address with all zeros.
        try {
            // A host name rather than a literal address causes a name lookup. If it cannot be
            // resolved, the error is logged and the dialup check is skipped, but the field checks
            // below still run.
            InetAddress addr = InetAddress.getByName(nl.getIpAddress());
            // The netmask test depends on the address family, because an IPv6 netmask here is a
            // prefix length.
            if (addr instanceof Inet6Address) {
                if (isDialupIPv6Addr(nl.getNetmask())) {
                    nl.setIpAddress("::");
                    nl.setSubnetID("::");
                    // The zeroed MAC address is set before validateMacAddr runs, so it is
                    // normalized like any other value.
                    nl.setMacAddr("000000000000");
                }
            } else {
                if (isDialupAddr(nl.getNetmask())) {
                    nl.setIpAddress("0.0.0.0");
                    nl.setSubnetID("0.0.0.0");
                    nl.setMacAddr("000000000000");
                }
            }

        } catch (UnknownHostException e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

        nl.setMacAddr(validateMacAddr(nl.getMacAddr()));
        nl.setSubnetID(validateSubnetID(nl.getSubnetID()));
        // The netmask is trimmed only here, after the dialup comparison. A mask with surrounding
        // spaces therefore does not count as dialup.
        nl.setNetmask(validateNetmask(nl.getNetmask()));
    }

    private static boolean isDialupAddr(String netmask) {
        return "255.255.255.255".equals(netmask);
    }

    private static boolean isDialupIPv6Addr(String netmask) {
        return "128".equals(netmask);
    }

    private static int validateDatabaseRowID(int i) throws NLSInvalidArgumentException {
        // Only zero is rejected. Negative row IDs pass.
        if (i == 0) {
            throw new NLSInvalidArgumentException("EditPostalLocationRequest: databaseRowID is zero");
        }
        return i;
    }

    private static String validatePostalCode(String s) throws NLSInvalidArgumentException {
        if (s != null) {
            // Trimming happens before the length check, so a whitespace-only code is rejected. For
            // example, " ab1 " becomes "AB1".
            s = s.toUpperCase().trim();
        }
        if ((s == null) || (s.length() == 0)) {
            throw new NLSInvalidArgumentException("EditPostalLocationRequest: Postal Code is null, blank, or zero length");
        }
        return s;
    }

    private static String validateCountryCode(String s) throws NLSInvalidArgumentException {
        if (s != null) {
            s = s.toUpperCase().trim();
        }
        // Only the trimmed length is checked, not the characters. " us " becomes "US" and is
        // accepted, while "USA" is rejected.
        if ((s == null) || (s.length() != 2)) {
            throw new NLSInvalidArgumentException("EditPostalLocationRequest: Country Code \"" + s + "\" is not legal" +
                " (must be length == 2)");
        }
        return s;
    }

    private static String validateLocation(String s) throws NLSInvalidArgumentException {
        if (s != null) {
            s = s.trim();
        }

        if ((s == null) || (s.length() == 0)) {
            throw new
                NLSInvalidArgumentException("EditPostalreq.getLocation()Request: req.getLocation()" +
                    " is null, blank, or zero length");
        }

        return s;
    }

    private static String validateUserID(String in) throws NLSInvalidArgumentException {
        if (Utilities.isNull(in)) {
            throw new NLSInvalidArgumentException(
                "GetLocationRequest.validateUserID: User ID \"" + in + "\" is not legal", true);
        }

        // The check sees the raw value, and the returned ID is trimmed.
        return in.trim();
    }

    private static String validateMacAddr(String in) throws NLSInvalidArgumentException {
        if (Utilities.isNull(in)) {
            throw new NLSInvalidArgumentException(
                "NetLocation.verifyMacAddrFormat: MAC address \"" + in + "\" is not legal",
                true);
        }

        in = in.trim();
        in = stripOutColons(in);

        // This is checked again because removing colons can shorten the value, e.g. ":::" becomes
        // "". A valid input like "00:1a:2b:3c:4d:5e" becomes "001A2B3C4D5E".
        if (Utilities.isNull(in)) {
            throw new NLSInvalidArgumentException(
                "NetLocation.verifyMacAddrFormat: MAC address \"" + in + "\" is not legal",
                true);
        }

        // The colons are for readability and are optional
        return in.toUpperCase();
    }


    private static String validateSubnetID(String in) throws NLSInvalidArgumentException {
        if (Utilities.isNull(in)) {
            throw new NLSInvalidArgumentException(
                "NetLocation.verifySubnetIDFormat: Subnet ID: \"" + in + "\" is not legal",
                true);
        }

        return in.trim();
    }

    private static String validateNetmask(String in) throws NLSInvalidArgumentException {
        if (Utilities.isNull(in)) {
            throw new NLSInvalidArgumentException(
                "NetLocation.verifyNetmaskFormat: Netmask: \"" + in + "\" is not legal",
                true);
        }

        return in.trim();
    }

    private static String validateCity(String s) throws NLSInvalidArgumentException {
        if (s == null) {
            s = "";
        }

        return s;
    }

    private static String validateStateProvince(String s) throws NLSInvalidArgumentException {
        if (s == null) {
            s = "";
        }

        return s;
    }

    private static String validateTimezone(String s) throws NLSInvalidArgumentException {
        if (s == null) {
            s = "";
        }

        return s;
    }


    private static String stripOutColons(String in) {
        if (in != null) {
            StringBuffer sb = new StringBuffer(in);

            // Walking backwards means a deletion never shifts a character that has not been
            // visited yet.
            for (int i = (sb.length() - 1); i >= 0; i--) {
                if (sb.charAt(i) == ':') sb.deleteCharAt(i);
            }

            return sb.toString();
        } else {
            return in;
        }
    }

}
