/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public interface Session {
	public DbDirectory getDbDirectory(String server) throws NotesException;
	public DateTime createDateTime(java.util.Date date) throws NotesException;
	public DateRange createDateRange(java.util.Date start, java.util.Date end) throws NotesException;
	public void recycle() throws NotesException;
}
