// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {
    private static final Set<String> GRANTED = ConcurrentHashMap.newKeySet();

    /** 1 where the host part granted that user, organisation, entity and permission item, else 0. */
    public static int checkPermission(long userId, String dimType, long orgId, String appId, String entityNum, String permItemId) {
        // dimType and appId are ignored here, while the platform's check depends on them too.
        return GRANTED.contains(userId + "/" + orgId + "/" + entityNum + "/" + permItemId) ? 1 : 0;
    }

    /** Host part: grants a permission item. */
    public static void grant(long userId, long orgId, String entityNum, String permItemId) {
        GRANTED.add(userId + "/" + orgId + "/" + entityNum + "/" + permItemId);
    }
}
