/*
 * Lifecycle base: init is an empty hook, and finalization calls release when shouldRelease, true
 * by default, allows it.
 */
package unnamed;

public abstract class Resource {

    public void init() {}

    public final void finalize() {
        if (shouldRelease()) {
            release();
        }
    }

    public boolean shouldRelease() {
        return true;
    }

    public void release() {}

}
