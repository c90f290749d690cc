package com.ibm.collaboration.realtime.calendar.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Extracts dial-in phone numbers and a passcode from free text.
 */
public class PhoneNumberAndPasscodeParser {

	/**
	 * Parses the file named by args[0]; without arguments it does nothing.
	 */
	public static void main(String[] args) {
		if (args.length <= 0)
			return;

		Object test = null;
		String s;
		try {
			byte[] ab = readFile(args[0]);
			s = new String(ab);
		} catch (Exception e) {
			log("Unable to read file: " + args[0], Level.WARNING);
			return;
		}

		log(s, Level.FINE);

		log("______________________________________________________________________________", Level.FINE);
		PhoneNumberAndPasscodeParser p = new PhoneNumberAndPasscodeParser();
		p.pppDebugLevel = 0;

		boolean ifSucess = p.parse(s);
		log("PhoneNumberAndPasscodeParser.parse = " + ifSucess, Level.FINE);
		String[] phoneNumbers = p.getPhoneNumbers();
		for (int i = 0; (phoneNumbers != null) && (i < phoneNumbers.length); i++)
			log("Phone number " + Integer.toString(i + 1) + " = " + phoneNumbers[i], Level.FINE);

		log("Passcode = \"" + p.getPasscode() + "\"", Level.FINE);
	}

	/**
	 * Only the int constants are used, as the level argument of log.
	 */
	public class Level {
		final int val;

		public Level(int val) {
			this.val = val;
		}

		public static final int WARNING = 1;
		public static final int FINE = 2;
	}

	private static void log(final String msg, final int level) {

	}

	// Stuff to keep track of found phone numbers.
	private final PhoneNumberList phoneNumberList = new PhoneNumberList();

	// Stuff to keep track of found passcode.
	private String unlikelyPasscode = null;
	private String passcode = null;
	private boolean ifPasscodeDetermined = false;
	public static final int IS_UNKNOWN = 0;
	public static final int IS_POSSIBLE = 1;
	public static final int IS_KNOWN = 2;

	/**
	 * IS_KNOWN needs a confident passcode; an unlikely one alone only gives IS_POSSIBLE.
	 */
	public int isPasscodeKnown() {
		int isKnown = IS_UNKNOWN;
		if (passcode != null) {
			isKnown = IS_KNOWN; // high level of confidence
		} else if (unlikelyPasscode != null) {
			isKnown = IS_POSSIBLE; // low level of confidence
		}
		return isKnown;
	}

	public int isPhoneNumberKnown() {
		int isKnown = IS_UNKNOWN;
		if (phoneNumberList.phoneNumbers.size() > 0) {
			isKnown = IS_KNOWN; // high level of confidence
		} else if (unlikelyPhoneNumber != null) {
			isKnown = IS_POSSIBLE; // low level of confidence
		}
		return isKnown;
	}

	/**
	 * Returns null, not an empty array, when nothing was found. The unlikely number is used only
	 * when the ranked list is empty.
	 */
	public String[] getPhoneNumbers() {
		String[] phoneNumbers = null;

		if (phoneNumberList.phoneNumbers.size() > 0) {
			phoneNumbers = new String[phoneNumberList.phoneNumbers.size()];
			for (int i = 0; i < phoneNumbers.length; i++) {
				phoneNumbers[i] = (phoneNumberList.phoneNumbers.get(i)).phoneNumber;
			}
		} else if (unlikelyPhoneNumber != null) {
			phoneNumbers = new String[1];
			phoneNumbers[0] = unlikelyPhoneNumber;
		}

		return phoneNumbers;
	}

	public String getPasscode() {
		String s = null;
		if (passcode != null)
			s = passcode;
		else if (unlikelyPasscode != null)
			s = unlikelyPasscode;
		return s;
	}

	private boolean ifConfidentialStringFound;

	public boolean ifConfidential() {
		return ifConfidentialStringFound;
	}

	// /////////////////////////////////////////////////////////////////////////////

	public boolean parse(final String inString) {
		// The tokenizer lowercases the input, so every label compared below is lowercase.
		final NumericStringTokenizer st = new NumericStringTokenizer(inString);
		// last non-numeric, non-punctuation word seen
		String lastWord = null;
		// Only the state machine is reset here. Found numbers, passcodes and lastToken carry over,
		// so a second parse adds to the first.
		state = STATE_HOME;

		// determine if the passcode has been found
		for (final boolean[] ab = new boolean[1]; st.hasMoreTokens();) {
			// get the next token and check if it is numeric
			newToken = st.nextToken(ab);

			if (pppDebugLevel > 2)
				log("state=" + state + "\t\"" + newToken + "\"", Level.FINE);

			// look to see if a string containing "confidential" is found in this
			// speach transcript (there shall we no numeric strings involved)
			if (ifLookForConfidential) {
				if (!ifConfidentialStringFound) {
					if (!ab[0]) {
						if (newToken.indexOf("confidential") >= 0)
							ifConfidentialStringFound = true;
					}
				}
			}

			// detect phone number punctuation just to make code in this method
			// more readoable
			boolean ifThisTokenIsPunctuation = !ab[0] && isPhoneNumberPunctuation(newToken);

			// state machine to parse phone numbers
			switch (state) {
			case STATE_HOME:
				if (ab[0]) {
					// A three-digit token not starting with 0 may be an area code. The token
					// before it is kept so that an opening '(' can be checked later.
					if ((newToken.length() == 3) && (newToken.charAt(0) != '0') && !ifEndsWithPasscodeLabel(lastToken)) {
						state = STATE_3;
						DDDddddddd = newToken; // temporary storage of possible
						// phone number
						prefixDDDddddddd = lastToken;
					} else if ((newToken.length() == 10) && (newToken.charAt(0) != '0')) {
						// test phone number assuming area code included:
						// DDDddddddd
						if (PhoneNumber.ifLikelyPhoneNumberPrefix(newToken) || ifEndsWithPhoneNumberLabel(lastToken)) {
							// A ten-digit number is confident only with a toll-free prefix or a
							// "toll free" label. Otherwise only the first such number is kept, as
							// unlikely.
							phoneNumberList.add(newToken, lastWord);
						} else if (unlikelyPhoneNumber == null) {
							unlikelyPhoneNumber = newToken;
						}
					}

					else if ((newToken.length() == 11) && (newToken.charAt(0) == '1')
							&& !(subToken = newToken.substring(1)).startsWith("0")) {
						// test phone number with 1 before area code included:
						// 1DDDddddddd
						if (PhoneNumber.ifLikelyPhoneNumberPrefix(subToken) || ifEndsWithPhoneNumberLabel(lastToken)) {
							phoneNumberList.add(subToken, lastWord);
						} else if (unlikelyPhoneNumber == null) {
							unlikelyPhoneNumber = subToken;
						}
					}

					// test passcode
					else if (!ifPasscodeDetermined) {
						final boolean ifPreviousTokenMayContainPasscode = ifEndsWithPasscodeLabel(lastToken);
						if (ifPreviousTokenMayContainPasscode) {

							// append any additional punctuation and possible
							// password
							final StringBuffer sb = new StringBuffer(newToken);
							// After a label, digit runs split by a single " " or "-" are joined,
							// e.g. "passcode: 123 4567" gives 1234567. A separator not followed by
							// digits is still consumed.
							for (int i; (i = st.nextTokenMatching(labeledPasscodePunctuation)) >= 0;) {
								// At this point, either "-" or " " punctuation
								// has been found, depending
								// on value of i. Decide what to do to possibly
								// find a password
								// among any following long sequence of digits
								final String s = st.peekNextToken(ab);
								if (ab[0] && (s != null)) {
									final String s2 = st.nextToken(null); // purge this token
									sb.append(s2);
								} else
									break;
							}
							newToken = sb.toString();
						}

						// Candidates have 4 to 10 digits; only 5 to 7 count as a likely length.
						if ((newToken.length() >= MIN_PASSCODE_LENGTH)
								&& (newToken.length() <= MAX_PASSCODE_LENGTH)) {
							if (isLikelyPasscodeLength(newToken)) {
								// highest possible level of confidence
								// "conference password" label
								ifPasscodeDetermined = ifPreviousTokenMayContainPasscode;
								if (ifPasscodeDetermined) {
									passcode = newToken;
								} // next level of confidence, passcode entered
								// after a phone number
								else if (phoneNumberList.phoneNumbers.size() > 0) {
									if (passcode == null)
										passcode = newToken;
								} // low level of confidence, passcode could be
								// part of a different number
								else if ((unlikelyPasscode == null) || !isLikelyPasscodeLength(unlikelyPasscode)) {
									unlikelyPasscode = newToken;
								}
							}

							// guess at a passcode without regard for max
							// passcode length, but only if
							// previous phone number was found
							else if ((unlikelyPasscode == null) && (phoneNumberList.phoneNumbers.size() > 0)) {
								unlikelyPasscode = newToken;
							}
						}
					}
				}
				break;
			case STATE_3:
				// A ')' that closes a '(' before the area code counts as punctuation. It is
				// flagged so that lastWord does not become ")".
				if (ifThisTokenIsPunctuation || isPhoneNumberAreaCodePunctuation(newToken)) {
					state = STATE_3_;
					ifThisTokenIsPunctuation = true;
				} else
					state = STATE_HOME;
				break;
			case STATE_3_:
				if ((newToken.length() == 3) && ab[0]) {
					state = STATE_3_3;
					dddDDDdddd = newToken;
				} else if ((newToken.length() == 7) && ab[0]) {
					// Area code plus seven digits is only unlikely, and it overwrites any earlier
					// unlikely number.
					unlikelyPhoneNumber = DDDddddddd + newToken;

					state = STATE_HOME;
				} else
					state = STATE_HOME;
				break;
			case STATE_3_3:
				if (ifThisTokenIsPunctuation) {
					state = STATE_3_3_;
				} else
					state = STATE_HOME;
				break;
			case STATE_3_3_:
				if ((newToken.length() == 4) && ab[0]) {
					// lastWord is still the word before the area code, since digits and
					// punctuation never update it.
					phoneNumberList.add(DDDddddddd + dddDDDdddd + newToken, lastWord);
				}
				// Any token ends the sequence. Tokens consumed in these states are never rechecked
				// as a phone number or passcode.
				state = STATE_HOME;
				break;
			}

			// update the word just before
			if (!ab[0] && !ifThisTokenIsPunctuation && (newToken.trim().length() > 0)) {
				lastWord = newToken;
			}
			lastToken = newToken;
		}

		// True only when both the phone number and the passcode are confident.
		return ((isPhoneNumberKnown() == IS_KNOWN) && (isPasscodeKnown() == IS_KNOWN));
	}

	private int pppDebugLevel;

	private String lastToken = "";

	private String newToken;

	private String subToken;

	private static final boolean ifLookForConfidential = true;

	// State machine variables for detecting DDD ddddddd phone number
	private int state;
	private String DDDddddddd;
	private String dddDDDdddd;
	private String prefixDDDddddddd;
	private String unlikelyPhoneNumber;

	static private final int STATE_HOME = 0; // waiting for a start condition
	// (first DDD)
	static private final int STATE_3 = 1; // found first DDD, looking for
	// puctuation
	static private final int STATE_3_ = 2; // found first DDD and punctuation
	// (looking for second DDD)
	static private final int STATE_3_3 = 3; // found DDD-DDD, looking for
	// punctuation
	static private final int STATE_3_3_ = 4; // found DDD-DDD and punctuation,
	// looking for the last DDDD

	static private final int MIN_PASSCODE_LENGTH = 4;
	static private final int MAX_PASSCODE_LENGTH = 10;

	static private final int MIN_LIKELY_PASSCODE_LENGTH = 5;
	static private final int MAX_LIKELY_PASSCODE_LENGTH = 7;

	private static final String phoneNumberPunctuation = ".,:;_";

	private static final String[] labeledPasscodePunctuation = { " ", "-" };

	/**
	 * Accepts a lone "-" or " ", or up to 5 chars that reduce to nothing or one of ".,:;_" once
	 * '-' becomes a space and spaces are trimmed, e.g. " - " or ". ".
	 */
	private boolean isPhoneNumberPunctuation(final String s) {
		boolean success = false;

		if (s.equals("-") || s.equals(" ")) {
			success = true;
		} else if (s.length() <= 5) {
			// Remove '-' & combine other punctuation
			final String s2 = stringReplace(s, '-', " ");
			int i = 0;
			int i2 = s2.length();
			while (s2.charAt(i) == ' ') {
				i++;
				if (i >= i2)
					break;
			}
			while ((i2 > i) && (s2.charAt(i2 - 1) == ' '))
				i2--;
			final String s3 = s2.substring(i, i2);
			if ((s3.length() <= 1) && (phoneNumberPunctuation.indexOf(s3) >= 0)) {
				success = true;
			}
		}

		return success;
	}

	/**
	 * True if the token closes an area code opened with '(': it starts with
	 * ')' and any '-' in it is its last character.
	 * 
	 * @param s
	 *            String
	 * @return boolean
	 */
	private boolean isPhoneNumberAreaCodePunctuation(final String s) {
		boolean success = false;

		// prefixDDDddddddd is the token before the area code, e.g. "call (" before "800".
		if (prefixDDDddddddd.trim().endsWith("(")) {
			// Remove leading white space, if any
			final String s2 = s.trim();

			// Look for initial ')'
			int i = 0;
			// ") " and ")-" pass, while ")-x" fails, because a '-' must be the last character.
			if (s2.startsWith(")")) {
				// Look for optional '-'
				i++;
				for (; i < s2.length(); i++) {
					final char c = s2.charAt(i);
					if (c == ' ')
						continue;
					if (c == '-') {
						i++;
						break;
					}
				}
				if (i == s2.length()) {
					success = true;
				}
			}
		}

		return success;
	}

	private boolean isLikelyPasscodeLength(final String s) {
		boolean success = false;

		if ((s.length() >= MIN_LIKELY_PASSCODE_LENGTH) && (s.length() <= MAX_LIKELY_PASSCODE_LENGTH))
			success = true;

		return success;
	}

	/**
	 * Strips one trailing '*', then trailing ':', '=' and blanks, e.g. "conference passcode *: "
	 * matches "passcode". The leading space in " id" keeps words like "paid" out. The broader
	 * labels apply only once a phone number is known.
	 */
	private boolean ifEndsWithPasscodeLabel(final String s) {
		// remove trailing * if any
		String s2 = s.trim();
		if (s2.endsWith("*")) {
			s2 = s2.substring(0, s2.length() - 1).trim();
		}

		// remove trailing blanks, ':', and '=' if any
		while (s2.endsWith(" ") || s2.endsWith(":") || s2.endsWith("="))
			s2 = s2.substring(0, s2.length() - 1).trim();

		// Search for passcode labels; the broader labels only count once a
		// phone number has been found
		String[] strings = null;
		if (phoneNumberList.phoneNumbers.size() > 0) {
			strings = new String[] { "passcode", "pc", "meeting number", "conference number", "code", "p/c", "password", "pw", "pwd", " id" };
		} else {
			strings = new String[] { "passcode", "pc", "meeting number", "conference number", " id" };
		}

		boolean ifEndsWithMatchingString = false;
		for (int i = 0; i < strings.length; i++) {
			if (s2.endsWith(strings[i])) {
				ifEndsWithMatchingString = true;
				break;
			}
		}
		return ifEndsWithMatchingString;
	}

	private boolean ifEndsWithPhoneNumberLabel(final String s) {
		// remove trailing blanks, ':', and '=' if any
		String s2 = s.trim();
		while (s2.endsWith(":") || s2.endsWith("="))
			s2 = s2.substring(0, s2.length() - 1).trim();

		// Search for phone number labels
		String[] strings = null;
		strings = new String[] { "toll free" };

		boolean ifEndsWithMatchingString = false;
		for (int i = 0; i < strings.length; i++) {
			if (s2.endsWith(strings[i])) {
				ifEndsWithMatchingString = true;
				break;
			}
		}
		return ifEndsWithMatchingString;
	}

	private static class PhoneNumber {
		/**
		 * The index order drives the ranking in PhoneNumberList.add. Entries 0 and 5 are never
		 * used by ifLikelyPhoneNumberPrefix.
		 */
		public static String[] prefix = { "", "877", "888", "866", "800", "8" };

		public String phoneNumber;
		public int sortPriority;

		public PhoneNumber(final String phoneNumber, final int sortPriority) {
			this.phoneNumber = phoneNumber;
			this.sortPriority = sortPriority;
		}

		public static boolean ifLikelyPhoneNumberPrefix(final String s) {
			boolean yes = false;
			if (s.startsWith(prefix[1]) || s.startsWith(prefix[2]) || s.startsWith(prefix[3]) || s.startsWith(prefix[4])) {
				yes = true;
			}
			return yes;
		}
	}

	private static class PhoneNumberList {
		ArrayList<PhoneNumber> phoneNumbers;

		public PhoneNumberList() {
			phoneNumbers = new ArrayList<PhoneNumber>(4);
		}

		// add phoneNumber to the list ranked according to priority
		public void add(final String phoneNumber, final String WordPreceedingPhoneNumber) {
			// Rank: 877 is 9, 888 is 8, 866 is 7, 800 is 6, other numbers starting with 8 are 5,
			// and everything else is 1. A standalone "usa" in the preceding word adds 10, e.g.
			// "usa" before 8005551234 gives 16.
			int ii = 1;
			if (phoneNumber.startsWith(PhoneNumber.prefix[1]))
				ii = 9;
			else if (phoneNumber.startsWith(PhoneNumber.prefix[2]))
				ii = 8;
			else if (phoneNumber.startsWith(PhoneNumber.prefix[3]))
				ii = 7;
			else if (phoneNumber.startsWith(PhoneNumber.prefix[4]))
				ii = 6;
			else if (phoneNumber.startsWith(PhoneNumber.prefix[5]))
				ii = 5;

			if (WordPreceedingPhoneNumber != null) {
				int i = 0;
				for (int k; (k = WordPreceedingPhoneNumber.indexOf("usa", i)) >= 0;) {
					// favor a phone number labeled "usa"
					i = k + 3; // restart search at next character position

					// If something other than white space immediately before
					// or after "usa", don't count it
					if ((k > 0) && (Character.isWhitespace(WordPreceedingPhoneNumber.charAt(k - 1)) == false))
						continue;
					// Accepts "usa" only when it is bounded by whitespace or the ends of the word.
					if ((i != WordPreceedingPhoneNumber.length()) && (Character.isWhitespace(WordPreceedingPhoneNumber.charAt(i)) == false))
						continue;

					ii += 10;
					break;
				}
			}

			PhoneNumber p = new PhoneNumber(phoneNumber, ii);
			// Inserts before the first lower rank, so the list stays descending and equal ranks
			// keep their arrival order.
			for (int i = 0; i < phoneNumbers.size(); i++) {
				PhoneNumber p1 = phoneNumbers.get(i);
				if (p.sortPriority > p1.sortPriority) {
					phoneNumbers.add(i, p);
					return;
				}
			}
			phoneNumbers.add(p);
		}
	}

	/**
	 * Splits a string into tokens that are either runs of digits or runs of
	 * non-digit characters.
	 */
	private static class NumericStringTokenizer {
		public static final String digits = "0123456789";

		private final StringTokenizer st;
		private String stNextToken;
		private String nextString;
		private boolean ifNextStringIsNumeric;

		public NumericStringTokenizer(String str) {
			// With delimiters returned, each digit comes back as its own token; getNextString
			// merges them into runs.
			st = new StringTokenizer(str.toLowerCase(), digits, true);
			// Priming: getNextToken is seeded with "", and getNextString loads the first run, so
			// there is always one token of lookahead.
			getNextToken(false);
			getNextString(false);
		}

		public boolean hasMoreTokens() {
			if (nextString != null)
				return true;
			return false;
		}

		public String nextToken(final boolean[] ab) throws NoSuchElementException {
			if (nextString == null)
				throw new NoSuchElementException("NumericStringTokenizer");
			if (ab != null)
				ab[0] = ifNextStringIsNumeric;
			return getNextString(true);
		}

		/**
		 * If the next token equals one of the strings in "matches", consume it
		 * and return its index in "matches"; otherwise return -1.
		 * 
		 * @param matches
		 *            String[]
		 * @return int
		 */
		public int nextTokenMatching(final String[] matches) {
			int k = -1;
			if (nextString == null)
				return -1;

			for (int j = 0; j < matches.length; j++) {
				if (nextString.equals(matches[j])) {
					getNextString(true);
					k = j;
					break;
				}
			}

			return k;
		}

		public String peekNextToken(final boolean[] ab) throws NoSuchElementException {
			if (ab != null)
				ab[0] = (nextString == null) ? false : ifNextStringIsNumeric;
			return nextString;
		}

		/**
		 * Returns the current run when asked and loads the next one, merging consecutive single
		 * digits into one numeric run.
		 */
		private String getNextString(final boolean ifReturnCurrentNextString) {
			String s = ifReturnCurrentNextString ? nextString : null;

			this.nextString = null;
			this.ifNextStringIsNumeric = false;

			// In order for adjacent strings of digits to be found let's wrap
			// the StringTokenizer to return only runs that are all digits or
			// all non-digits
			if (stNextToken != null)
			{
				this.nextString = getNextToken(true);
				if ((nextString.length() == 1) && (digits.indexOf(nextString) >= 0)) {
					final StringBuffer s2 = new StringBuffer(nextString);
					for (; (stNextToken != null) && (stNextToken.length() == 1) && (digits.indexOf(stNextToken) >= 0);) {
						s2.append(getNextToken(true)); // append digit
					}
					this.nextString = s2.toString(); // numeric
					this.ifNextStringIsNumeric = true;
				}
			}

			return s;
		}

		private String getNextToken(final boolean ifAdvance) {
			if (!ifAdvance) {
				// Seeding with "" lets the advance below run on the first call; after the input is
				// exhausted, stNextToken is null.
				stNextToken = "";
			}
			String stNextToken;
			if ((stNextToken = this.stNextToken) != null) {
				this.stNextToken = st.hasMoreTokens() ? st.nextToken() : null;
			}
			return stNextToken;
		}
	}

	public static String stringReplace(String haystack, char oldChar, final String newStr) {
		for (int i = 0; (i = haystack.indexOf(oldChar, i)) >= 0;) {
			haystack = haystack.substring(0, i) + newStr + haystack.substring(i + 1);
			// Skipping past newStr avoids rescanning it, e.g. ("a-b", '-', " ") gives "a b".
			i += newStr.length();
		}
		return haystack;
	}

	/**
	 * Reads the whole file in one call. It throws for a missing, non-regular or empty file, or for
	 * a short read.
	 */
	public static byte[] readFile(String s) throws Exception {
		File file = new File(s);
		if (!file.exists())
			throw new Exception("Can't find file \"" + s + "\"");
		if (!file.isFile() || (file.length() == 0L))
			throw new Exception("Can't use file \"" + s + "\"");
		else {
			try {
				final byte[] ab = new byte[(int) file.length()];
				FileInputStream fileinputstream = new FileInputStream(file);
				int i = fileinputstream.read(ab);
				fileinputstream.close();
				if (i != ab.length)
					throw new Exception("Can't read entire file \"" + s + "\": " + i + "/" + Integer.toString(ab.length));
				return ab;
			} catch (IOException ioexception) {
				throw new Exception("Can't read file \"" + s + "\":" + ioexception.getMessage());
			}
		}

	}
}
