/*
 * Reads a buddy-list text file into a list of Group objects holding Person members, and writes
 * such a list back out. parse picks a line format from the version string on the first line, then
 * walks the remaining lines. Each 'G' line becomes the current group through setCurrentGroup, and
 * each later 'U' line is parsed into a Person and appended to that group. partnerList and
 * currGroup are instance state reset at the start of every parse, so one instance should not parse
 * two inputs at once. writeList emits the 3.1.2 layout, which parseGroup and parseUser15 read
 * back.
 */
package com.ibm.collaboration.realtime.imhub;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SametimeConnectListParser {

	// Instantiate a static final logger object to be used in the log messages
	private static final Logger logger = Logger.getLogger(SametimeConnectListParser.class
	        .getPackage().getName());

	public class Person {
		public String internetEmail = null;

		public String displayName = null;

		public boolean isExternal = false;
	}

	public class AOLPerson extends Person {
		public AOLPerson() {
			super();
		}
	}

	public class Group {
		public String groupName = null;

		public boolean isDynamic = false;

		public String parentGroupName = null;

		public String groupID = null;

		protected List<Person> members = null;

		/**
		 * Null is ignored, so a user line that failed to parse adds nothing.
		 */
		public void addMember(Person person) {
			if (person != null)
				(this.getMembers()).add(person);
		}

		/**
		 * Created lazily, so a group built without members still returns an empty, mutable list.
		 */
		public List<Person> getMembers() {
			if (this.members == null)
				this.members = new ArrayList<Person>();
			return this.members;
		}
	}

	public SametimeConnectListParser() {
		super();
	}

	protected String blFilename = null;

	protected Group currGroup = null;

	protected Group getCurrentGroup() {
		return currGroup;
	}

	/**
	 * A null group is ignored and the previous current group stays, so user lines after a
	 * malformed 'G' line join the earlier group. Group does not override equals, so contains
	 * checks identity and the same object is never listed twice.
	 */
	protected void setCurrentGroup(Group newGroup) {
		if (this.partnerList == null)
			this.partnerList = new ArrayList<Group>();

		if (newGroup == null)
			return;

		if(!partnerList.contains(newGroup))
			this.partnerList.add(newGroup);
		this.currGroup = newGroup;
	}

	/**
	 * Version marker that parse looks for on the first line and that writeList writes as its
	 * header.
	 */
	protected static final String ST155_VERSION_STRING = "3.1.2";

	protected static final String ST20_VERSION_STRING = "3.1.3";
	
	protected static final String ST25_VERSION_STRING = "3.1.3";

	protected String currentVersion = null;

    public List<Group> partnerList = null;

    /**
     * @param reader
     * @throws IOException
     */
    public void parse(Reader reader) throws IOException {
        // Reset so every call starts from an empty list, even when the input is empty.
        partnerList = new ArrayList<Group>();
        currGroup = null;
        BufferedReader bufferedReader = new BufferedReader(reader);
        String line;

        if ((line = bufferedReader.readLine()) == null)
            // end of file reached.
            return;

        // The first line only selects the format, and the loop method then consumes all remaining
        // lines. A first line matching neither marker leaves partnerList empty.
        if (line.indexOf(ST155_VERSION_STRING) != -1)
            parseVersion15(bufferedReader);

        if (line.indexOf(ST20_VERSION_STRING) != -1)
            parseVersion2Plus(bufferedReader);
    }

    public void parse(String blFileName) throws IOException {
        FileReader reader = new FileReader(blFileName);
        try {
            this.parse(reader);
        } finally {
            reader.close();
        }
    }

	/**
	 * @param bufferedReader
	 * @throws IOException
	 */
	protected void parseVersion15(BufferedReader bufferedReader) throws IOException {
		Group tga = null;
		String line;

		while ((line = bufferedReader.readLine()) != null) {
			if (line.length() == 0)
				continue;
			// Lines are classified only by their first character, and anything other than 'G' or
			// 'U' is skipped. A 'U' line needs an earlier 'G' line, because members are added to
			// the current group.
			if (line.charAt(0) == 'G') {
				tga = parseGroup(line);
                this.setCurrentGroup(tga);
			}
			if (line.charAt(0) == 'U') {
				Person tua = parseUser15(line);
                (this.getCurrentGroup()).addMember(tua);
			}
		}
	}

	/**
	 * @param bufferedReader
	 * @throws IOException
	 */
	protected void parseVersion2Plus(BufferedReader bufferedReader) throws IOException {
        Group tga = null;
        String line;

        while ((line = bufferedReader.readLine()) != null) {
            if (line.length() == 0)
                continue;

            if (line.charAt(0) == 'G') {
                tga = parseGroup(line);
                this.setCurrentGroup(tga);
            }
            if (line.charAt(0) == 'U') {
                Person tua = parseUser2Plus(line);
                (this.getCurrentGroup()).addMember(tua);
            }
        }
    }
	
	protected Group parseGroup(String line) {
		Group pg = new Group();
		StringTokenizer toker = new StringTokenizer(line, " ");
		if (toker.countTokens() < 3)
			return null;
		toker.nextToken();
		String guid = (toker.nextToken()).replace(';', ' ');
		String groupName = (toker.nextToken()).replace(';', ' ');

		// The last character of the guid token is a flag and the rest is the id. For example, "G
		// abc3 Team;A O" gives flag '3', groupID "abc", isDynamic true and groupName "Team A". The
		// dynamic and nested branches leave groupID null.
		char versionFlag = guid.charAt(guid.length()-1);
		String realGuid = guid.substring(0, guid.length()-1);		
		
		if (realGuid.startsWith("$ICTDYN$")) {
			String extraToks = realGuid.substring("$ICTDYN$".length());
			pg.isDynamic = true;
		}
		else if(realGuid.indexOf("$ICTNESTED$")>-1){
			// The guid is split at each whole "$ICTNESTED$" marker. The parent name is the
			// second-to-last piece.
			String[] toks = realGuid.split("\\$ICTNESTED\\$");
			String parentName = null;
			if (toks.length >= 2) {
				parentName = toks[toks.length - 2];
			}
			pg.parentGroupName = parentName;
		}
		else if(versionFlag == '3'){
			pg.groupID = realGuid;
			pg.isDynamic = true;
		}
		
		pg.groupName = groupName;
		return pg;
	}

	/**
	 * Drains the tokenizer in order, and returns null rather than an empty array when no tokens
	 * are left.
	 */
	String[] getTokens(StringTokenizer tok2) {
		Vector v = new Vector();
		while (tok2.hasMoreTokens())
			v.add(tok2.nextToken());
		if (v.isEmpty())
			return null;
		return (String[]) v.toArray(new String[v.size()]);
	}

	/**
	 * Splits on spaces and commas, so any missing token raises NoSuchElementException and the
	 * method returns null. For an AOL token only the text before "2::AOL;Instant;Messenger" is
	 * kept, so "joe2::AOL;Instant;Messenger" gives "joe" for both name and address.
	 */
	protected Person parseUser2Plus(String line) {
		Person p = new Person();
		try {
			StringTokenizer scanner = new StringTokenizer(line, " ,");
			scanner.nextToken(); // always "U"

			String email = scanner.nextToken();
			if (email.indexOf("::AOL;Instant;Messenger") != -1) {
				AOLPerson aolP = new AOLPerson();
				p = aolP;
				int endIndex = email
						.indexOf("2::AOL;Instant;Messenger");
				String realUid = email.substring(0, endIndex);
				p.displayName = realUid;
				p.internetEmail = realUid;
			}
			else {
				// Drops the last three characters of the address token. The remaining tokens are
				// rejoined with commas, because commas were consumed as delimiters: "Doe, John"
				// comes back as "Doe,John". When only one token remains, it is used as the display
				// name.
				email = email.substring(0, email.length() - 3);
				String internetName = email.replace(';', ' ');
				String secondName = (scanner.nextToken());
				String realName = null;
				if (scanner.hasMoreTokens()) {

					String resultRealName = "";
					while (scanner.hasMoreTokens()) {
						resultRealName = resultRealName
								+ (scanner.nextToken()).replace(';', ' ');

						if (scanner.hasMoreTokens())
							resultRealName += ",";
					}
					realName = resultRealName;
				}
				else
					realName = secondName.replace(';', ' ');

				p.displayName = realName;
				p.internetEmail = internetName;
			}
		}
		catch (NoSuchElementException e) {
			return null;
		}

		return p;
	}

	protected Person parseUser15(String line) {
		Person p = new Person();
		try {
			StringTokenizer scanner = new StringTokenizer(line, " ,");
			scanner.nextToken(); // always "U"

			String email = scanner.nextToken();
			if (email.indexOf("::AOL;Instant;Messenger") != -1) {
				p = new AOLPerson();
			}
			boolean external = email.startsWith("@E;");
			if (external)
				email = email.substring("@E;".length());
			email = email.substring(0, email.length() - 1);
			String internetName = email.replace(';', ' ');
			String secondName = (scanner.nextToken());
			String realName = null;
			if (scanner.hasMoreTokens()) {
				String resultRealName = "";
				while (scanner.hasMoreTokens()) {
					resultRealName = resultRealName
							+ (scanner.nextToken()).replace(';', ' ');
					resultRealName += ",";
				}
				// Every token was followed by a comma, so the final one is cut off.
				realName = resultRealName.substring(0, resultRealName.length() - 1);
			}
			else
				realName = secondName.replace(';', ' ');
			p.displayName = realName;
			p.internetEmail = internetName;
			p.isExternal = external;
		}
		catch (NoSuchElementException e) {
			return null;
		}
		return p;
	}

	/**
	 * The delegate closes the FileWriter both on success and on a write error. A failure to open
	 * the file is only logged.
	 */
	public void writeList(File outFile, Group[] list) {
		try {
			FileWriter writer = new FileWriter(outFile);
			this.writeList(writer, list);
		}
		catch (IOException e) {
			// log warning
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * Returns the given writer, already closed through bufferWriter, or null after a logged
	 * IOException.
	 */
	public Writer writeList(Writer writer, Group[] list) {
		BufferedWriter bufferWriter = null;

		try {
			bufferWriter = new BufferedWriter(writer);
			bufferWriter.write("Version=" + ST155_VERSION_STRING);
			bufferWriter.newLine();
			for (int i = 0; i < list.length; i++) {
				Group nextGroup = list[i];
				// Ids containing a dynamic or nested marker get flag '2' and other ids get flag
				// '3', which parseGroup reads back as a dynamic group with that id. A group with
				// no id writes its name in the id position with flag '2'.
				if (nextGroup.groupID != null) {
					if(nextGroup.groupID.indexOf("$ICTDYN$")>-1||nextGroup.groupID.indexOf("$ICTNESTED$")>-1){
						bufferWriter.write("G " + nextGroup.groupID.replace(' ', ';') + "2 "
								+ nextGroup.groupName.replace(' ', ';') + " O");						
					}
					else
						bufferWriter.write("G " + nextGroup.groupID.replace(' ', ';') + "3 "
							+ nextGroup.groupName.replace(' ', ';') + " O");
				}
				else
					// someone created group, no guid
					bufferWriter.write("G " + nextGroup.groupName.replace(' ', ';') + "2 "
							+ nextGroup.groupName.replace(' ', ';') + " O");
				bufferWriter.newLine();

				Iterator<Person> templist = nextGroup.getMembers().listIterator();
				while (templist.hasNext()) {
					Person nextUser = templist.next();
					// A missing display name is filled from the address on the caller's Person
					// object itself.
					if (nextUser.displayName == null)
						nextUser.displayName = nextUser.internetEmail;
					// The '1' after the address is the single character parseUser15 strips, and
					// "@E;" marks external users.
					bufferWriter.write("U " + (nextUser.isExternal ? "@E;" : "")
							+ nextUser.internetEmail + "1 " + nextUser.internetEmail);
					bufferWriter.write("," + nextUser.displayName.replace(' ', ';'));
					bufferWriter.newLine();
				}
			}
			bufferWriter.close();
			return writer;
		}
		catch (IOException e) {
			// log warning
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
			if (bufferWriter != null) {
				try {
					bufferWriter.close();
				}
				catch (IOException ignored) {
				}
			}
			return null;
		}
	}
	
	public static void main(String[] args) throws Exception {
		SametimeConnectListParser parser = 
			new SametimeConnectListParser();
		parser.parse("d:\\swa142.dat");
	}
}
