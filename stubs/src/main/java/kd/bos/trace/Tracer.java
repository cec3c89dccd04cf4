// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.trace;

public class Tracer {
    public static TraceSpan create(String type, String name) {
        return new TraceSpan();
    }
}
