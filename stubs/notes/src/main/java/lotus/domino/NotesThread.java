/* Stand-in for the Notes Java API: no Notes client is installed here, so no session opens. */
package lotus.domino;

public class NotesThread {

	/** Prepares the current thread for Notes calls; nothing to prepare without Notes. */
	public static void sinitThread() {
	}

	/** Ends the Notes calls of the current thread. */
	public static void stermThread() {
	}
}
