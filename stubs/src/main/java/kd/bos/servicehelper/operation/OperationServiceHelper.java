// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.DataStore;

public class OperationServiceHelper {
    /** Only "save" is offered: the objects go to the data store and their ids are the successes. */
    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objs, OperateOption option) {
        OperationResult result = new OperationResult();
        // option is ignored and no failure is ever reported, unlike the platform's operations.
        result.getSuccessPkIds().addAll(DataStore.save(entityName, objs));
        return result;
    }
}
