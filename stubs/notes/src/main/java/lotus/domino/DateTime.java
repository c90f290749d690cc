/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public interface DateTime {
	public java.util.Date toJavaDate() throws NotesException;
	public int timeDifference(DateTime other) throws NotesException;
}
