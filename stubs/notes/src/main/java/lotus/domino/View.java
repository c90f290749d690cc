/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public interface View {
	public DocumentCollection getAllDocumentsByKey(Object key) throws NotesException;
}
