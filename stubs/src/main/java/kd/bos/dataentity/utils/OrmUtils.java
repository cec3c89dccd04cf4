// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class OrmUtils {
    /** Always a deep copy of the entries; the two flags change nothing here. */
    public static Object clone(Object dataEntity, MainEntityType type, boolean flag1, boolean flag2) {
        return ((DynamicObject) dataEntity).copy();
    }
}
