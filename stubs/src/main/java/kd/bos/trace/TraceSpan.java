// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.trace;

/** Tracing does nothing here. */
public class TraceSpan implements AutoCloseable {
    @Override
    public void close() {
    }
}
