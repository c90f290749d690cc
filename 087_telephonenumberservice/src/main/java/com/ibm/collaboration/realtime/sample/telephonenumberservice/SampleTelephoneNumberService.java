/*
 * Adds FINE-level tracing around an inherited telephone number service without changing its
 * results. Each override calls the superclass method first and then logs the value it was given or
 * returned. getTelephoneNumber catches a lookup failure, logs the address and a null number, then
 * rethrows the same exception. The static logger and class name are shared by every method as the
 * logp source.
 */
package com.ibm.collaboration.realtime.sample.telephonenumberservice;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.number.AbstractTelephoneNumberService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SampleTelephoneNumberService extends AbstractTelephoneNumberService {

    /**
     * The logger is named after the package, so setting that package's level turns this tracing on
     * or off for the whole class.
     */
    private static final Logger LOGGER = Logger.getLogger(SampleTelephoneNumberService.class.getPackage().getName());
    private static final String CNAME = SampleTelephoneNumberService.class.getName();

    @Override
    public String getTelephoneNumber(Address address) throws TelephonyServiceException {
        // Stays null when the superclass throws, so the failure case logs "telephoneNumber=null"
        // before the exception is rethrown.
        String phoneNumber = null;
        // Hold the failure until the lookup has been logged
        TelephonyServiceException exception = null;
        try {
            phoneNumber = super.getTelephoneNumber(address);
        } catch (TelephonyServiceException tse) {
            exception = tse;
        }

        // The guard skips building the buffer and reading the address fields when FINE is
        // disabled.
        if (LOGGER.isLoggable(Level.FINE)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Address.addressUri=").append(address.getAddressUri());
            buffer.append(", Address.participantId=").append(address.getParticipantId());
            buffer.append(", Address.participantName=").append(address.getParticipantName());
            buffer.append(", telephoneNumber=").append(phoneNumber);
            LOGGER.logp(Level.FINE, CNAME, "getTelephoneNumber", buffer.toString());
        }

        // Rethrowing the captured exception keeps the superclass's failure behaviour, so callers
        // see no difference apart from the log entry.
        if (exception != null) {
            throw exception;
        }
        return phoneNumber;
    }

    @Override
    public String getExtensionDelimiters() {
        // The superclass value is returned unchanged; only a log line is added, as in the two
        // prefix getters below.
        String delimiters = super.getExtensionDelimiters();
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "getExtensionDelimiters", "Extension delimiters: " + delimiters);
        }
        return delimiters;
    }

    @Override
    public String getInternationalPrefixes() {
        String internationalPrefixes = super.getInternationalPrefixes();
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "getInternationalPrefixes", "International prefixes: " + internationalPrefixes);
        }
        return internationalPrefixes;
    }

    @Override
    public String getNationalPrefixes() {
        String nationalPrefixes = super.getNationalPrefixes();
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "getNationalPrefixes", "National prefixes: " + nationalPrefixes);
        }
        return nationalPrefixes;
    }

    @Override
    public void setExtensionDelimiters(String delimiters) {
        // The superclass setter runs first, so if it throws, no "New delimiters" line is logged.
        super.setExtensionDelimiters(delimiters);
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "setExtensionDelimiters", "New delimiters: " + delimiters);
        }
    }

    @Override
    public void setInternationalPrefixes(String prefixes) {
        super.setInternationalPrefixes(prefixes);
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "setInternationalPrefixes", "New international prefixes: " + prefixes);
        }
    }

    @Override
    public void setNationalPrefixes(String prefixes) {
        super.setNationalPrefixes(prefixes);
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "setNationalPrefixes", "New national prefixes: " + prefixes);
        }
    }

    @Override
    protected String transformTelephoneNumber(String incomingNumber) {
        // The superclass performs the transformation, and both numbers are logged together so each
        // input can be matched to its output.
        String outgoingNumber = super.transformTelephoneNumber(incomingNumber);
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.logp(Level.FINE, CNAME, "transformTelephoneNumber", "Original numnber: " + incomingNumber
                    + ", transformed number: " + outgoingNumber);
        }
        return outgoingNumber;
    }
}
