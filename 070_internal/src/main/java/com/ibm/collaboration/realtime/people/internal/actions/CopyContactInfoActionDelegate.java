/*
 * Copies a selected person's contact details to the system clipboard as plain text.
 * selectionChanged stores the first selected person in instance fields: the name, a company/title
 * line, a phone/location line, the status message, and label/value pairs taken from directory
 * attributes. run later reads those fields through getAllText, so the text reflects a person only
 * after a selection event has set them. The phone/location line ends with the location's current
 * local time. That time is either formatted from an actual time zone id or computed from a GMT
 * offset parsed out of the plain time zone id, using a Calendar that is kept in a field and
 * reused.
 */
package com.ibm.collaboration.realtime.people.internal.actions;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.directory.strings.Messages;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * this is the action to copy person information to system clipboard.
 */

public class CopyContactInfoActionDelegate extends GroupActionDelegate implements IWorkbenchWindowActionDelegate, IActionDelegate2 {

  // In the String array, the first element is the label
  private String myName, line2, line3, line4;
  /**
   * Alternating label and value strings, e.g. [email label, address, telephone label, number];
   * null when the directory provides none of the known attributes.
   */
  private String[] extraInfo;

  // Figuring out GMT time
  private java.util.Calendar gmtCalendar;
  /**
   * millSec holds the parsed offset size in milliseconds; daylightSaving is not assigned in this
   * class, so it stays 0 and subtracts nothing.
   */
  private int millSec, daylightSaving;
  /**
   * Offset of the JVM default time zone at the current instant, recomputed before each
   * offset-based time calculation.
   */
  private long localGMTOffset;

  public CopyContactInfoActionDelegate() {
    super();
  }

  @Override
  public void dispose() {

  }

  public void init(IWorkbenchWindow window) {

  }

  @Override
  public void init(IAction action) {

  }

  @Override
  public void run(IAction action) {
    // Display.getCurrent() is non-null only on a UI thread, so run must be called from one; the
    // clipboard is disposed right after its contents are set.
    Clipboard clipboard = new Clipboard(Display.getCurrent());
    // The whole text goes in as a single TextTransfer entry and replaces whatever the clipboard
    // held.
    clipboard.setContents(new Object[] { getAllText() }, new Transfer[] { TextTransfer.getInstance() });
    clipboard.dispose();
  }

  @Override
  public void runWithEvent(IAction action, Event event) {
    run(action);
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection) {
    super.selectionChanged(action, selection);
    // The fields are overwritten only when the first element is a PersonSelection whose person is
    // a PersonInternal; any other selection leaves the previously captured values in place.
    if (selection instanceof StructuredSelection) {
      Person p = null;
      StructuredSelection sel = (StructuredSelection) selection;
      Object oo = sel.getFirstElement();
      if (oo instanceof PersonSelection) {
        p = ((PersonSelection) oo).getPerson();
      }
      if (p instanceof PersonInternal) {
        myName = p.getDisplayName();
        PersonInternal pi = (PersonInternal) p;
        extraInfo = getExtraInfo(pi);
        line2 = refreshLine2Field(pi);
        line3 = refreshLine3Field(pi);
        line4 = pi.getStatusMessage();
      }
    }
    // The action is enabled for every selection, including ones that did not update the fields.
    action.setEnabled(true);
  }

  /**
   * Joins the captured fields with the platform line separator. The name comes first, then line2,
   * line3 and the status message when each is non-empty, then each extraInfo entry on its own
   * line, so a label and its value land on consecutive lines.
   */
  public String getAllText() {
    StringBuilder buffer = new StringBuilder();
    String seperator = System.getProperty("line.separator");
    buffer.append(myName);
    if ((line2 != null) && (line2.length() > 0)) {
      buffer.append(seperator);
      buffer.append(line2);
    }
    if ((line3 != null) && (line3.length() > 0)) {
      buffer.append(seperator);
      buffer.append(line3);
    }
    if ((line4 != null) && (line4.length() > 0)) {
      buffer.append(seperator);
      buffer.append(line4);
    }
    if (extraInfo != null) {
      for (int index = 0; index < extraInfo.length; index++) {
        buffer.append(seperator);
        buffer.append(extraInfo[index]);
      }
    }
    return buffer.toString();
  }

  /**
   * Builds "Company / Title" from the directory info; with only one of them present it is used
   * alone, and with neither the result is null. Carriage returns, line feeds, form feeds and tabs
   * become spaces so the value stays on one line, e.g. company "Dept\nA" and title "Engineer" give
   * "Dept A / Engineer".
   */
  private String refreshLine2Field(Person p) {
    StringBuilder buffer = new StringBuilder();
    DirectoryInfo do1 = p.getDirectoryInfo();
    String company = null;
    String title = null;
    if (do1 != null) {
      company = (String) do1.get("Company");
      title = (String) do1.get("Title");
    }
    if (company != null) {
      buffer.append(company);
    }
    if (title != null) {
      if (buffer.length() > 0) {
        buffer.append(" / ");
      }
      buffer.append(title);
    }
    String s = null;
    if (buffer.length() > 0) {
      s = buffer.toString();
      char[] array = s.toCharArray();
      // The char array copies the buffer, so the indices match and setCharAt swaps characters
      // one-for-one without changing the length.
      for (int i = 0; i < array.length; i++) {
        if (array[i] == '\r') {
          buffer.setCharAt(i, ' ');
        } else if (array[i] == '\n') {
          buffer.setCharAt(i, ' ');
        } else if (array[i] == '\f') {
          buffer.setCharAt(i, ' ');
        } else if (array[i] == '\t') {
          buffer.setCharAt(i, ' ');
        }
      }
      s = buffer.toString();
    }
    return s;
  }

  /**
   * Uses the same "A / B" format as line2, but for telephone and location. Values from the
   * person's Location replace the directory ones when non-blank, and the same control characters
   * are turned into spaces.
   */
  private String refreshLine3Field(PersonInternal page) {
    StringBuilder buffer = new StringBuilder();
    DirectoryInfo do1 = page.getDirectoryInfo();
    String telephone = null;
    String location = null;
    if (do1 != null) {
      telephone = (String) do1.get("Telephone");
      location = (String) do1.get("Location");
    }
    Location plocation = page.getLocation();
    if (plocation != null) {
      String phoneNumberStr = plocation.getPhoneNumber();
      // A phone number made only of whitespace counts as absent, so the directory number is kept.
      if ((phoneNumberStr != null) && (phoneNumberStr.trim().length() > 0)) {
        telephone = phoneNumberStr;
      }

      // The location string already ends with the local time, e.g. "City, Country / 3:15 PM", so
      // that time becomes part of line3.
      String locationstr = getLocationString(page.getLocation());
      if ((locationstr != null) && (locationstr.length() > 0)) {
        location = locationstr;
      }
    }
    if (telephone != null) {
      buffer.append(telephone);
    }
    if (location != null) {
      if (buffer.length() > 0) {
        buffer.append(" / ");
      }
      buffer.append(location);
    }
    String s = null;
    if (buffer.length() > 0) {
      s = buffer.toString();
      char[] array = s.toCharArray();
      for (int i = 0; i < array.length; i++) {
        if (array[i] == '\r') {
          buffer.setCharAt(i, ' ');
        } else if (array[i] == '\n') {
          buffer.setCharAt(i, ' ');
        } else if (array[i] == '\f') {
          buffer.setCharAt(i, ' ');
        } else if (array[i] == '\t') {
          buffer.setCharAt(i, ' ');
        }
      }
      s = buffer.toString();
    }
    return s;
  }

  /**
   * Reads MailAddress, Telephone, and either Address or, when Address is absent, Location from the
   * raw attribute map, pairing each with its localized label. Returns null when the directory info
   * or the map is null or none of these attributes is present.
   */
  private String[] getExtraInfo(PersonInternal page) {
    DirectoryInfo do1 = page.getDirectoryInfo();
    if (do1 != null) {
      Map attributes = do1.getAttributes();
      if (attributes != null) {
        ArrayList list = new ArrayList(3);
        String address = (String) attributes.get("MailAddress");
        if (address != null) {
          list.add(Messages.email);
          list.add(address);
        }
        String telephone = (String) attributes.get("Telephone");
        if (telephone != null) {
          list.add(Messages.telephone);
          list.add(telephone);
        }
        String address1 = (String) attributes.get("Address");
        if (address1 != null) {
          list.add(Messages.address);
          list.add(address1);
        } else {
          String location = (String) attributes.get("Location");
          if (location != null) {
            list.add(Messages.location);
            list.add(location);
          }
        }
        // The array always has an even length, with each label at an even index and its value at
        // the next odd index.
        return list.isEmpty() ? null : ((String[]) list.toArray(new String[list.size()]));
      }
    }
    return null;
  }

  /**
   * Builds a display string from the location's city, state, postal code and country, followed by the current local
   * time at that location. Without an actual time zone id, the time is computed from the GMT offset contained in the
   * time zone id, e.g. (GMT-08:00), (+08:00), GMT-0800 or +7.
   */
  private String getLocationString(Location location) {

    StringBuilder buffer = new StringBuilder();
    if (location != null) {
      final String LOCATION_SEPARATOR = ", ";
      String city;
      String state;
      String stateChar;
      String country;
      String timezone;
      String timezoneActual;
      String offset;

      city = location.getCity();
      state = location.getState();
      stateChar = location.getPostalCode();
      country = location.getCountryName();
      // Each part is skipped when null, blank or the literal text "null"; kept parts are trimmed
      // and joined with ", ", e.g. city "Austin ", state "TX" and country "US" give "Austin, TX,
      // US".
      if (city != null && city.trim().length() > 0 && !"null".equals(city)) {
        buffer.append(city.trim());
      }
      if (state != null && state.trim().length() > 0 && !"null".equals(state)) {
        if (buffer.length() > 0) {
          buffer.append(LOCATION_SEPARATOR);
        }
        buffer.append(state.trim());
      }
      if (stateChar != null && stateChar.trim().length() > 0 && !"null".equals(stateChar)) {
        if (buffer.length() > 0) {
          buffer.append(LOCATION_SEPARATOR);
        }
        buffer.append(stateChar.trim());
      }
      if (country != null && country.trim().length() > 0 && !"null".equals(country)) {
        if (buffer.length() > 0) {
          buffer.append(LOCATION_SEPARATOR);
        }
        buffer.append(country.trim());
      }

      timezone = location.getTimeZoneId();
      // Stays true unless an actual time zone id was used; true selects the offset-parsing path
      // below.
      boolean outSideNorthAmerica = true;
      final String MIDDAY_BEFORE = "h:mm a";
      String timeFormat;
      SimpleDateFormat formatter;

      // With an actual time zone id, the local time can be formatted directly.
      timezoneActual = location.getActualTimeZoneId();
      // A null or empty actual id falls through to offset parsing. Otherwise the time is formatted
      // in that zone as "h:mm a", e.g. "3:05 PM", after a " / " when location text comes before
      // it.
      if (timezoneActual != null && !timezoneActual.equals("")) {
        timeFormat = MIDDAY_BEFORE;
        formatter = new SimpleDateFormat(timeFormat);
        formatter.setTimeZone(TimeZone.getTimeZone(timezoneActual));
        String timeStr3 = formatter.format(new Date());
        if (buffer.length() > 0) {
          buffer.append(" / ");
        }
        buffer.append(timeStr3);

        if (gmtCalendar == null) {
          gmtCalendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }

        gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date();
        gmtCalendar.setTime(date);
        outSideNorthAmerica = false;
      }

      if (outSideNorthAmerica) {
        // Any exception while parsing is swallowed by the catch below, leaving the buffer with
        // whatever was appended before the failure.
        try {

          if (timezone != null && timezone.length() > 0) {
            // lposition records the sign of the offset: 1 for ahead of GMT, 0 for behind.
            int lposition = 0;

            // Each branch cuts out the signed offset text. "(GMT+08:00)" gives "+08:00" with
            // lposition 1, "(GMT-05:00)" gives "-05:00", and "GMT-0800" gives "-0800" from the
            // last '-'. An id such as "+7" or "7" with no '-' is taken from its last '+', or
            // whole, as positive.
            if (timezone.indexOf("+") != -1 && timezone.indexOf(")") != -1) {
              // then, either
              // (GMT+07:00) or
              // (+07:00) or
              // variations thereof. The key thing here is that they all contain a '+'.

              offset = timezone.substring(timezone.indexOf("+"),
                  timezone.indexOf(")")).trim();
              lposition = 1;
            } else if (timezone.indexOf("-") != -1 && timezone.indexOf(")") != -1) {
              // then, either
              // (GMT-07:00) or
              // (-07:00) or
              // variations thereof. The key thing here is that they all contain a '-'.

              offset = timezone.substring(timezone.indexOf("-"),
                  timezone.indexOf(")")).trim();
              lposition = 0;
            } else if (timezone.indexOf("-") != -1 && timezone.indexOf(")") == -1) {
              // then, either
              // GMT-07:00

              offset = timezone.substring(timezone.lastIndexOf("-"))
                  .trim();
              lposition = 0;
            } else {
              // then, just add the positive offset.
              offset = timezone.indexOf("+") != -1 ? timezone.substring(timezone.lastIndexOf("+")).trim() : timezone;
              lposition = 1;
            }

            // Strips the leading sign; a leading '-' also forces lposition to 0, e.g. "-0800"
            // becomes "0800" behind GMT.
            if (offset.indexOf("-") == 0) {
              lposition = 0;
              offset = offset.substring(1).trim();
            } else if (offset.indexOf("+") == 0) {
              offset = offset.substring(1).trim();
            }

            boolean converted = true;
            // The colon form is hours:minutes, e.g. "08:00" gives 8 * 3,600,000 = 28,800,000 ms; a
            // non-numeric part marks the offset as not converted.
            if (offset.indexOf(":") != -1) {
              // The offset is like 7:00, 08:00

              try {
                millSec = Integer.parseInt(offset.substring(0,
                    offset.indexOf(":")))
                    * 60
                    * 60
                    * 1000
                    + Integer.parseInt(offset.substring(offset.indexOf(":") + 1))
                    * 60 * 1000;
              } catch (NumberFormatException nfe) {
                converted = false;
              }
            } else {
              // Without a colon, more than two characters means the last two are minutes. "0530"
              // splits into "05" and "30" for 5 h 30 min = 19,800,000 ms, and in "0705" the
              // minutes "05" lose their leading zero and parse as 5.
              if (offset.length() > 2) {
                // The offset is like 0700, 0730, 0800
                int hours = 0;
                int mins = 0;

                String shh = offset.substring(0, offset.length() - 2);
                String smm = offset.substring(offset.length() - 2);
                try {
                  hours = Integer.parseInt(shh);
                } catch (NumberFormatException nfe) {
                  converted = false;
                }

                if (smm.compareTo("00") == 0) {
                  mins = 0;
                } else {
                  if (smm.charAt(0) == '0') {
                    smm = smm.substring(1);
                  }
                  try {
                    mins = Integer.parseInt(smm);
                  } catch (NumberFormatException nfe) {
                    converted = false;
                  }
                }
                millSec = (hours) * 60 * 60 * 1000 + mins * 60 * 1000;
              } else {
                // The offset is like 7, 8
                int hours = 0;
                int mins = 0;
                // Two characters or fewer are whole hours, e.g. "7" gives 25,200,000 ms.
                try {
                  hours = Integer.parseInt(offset);
                } catch (NumberFormatException nfe) {
                  converted = false;
                }
                millSec = hours * 60 * 60 * 1000 + mins * 60 * 1000;
              }
            }
            if (converted) {
              if (gmtCalendar == null) {
                gmtCalendar = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT"));
              }

              gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
              Date date = new Date();
              gmtCalendar.setTime(date);
              long gmtTime = gmtCalendar.getTimeInMillis();
              localGMTOffset = TimeZone.getDefault().getOffset(gmtTime);
              long result = 0;
              // Subtracting the default zone's offset cancels the default zone that
              // SimpleDateFormat uses below, so the printed clock reads GMT plus or minus millSec.
              // For example, with millSec 28,800,000 and lposition 1, a GMT time of 07:00 prints
              // as 3:00 PM in any local zone.
              if (lposition == 1) {
                result = gmtTime
                    + (millSec)
                    - (localGMTOffset)
                    - daylightSaving;
              } else {
                result = gmtTime
                    - (millSec)
                    - (localGMTOffset)
                    - daylightSaving;
              }
              gmtCalendar.setTimeInMillis(result);
              // The computed time is appended only when the offset text is non-blank and not
              // "null".
              if (offset != null && offset.trim().length() > 0 && !"null".equals(offset)) {
                if (buffer.length() > 0) {
                  buffer.append(" / ");
                }
                buffer.append(new SimpleDateFormat(MIDDAY_BEFORE)
                    .format(gmtCalendar.getTime()));
              }
            } else {
              // When parsing failed, the raw offset text, with its sign already stripped, is shown
              // in place of a time.
              if (offset != null && offset.trim().length() > 0 && !"null".equals(offset)) {
                if (buffer.length() > 0) {
                  buffer.append(" / ");
                }
                buffer.append(offset);
              }
            }
          }
        } catch (Throwable t) {
        }
      }
    }

    // Returns null rather than an empty string when no location part or time was produced, which
    // refreshLine3Field treats as no location.
    if (buffer.length() == 0) {
      buffer = null;
      return null;
    }

    return buffer.toString();
  }
}
