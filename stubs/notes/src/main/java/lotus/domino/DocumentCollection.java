/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public interface DocumentCollection {
	public Document getFirstDocument() throws NotesException;
	public Document getNextDocument() throws NotesException;
	public void recycle() throws NotesException;
}
