/*
 * Supplies text, images, tooltips, colours and fonts for the call history table, extending the
 * people list provider. Each method looks up the column by index and reads its "id" data. It
 * handles the call columns for TableCallLog rows and the status column for TableConference rows,
 * and passes anything else to the superclass. Date and time formats are built once in the
 * constructor, and durations are formatted here as h:mm:ss or m:ss. Call type images are not
 * returned directly but stored as data on the matching TableItem, and a bold font for conference
 * rows is created lazily and freed with the table.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.people.internal.ui.PersonGroupStatusProvider;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLogManager;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.DateTimeUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.BuddhistCalendar;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CallHistoryStatusProvider extends PersonGroupStatusProvider
{
   /**
    * Both formats are fixed when the provider is constructed, so later preference or locale
    * changes do not alter them.
    */
   private final DateFormat _timeFormat;
   private final DateFormat _dateFormat;

   /**
    * Created on first use by getFont and disposed when the table is disposed.
    */
   private Font _bold;

   CallHistoryStatusProvider()
   {
      Locale locale = Locale.getDefault();

      _timeFormat = DateTimeUtils.getTimeFormatFromPrefs();

      // For Thai the date style from the activator is applied with a Buddhist calendar, so dates
      // show that calendar's years; otherwise the locale's default calendar is used.
      if( TelephonyUtil.isThai() )
      {
         _dateFormat = DateFormat.getDateInstance( new BuddhistCalendar(), CallHistoryActivator.getDefault()
               .getDateFormat(), locale );
      }
      else
      {
         _dateFormat = DateFormat.getDateInstance( CallHistoryActivator.getDefault().getDateFormat(), locale );
      }

   }

   /**
    * Returns null for participant rows in the name column, so no name text is shown for them.
    * call_time and call_start_time give the same text, the start time in the time format, while
    * call_date formats that start time with the date format. A row of another type or without a
    * call log falls back to the superclass. The exception is a call log lacking a start or end
    * time, which gets an empty duration.
    */
   public String getColumnText( Object element, int index )
   {
      TableColumn column = getColumn( index );
      if( column != null )
      {
         final String columnId = ( String ) column.getData( "id" );

         if( columnId != null && columnId.equals( "name" ) )
         {
            if( element instanceof TableParticipant )
            {
               return null;
            }
         }
         else
            if( columnId != null && columnId.equals( "call_company" ) )
            {
               if( element instanceof TableCallLog )
               {
                  CallLog call = ( ( TableCallLog ) element ).getCallLog();
                  if( call != null )
                  {
                     return call.getCompany();
                  }
               }
            }
            else
               if( columnId != null && columnId.equals( "call_phone_number" ) )
               {
                  if( element instanceof TableCallLog )
                  {
                     CallLog call = ( ( TableCallLog ) element ).getCallLog();
                     if( call != null )
                     {
                        return call.getPhoneNumber();
                     }
                  }
               }
               else
                  if( columnId != null && columnId.equals( "call_time" ) )
                  {
                     if( element instanceof TableCallLog )
                     {
                        CallLog call = ( ( TableCallLog ) element ).getCallLog();
                        if( call != null )
                        {
                           Date date = call.getStartTime();
                           return _timeFormat.format( date );
                        }
                     }
                  }
                  else
                     if( columnId != null && columnId.equals( "call_start_time" ) )
                     {
                        if( element instanceof TableCallLog )
                        {
                           CallLog call = ( ( TableCallLog ) element ).getCallLog();
                           if( call != null )
                           {
                              Date date = call.getStartTime();
                              return _timeFormat.format( date );
                           }
                        }
                     }
                     else
                        if( columnId != null && columnId.equals( "call_duration" ) )
                        {
                           if( element instanceof TableCallLog )
                           {
                              CallLog call = ( ( TableCallLog ) element ).getCallLog();
                              if( call != null )
                              {
                                 Date startTime = call.getStartTime();
                                 Date endTime = call.getEndTime();
                                 if( startTime != null && endTime != null )
                                 {
                                    // The duration is in milliseconds; an end 65 seconds after the
                                    // start gives 65000, shown as 1:05.
                                    long duration = endTime.getTime() - startTime.getTime();
                                    return formatDuration( duration );
                                 }
                                 else
                                 {
                                    return "";
                                 }
                              }
                           }
                        }
                        else
                           if( columnId != null && columnId.equals( "call_date" ) )
                           {
                              if( element instanceof TableCallLog )
                              {
                                 CallLog call = ( ( TableCallLog ) element ).getCallLog();
                                 if( call != null )
                                 {
                                    Date date = call.getStartTime();
                                    return _dateFormat.format( date );
                                 }
                              }
                           }
      }

      return super.getColumnText( element, index );
   }

   /**
    * In the call_type column the image is placed on the matching TableItem and null is returned,
    * so the item draws no image of its own there.
    */
   public Image getColumnImage( Object element, int index )

   {
      TableColumn column = getColumn( index );
      if( column != null )
      {
         final String columnId = ( String ) column.getData( "id" );

         if( columnId != null && columnId.equals( "call_type" ) )
         {
            if( element instanceof TableCallLog )
            {
               CallLog call = ( ( TableCallLog ) element ).getCallLog();
               
               if( call != null )
               {
                  Image image = call.getTypeImage();
                  Table table = getTable().getTable();
                  int count = table.getItemCount();
                  // The row is found by scanning every item for data equal to the element, so the
                  // cost grows with table size; when no row matches, the superclass image is
                  // returned.
                  for( int i = 0; i < count; i++ )
                  {
                     TableItem tableItem = table.getItem( i );

                     if( element.equals( tableItem.getData() ) )
                     {
                        // the image is stored as item data instead of being set on the item
                        int columnIndex = getTable().getColumnIndex( getExtension(), index );
                        // The data key is "image" followed by the mapped table column index, for
                        // example image3 for table column 3.
                        tableItem.setData( "image" + columnIndex, image );
                        Rectangle rect = tableItem.getBounds( columnIndex );
                        // Only that cell's rectangle is redrawn, so the new image appears without
                        // repainting the whole table.
                        tableItem.getParent().redraw( rect.x, rect.y, rect.width, rect.height, true );

                        return null;
                     }
                  }
               }
            }
         }
         else
            if( columnId != null && columnId.equals( "status" ) )
            {
               // Conference rows have their status image data cleared the same way, leaving that
               // cell without an image.
               if( element instanceof TableConference )
               {
                  Table table = getTable().getTable();
                  int count = table.getItemCount();
                  for( int i = 0; i < count; i++ )
                  {
                     TableItem tableItem = table.getItem( i );

                     if( element.equals( tableItem.getData() ) )
                     {
                        int columnIndex = getTable().getColumnIndex( getExtension(), index );
                        tableItem.setData( "image" + columnIndex, null );
                        Rectangle rect = tableItem.getBounds( columnIndex );
                        tableItem.getParent().redraw( rect.x, rect.y, rect.width, rect.height, true );

                        return null;
                     }
                  }
               }
            }
      }

      return super.getColumnImage( element, index );
   }

   public Color getForeground( Object element, int index )
   {
     
      // High contrast returns null for every column, before any column lookup.
      if( Display.getCurrent().getHighContrast())
      {
    	  // use the default colours in high contrast mode
    	  return null;
      }
      TableColumn column = getColumn( index );
      if( column != null )
      {
         final String columnId = ( String ) column.getData( "id" );
         if( columnId != null && "status".equals( columnId ) )
         {
            // A selected row's status cell returns null before the conference colour is applied,
            // so it does not use the group colour.
            if( isSelected( element ) )
            {
               return null;
            }
            if( element instanceof TableConference )
            {
               return ColorCache.getColor( "GROUP_FOREGROUND" );
            }
         }
         else
            if( columnId != null
                  && ( columnId.equals( "call_time" ) || columnId.equals( "call_date" ) ) )
            {
               // Time and date cells of call rows use the subheading colour; other columns and
               // rows fall through to the superclass.
               if( element instanceof TableCallLog )
               {
                  return ColorCache.getColor( "SUBHEADING_FOREGROUND" );
               }
            }
      }

      return super.getForeground( element, index );
   }

   /**
    * Only the status cell of a conference row is bold; the font is built on the first such request
    * and reused afterwards.
    */
   public Font getFont( Object element, int index )
   {
      TableColumn column = getColumn( index );
      if( column != null )
      {
         final String columnId = ( String ) column.getData( "id" );
         if( columnId != null && "status".equals( columnId ) )
         {
            if( element instanceof TableConference )
            {
               if( _bold == null )
               {
                  makeBold();
               }
               return _bold;
            }
         }
      }
      return super.getFont( element, index );
   }

   private boolean isSelected( Object element )
   {
      // The viewer selection is cast to StructuredSelection and scanned with equals, so an element
      // counts as selected when any selected object equals it.
      StructuredSelection sel = ( StructuredSelection ) getTable().getTableViewer().getSelection();
      for( Iterator it = sel.iterator(); it.hasNext(); )
      {
         if( it.next().equals( element ) )
         {
            return true;
         }
      }

      return false;
   }

   private void makeBold()
   {
      FontData fontData = null;
      // On Mac the table's own font is the base, elsewhere the display's system font; only the
      // first FontData is used.
      if( OSUtils.isMac() )
      {
         fontData = getTable().getTable().getFont().getFontData()[0];
      }
      else
      {
         fontData = getTable().getTable().getDisplay().getSystemFont().getFontData()[0];
      }
      // setStyle replaces the whole style with BOLD, so any other style bits of the base font are
      // dropped.
      fontData.setStyle( SWT.BOLD );
      _bold = new Font( getTable().getTable().getDisplay(), fontData );
      // The listener captures a final local copy of the font and disposes it when the table is
      // disposed.
      final Font bold = _bold;
      getTable().getTable().addDisposeListener( new DisposeListener()
      {
         public void widgetDisposed( DisposeEvent e )
         {
            bold.dispose();
         }
      } );
   }

   /**
    * The checks run in a fixed order and the first match wins, so a type satisfying several, such
    * as declined and incoming, gets the declined text. An unanswered call reads as placed unless
    * the preference to show unanswered calls is on, and a type matching none gives an empty
    * string.
    */
   private String getCallTypeText( final int type )
   {
      String text;
      if( CallLogManager.isOfType( type, CallLog.CALL_TYPE_DECLINED ) )
      {
         text = Messages.tooltip_declined_call_type;
      }
      else
         if( CallLogManager.isOfType( type, CallLog.CALL_TYPE_INCOMING ) )
         {
            text = Messages.tooltip_received_call_type;
         }
         else
            if( CallLogManager.isOfType( type, CallLog.CALL_TYPE_MISSED ) )
            {
               text = Messages.tooltip_missed_call_type;
            }
            else
               if( CallLogManager.isOfType( type, CallLog.CALL_TYPE_OUTGOING ) )
               {
                  text = Messages.tooltip_placed_call_type;
               }
               else
                  if( CallLogManager.isOfType( type, CallLog.CALL_TYPE_UNANSWERED ) )
                  {
                     // do it by preference
                     if( CallHistoryActivator.getDefault().isShowUnansweredCalls() )
                     {
                        text = Messages.tooltip_unanswered_call_type;
                     }
                     else
                     {
                        text = Messages.tooltip_placed_call_type;
                     }
                  }
                  else
                  {
                     text = "";
                  }
      return text;
   }

   /**
    * For the call columns a TableCallLog row gets a bound message with its value, while any other
    * row or a row without a call log gets the plain column label. The exception is call_type,
    * where such rows fall through to the superclass. A duration with a missing start or end time
    * also yields the plain label, unlike getColumnText, which gives an empty string.
    */
   public String getColumnToolTipText( Object element, int index )
   {
      TableColumn column = getColumn( index );
      if( column != null )
      {
         final String columnId = ( String ) column.getData( "id" );

         if( columnId != null && columnId.equals( "call_type" ) )
         {
            if( element instanceof TableCallLog )
            {
               CallLog call = ( ( TableCallLog ) element ).getCallLog();
               if( call != null )
               {
                  return getCallTypeText( call.getType() );
               }
            }
         }
         else
         {
            if( columnId != null && columnId.equals( "name" ) )
            {
               if( element instanceof TableCallLog )
               {
                  CallLog call = ( ( TableCallLog ) element ).getCallLog();
                  if( call != null )
                  {
                     String name = call.getDisplayName();
                     return NLS.bind( Messages.tooltip_call_with, name );
                  }
               }
               return Messages.label_call_with;
            }
            else
               if( columnId != null && columnId.equals( "call_company" ) )
               {
                  if( element instanceof TableCallLog )
                  {
                     CallLog call = ( ( TableCallLog ) element ).getCallLog();
                     if( call != null )
                     {
                        String company = call.getCompany();
                        return NLS.bind( Messages.tooltip_company, company );
                     }
                  }
                  return Messages.label_company;
               }
               else
                  if( columnId != null && columnId.equals( "call_phone_number" ) )
                  {
                     if( element instanceof TableCallLog )
                     {
                        CallLog call = ( ( TableCallLog ) element ).getCallLog();
                        if( call != null )
                        {
                           String phonenumber = call.getPhoneNumber();
                           return NLS.bind( Messages.tooltip_phone_number, phonenumber );
                        }
                     }
                     return Messages.label_phone_number;
                  }
                  else
                     if( columnId != null && columnId.equals( "call_time" ) )
                     {
                        if( element instanceof TableCallLog )
                        {
                           CallLog call = ( ( TableCallLog ) element ).getCallLog();
                           if( call != null )
                           {
                              Date date = call.getStartTime();

                              String dateStr = _timeFormat.format( date );
                              return NLS.bind( Messages.tooltip_time, dateStr );
                           }
                        }
                        return Messages.label_time;
                     }
                     else
                        if( columnId != null && columnId.equals( "call_start_time" ) )
                        {
                           if( element instanceof TableCallLog )
                           {
                              CallLog call = ( ( TableCallLog ) element ).getCallLog();
                              if( call != null )
                              {
                                 Date date = call.getStartTime();

                                 String dateStr = _timeFormat.format( date );
                                 return NLS.bind( Messages.tooltip_start_time, dateStr );
                              }
                           }
                           return Messages.label_start_time;
                        }
                        else
                           if( columnId != null && columnId.equals( "call_duration" ) )
                           {
                              if( element instanceof TableCallLog )
                              {
                                 CallLog call = ( ( TableCallLog ) element ).getCallLog();
                                 if( call != null )
                                 {
                                    Date startTime = call.getStartTime();
                                    Date endTime = call.getEndTime();
                                    if( startTime != null && endTime != null )
                                    {
                                       long duration = endTime.getTime() - startTime.getTime();
                                       return NLS.bind( Messages.tooltip_duration, formatDuration( duration ) );
                                    }
                                 }
                              }
                              return Messages.label_duration;
                           }
                           else
                              if( columnId != null && columnId.equals( "call_date" ) )
                              {
                                 if( element instanceof TableCallLog )
                                 {
                                    CallLog call = ( ( TableCallLog ) element ).getCallLog();
                                    if( call != null )
                                    {
                                       Date date = call.getStartTime();

                                       String dateStr = _dateFormat.format( date );
                                       return NLS.bind( Messages.tooltip_date, dateStr );
                                    }
                                 }
                                 return Messages.label_date;
                              }
         }
      }
      return super.getColumnToolTipText( element, index );
   }

   /**
    * Splits milliseconds into hours, minutes and seconds. For 3725000 ms, seconds is 3725000 %
    * 60000 / 1000 = 5, minutes is 3725000 % 3600000 / 60 / 1000 = 2 and hours is 1, giving
    * 1:02:05. For 65000 ms there are no hours and the result is 1:05. Hours are not capped, so
    * 90000000 ms gives 25:00:00.
    */
   private String formatDuration( long duration )
   {
      long seconds = duration % 60000 / 1000;
      long minutes = duration % 3600000 / 60 / 1000;
      long hours = duration / 3600000;

      StringBuilder buffer = new StringBuilder();

      // seconds always take two digits
      String secondsStr = ( seconds > 9 ? "" : "0" ) + seconds;

      // Minutes get a leading zero only after an hour part; without hours they print as they are,
      // so 9 minutes 5 seconds gives 9:05.
      if( hours > 0 )
      {
         buffer.append( hours ).append( ":" );

         if( minutes > 9 )
         {
            buffer.append( minutes ).append( ":" ).append( secondsStr );
         }
         else
         {
            buffer.append( "0" ).append( minutes ).append( ":" ).append( secondsStr );
         }
      }
      else
      {
         buffer.append( minutes ).append( ":" ).append( secondsStr );
      }

      return buffer.toString();
   }

}
