// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

/** Network locks on data, held in this JVM. */
public class DataMutex implements Closeable {
    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    /** The holder's info, or null where nobody holds the lock. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        return LOCKS.get(entityKey + "/" + groupId + "/" + dataObjId);
    }

    /** Host part: takes the lock for the current user; false where another holds it. */
    public boolean require(String dataObjId, String groupId, String entityKey) {
        Map<String, String> info = Collections.singletonMap("userid", String.valueOf(RequestContext.get().getCurrUserId()));
        return LOCKS.putIfAbsent(entityKey + "/" + groupId + "/" + dataObjId, info) == null;
    }

    /** Host part: gives the lock back. */
    public void release(String dataObjId, String groupId, String entityKey) {
        LOCKS.remove(entityKey + "/" + groupId + "/" + dataObjId);
    }

    @Override
    public void close() throws IOException {
    }
}
