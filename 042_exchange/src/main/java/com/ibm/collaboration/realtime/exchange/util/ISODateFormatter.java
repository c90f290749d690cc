package com.ibm.collaboration.realtime.exchange.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dates for the storage: ISO 8601 text and the start of today.
 */
public class ISODateFormatter
{
   private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"; //$NON-NLS-1$

   public static String toString(Date date)
   {
      return new SimpleDateFormat(ISO_FORMAT, Locale.US).format(date);
   }

   /**
    * @return today at 00:00 local time
    */
   public static Date midnightToday()
   {
      GregorianCalendar calendar = new GregorianCalendar();
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      return calendar.getTime();
   }
}
