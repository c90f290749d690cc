/*
 * Reads command-line options in main, then searches an XML file for records and prints the matches
 * as fixed-width text columns. main checks that a readable input file was given and that exactly
 * one of two search options is set, then calls printRecords. printRecords calls findRecords to
 * collect the matching records as Properties, then pads each field to a column width. The option
 * flags, the arguments copy and the decoded strings are static state that main, getArgument and
 * printUsage share. The static initializer fills that state when the class loads, before main
 * runs.
 */
package com.ibm.keymanager.tools;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Command line tool that searches the entries of an XML data file and prints
 * the matching ones as a formatted table.
 */
public class EKMDataParser {
   private static final String entryTag; // Entry index name
   private static final String keyTag;
   private static String defaultValue;
   /**
    * These six names serve both as header text and as the element names looked up in each record's
    * Properties, so a header label and the field printed under it use the same string.
    */
   public static final String nameTag;
   public static final String fifthColumn;
   public static final String thirdColumn;
   public static final String firstColumn;
   public static final String secondColumn;
   public static final String fourthColumn;
   public static final String sixthColumn;
   // Input values
   static String[] arguments;
   /**
    * main sets these as it parses options, then requires fileSet and exactly one of filterSet and
    * tableSet.
    */
   static boolean filterSet;
   static boolean tableSet;
   static boolean fileSet;
   /**
    * Holds the regex patterns and message fragments that main, getArgument and printUsage pick by
    * index; the static initializer fills all 18 slots.
    */
   private static String[] strings_0;

   /**
    * Returns one Properties per match, built from the direct element children of an entry; an
    * entry is added once for each matching tagName element it contains, so it can appear more than
    * once.
    */
   public static ArrayList findRecords(String inputFile, String tagName, String findKey) {
      ArrayList result = new ArrayList();
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         DocumentBuilder builder = factory.newDocumentBuilder();
         // Do not resolve external entities.
         builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
               return new InputSource(new StringReader(""));
            }
         });
         Document doc = builder.parse(inputFile);
         doc.getDocumentElement();
         // getElementsByTagName searches all descendants, so entry elements nested at any depth
         // are included, in document order.
         NodeList listOfEntries = doc.getElementsByTagName(entryTag);
         // Go through all entries.
         for (int s = 0; s < listOfEntries.getLength(); s++) {
            Element firstPersonElement = (Element) listOfEntries.item(s);
            // This is also a descendant search, so a tagName element deeper inside the entry can
            // still select it.
            NodeList firstNameList = firstPersonElement.getElementsByTagName(tagName);
            // Find the children whose value matches findKey.
            for (int i = 0; i < firstNameList.getLength(); i++) {
               Node firstNode = firstNameList.item(i);
               if (firstNode.hasChildNodes()) {
                  // Only the first child is compared; if that child is an element, getNodeValue
                  // returns null and the next check skips it.
                  String firstName = firstNode.getFirstChild().getNodeValue();
                  if (firstName != null) {
                     if (firstName.equalsIgnoreCase(findKey)) {
                        // Only direct children are copied, for example <a>x</a> becomes a=x. Empty
                        // elements are skipped, and a repeated name keeps its last value because
                        // setProperty overwrites.
                        NodeList elements = firstPersonElement.getChildNodes();
                        Properties properties = new Properties();
                        for (int cnt = 0; cnt < elements.getLength(); cnt++) {
                           Node item = elements.item(cnt);
                           if ((item.getNodeType() == Node.ELEMENT_NODE) && item.hasChildNodes()) {
                              String itemValue = item.getFirstChild().getNodeValue();
                              String itemName = item.getNodeName();
                              properties.setProperty(itemName, itemValue);
                           }
                        }
                        // END - Copy it into the properties
                        result.add(properties);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // After any parse or I/O failure, the records collected up to that point are still
         // returned.
         e.printStackTrace();
      }
      // The result is always an array list, which might have no content.
      return result;
   }

   /**
    * When replaceTag is true, a header row is printed first, with widths 21, 21, 6, 28 and 12 plus
    * two spaces after each. For example, a 5-character name gets 16 pad spaces. A name longer than
    * its width runs the loop zero times and is not cut.
    */
   public static void printRecords(String inputFile, String tagName, String findKey, boolean replaceTag) {
      ArrayList result = findRecords(inputFile, tagName, findKey);
      if (replaceTag == true) {
         System.out.println();
         StringBuffer sb = new StringBuffer();
         String column1 = firstColumn;
         sb.append(column1);
         for (int i = 0; i < 21 - column1.length(); i++) {
            sb.append(" ");
         }
         sb.append(" ");
         sb.append(" ");
         String column2 = secondColumn;
         sb.append(column2);
         for (int i = 0; i < 21 - column2.length(); i++) {
            sb.append(" ");
         }
         sb.append(" ");
         sb.append(" ");
         String column3 = thirdColumn;
         sb.append(column3);
         for (int i = 0; i < 6 - column3.length(); i++) {
            sb.append(" ");
         }
         sb.append(" ");
         sb.append(" ");
         String column4 = fourthColumn;
         sb.append(column4);
         for (int i = 0; i < 28 - column4.length(); i++) {
            sb.append(" ");
         }
         sb.append(" ");
         sb.append(" ");
         String column5 = fifthColumn;
         sb.append(column5);
         for (int i = 0; i < 12 - column5.length(); i++) {
            sb.append(" ");
         }
         sb.append(" ");
         sb.append(" ");
         String column6 = sixthColumn;
         sb.append(column6);
         System.out.println(sb.toString());
         System.out.println(strings_0[6]);
      }
      // Each record is printed after a blank line. A missing second field becomes 21 spaces, and
      // the fourth value is appended with no padding.
      for (int i = 0; i < result.size(); i++) {
         Properties properties = (Properties) result.get(i);
         // Now print the information in an organized way.
         System.out.println();
         StringBuffer sb = new StringBuffer();
         String column1 = properties.getProperty(firstColumn);
         sb.append(column1);
         for (int k = 0; k < 21 - column1.length(); k++) {
            sb.append(" ");
         }
         sb.append(" ");
         sb.append(" ");
         String column2 = properties.getProperty(secondColumn);
         if (column2 != null) {
            sb.append(column2);
            for (int k = 0; k < 21 - column2.length(); k++) {
               sb.append(" ");
            }
         } else {
            for (int k = 0; k < 21; k++) {
               sb.append(" ");
            }
         }
         sb.append(" ");
         sb.append(" ");
         String column3 = properties.getProperty(thirdColumn);
         sb.append(column3);
         for (int k = 0; k < 6 - column3.length(); k++) {
            sb.append(" ");
         }
         sb.append(" ");
         sb.append(" ");
         String column4 = properties.getProperty(fourthColumn);
         sb.append(column4);
         sb.append(" ");
         sb.append(" ");
         String column5 = properties.getProperty(fifthColumn);
         sb.append(column5);
         for (int k = 0; k < 12 - column5.length(); k++) {
            sb.append(" ");
         }
         sb.append(" ");
         sb.append(" ");
         String column6 = properties.getProperty(sixthColumn);
         if (column6 != null) {
            sb.append(column6);
            // The sixth value is padded to 42 characters; when it is absent, nothing is appended
            // after the fifth column's separator.
            for (int k = 0; k < 42 - column6.length(); k++) {
               sb.append(" ");
            }
         }
         System.out.println(sb.toString());
      }
   }

   public static void main(String[] args) {
      // getArgument reads option values from this copy, so it sees the values as passed, not the
      // trimmed args entries.
      arguments = args.clone();
      String inputFile = null;
      String findKey = null;
      String tagName = null;
      // Phase 1 - Parse cmd line.
      for (int i = 0; i < args.length; i++) {
         args[i] = args[i].trim();
         Pattern p = Pattern.compile(strings_0[14]);
         Matcher m = p.matcher(args[i]);
         if (m.matches() == true) {
            i++;
            if ((inputFile = getArgument(i)) == null) {
               return;
            }
            try {
               // Open and close the file to check that it can be read.
               FileInputStream fileInData = new FileInputStream(inputFile);
               fileInData.close();
            } catch (Exception e) {
               System.out.println(strings_0[12] + inputFile + strings_0[10] + strings_0[15] + strings_0[13]);
               printUsage();
               return;
            }
            fileSet = true;
         }
         Pattern u = Pattern.compile(strings_0[17]);
         Matcher s = u.matcher(args[i]);
         if (s.matches() == true) {
            i++;
            if ((tagName = getArgument(i)) == null) {
               return;
            }
            tableSet = true;
         }
         Pattern t = Pattern.compile(strings_0[16]);
         Matcher n = t.matcher(args[i]);
         if (n.matches() == true) {
            i++;
            if ((findKey = getArgument(i)) == null) {
               return;
            }
            filterSet = true;
         }
      }
      if (fileSet == false) {
         printUsage();
         return;
      }
      // Both search options together are rejected before either search runs.
      if ((filterSet == true) && (tableSet == true)) {
         printUsage();
         return;
      }
      // One of the filters is set.
      if ((filterSet == true) ^ (tableSet == true)) {
         if (filterSet == true) {
            // The key is matched first against the first column, then against the second column;
            // only the first call prints the header, so both result sets appear under one header.
            printRecords(inputFile, firstColumn, findKey, true);
            printRecords(inputFile, secondColumn, findKey, false);
         }
         if (tableSet == true) {
            // In this mode the third column is matched against the value given with the table
            // option.
            printRecords(inputFile, thirdColumn, tagName, true);
         }
         return;
      } else {
         System.out.println(strings_0[11]);
         printUsage();
         return;
      }
   }

   /**
    * Returns the option value at index when it matches pattern strings_0[2]; otherwise it prints a
    * message naming the preceding option and the usage, and returns null, which main takes as a
    * signal to stop.
    */
   private static String getArgument(int index) {
      Pattern p = Pattern.compile(strings_0[2]);
      // If the next parameter is not there.
      if (index >= arguments.length) {
         // With index past the end, index minus one is the last argument, which is the option that
         // expected a value.
         System.out.println(strings_0[1] + arguments[--index] + strings_0[4]);
         printUsage();
         return null;
      }
      Matcher m = p.matcher(arguments[index]);
      if (m.matches() == true) {
         return arguments[index];
      } else {
         System.out.println(strings_0[5] + arguments[index] + strings_0[0] + strings_0[3] + arguments[--index]);
         printUsage();
         return null;
      }
   }

   /**
    * Prints the three usage lines in a fixed order of 8, 9, then 7.
    */
   private static void printUsage() {
      System.out.println(strings_0[8]);
      System.out.println(strings_0[9]);
      System.out.println(strings_0[7]);
   }

   static {
      // The column fields are assigned first, then the 18 message slots, then strings_0 is
      // published in one assignment so no partly filled array is ever visible.
      String[] decoded = new String[18];
      secondColumn = toDecodedString(xorChars(""));
      keyTag = toDecodedString(xorChars(""));
      firstColumn = toDecodedString(xorChars(""));
      fourthColumn = toDecodedString(xorChars(""));
      thirdColumn = toDecodedString(xorChars(""));
      sixthColumn = toDecodedString(xorChars(""));
      fifthColumn = toDecodedString(xorChars(""));
      nameTag = toDecodedString(xorChars(""));
      entryTag = toDecodedString(xorChars(""));
      decoded[0] = toDecodedString(xorChars(""));
      decoded[1] = toDecodedString(xorChars(""));
      decoded[2] = toDecodedString(xorChars(""));
      decoded[3] = toDecodedString(xorChars(""));
      decoded[4] = toDecodedString(xorChars(""));
      decoded[5] = toDecodedString(xorChars(""));
      decoded[6] = toDecodedString(xorChars(""));
      decoded[7] = toDecodedString(xorChars(""));
      decoded[8] = toDecodedString(xorChars(""));
      decoded[9] = toDecodedString(xorChars(""));
      decoded[10] = toDecodedString(xorChars(""));
      decoded[11] = toDecodedString(xorChars(""));
      decoded[12] = toDecodedString(xorChars(""));
      decoded[13] = toDecodedString(xorChars(""));
      decoded[14] = toDecodedString(xorChars(""));
      decoded[15] = toDecodedString(xorChars(""));
      decoded[16] = toDecodedString(xorChars(""));
      decoded[17] = toDecodedString(xorChars(""));
      strings_0 = decoded;
      defaultValue = toDecodedString(xorChars(""));
      arguments = null;
   }

   // Single-char strings get their only char XOR-ed with 0x1a.
   private static char[] xorChars(String input) {
      char output[] = input.toCharArray();
      if (output.length == 1) {
         output[0] ^= 0x1a;
      }
      return output;
   }

   // XORs each char with a rotating key.
   private static String toDecodedString(char value[]) {
      for (int i = 0; i < value.length; i++) {
         switch (i % 5) {
            case 0:
               value[i] ^= 'J';
               break;
            case 1:
               value[i] ^= '4';
               break;
            case 2:
               value[i] ^= 'J';
               break;
            case 3:
               value[i] ^= '1';
               break;
            default:
               value[i] ^= 0x1a;
               break;
         }
      }
      return new String(value).intern();
   }
}
