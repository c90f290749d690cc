/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public interface DbDirectory {
	public Database openMailDatabase() throws NotesException;
}
