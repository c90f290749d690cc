/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public interface Database {
	public boolean isOpen() throws NotesException;
	public DateTime getLastModified() throws NotesException;
	public View getView(String name) throws NotesException;
	public void recycle() throws NotesException;
}
