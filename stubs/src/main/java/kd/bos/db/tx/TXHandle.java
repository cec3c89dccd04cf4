// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.db.tx;

/** The stand-in runs in auto-commit, so closing does nothing. */
public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
