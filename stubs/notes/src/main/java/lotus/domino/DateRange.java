/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public interface DateRange {
	public DateTime getStartDateTime() throws NotesException;
	public DateTime getEndDateTime() throws NotesException;
	public void recycle() throws NotesException;
}
