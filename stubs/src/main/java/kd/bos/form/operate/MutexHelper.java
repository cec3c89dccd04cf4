// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.form.operate;

public class MutexHelper {
    /** One fixed rule: the entity and the operation. */
    public static String getMutexGroupId(String entityNumber, String operationKey) {
        return entityNumber + "/" + operationKey;
    }
}
