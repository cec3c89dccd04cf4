// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] ids, MainEntityType type) {
        return DataStore.load(type.getName(), ids).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] ids, String entityName) {
        Map<Object, DynamicObject> objs = new LinkedHashMap<>();
        DataStore.load(entityName, ids).forEach(obj -> objs.put(obj.getPkValue(), obj));
        return objs;
    }
}
