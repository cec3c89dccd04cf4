// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

/** The stand-in's one in-memory data store behind save and load. */
public class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100_000L);

    /** Copies each object in, giving a new long id where it has none, and returns the ids. */
    public static synchronized List<Object> save(String entityName, DynamicObject[] objs) {
        Map<Object, DynamicObject> table = TABLES.computeIfAbsent(entityName, k -> new HashMap<>());
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : objs) {
            if (obj.getLong("id") == 0L) {
                obj.set("id", NEXT_ID.incrementAndGet());
            }
            table.put(obj.getPkValue(), obj.copy());
            ids.add(obj.getPkValue());
        }
        return ids;
    }

    /** Copies out the stored objects with the given ids, in that order; unknown ids are skipped. */
    static synchronized List<DynamicObject> load(String entityName, Object[] ids) {
        Map<Object, DynamicObject> table = TABLES.getOrDefault(entityName, new HashMap<>());
        List<DynamicObject> objs = new ArrayList<>();
        for (Object id : ids) {
            if (table.containsKey(id)) {
                objs.add(table.get(id).copy());
            }
        }
        return objs;
    }
}
