/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public interface Document {
	public java.util.Vector getItemValue(String name) throws NotesException;
	public Item getFirstItem(String name) throws NotesException;
	public String getNoteID() throws NotesException;
}
