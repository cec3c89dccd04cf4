// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.dlock;

import java.util.HashMap;
import java.util.Map;

/** A lock per key among the holders in this JVM; tryLock never waits. */
public class DLock implements AutoCloseable {
    private static final Map<String, DLock> HOLDERS = new HashMap<>();
    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    public boolean tryLock() {
        synchronized (HOLDERS) {
            return HOLDERS.computeIfAbsent(key, k -> this) == this;
        }
    }

    @Override
    public void close() {
        synchronized (HOLDERS) {
            HOLDERS.remove(key, this);
        }
    }
}
