// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/** Successful until an error is added; the stand-in's save adds none. */
public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> allErrorOrValidateInfo = new ArrayList<>();

    public boolean isSuccess() {
        return allErrorOrValidateInfo.isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    /** The general message of a failed operation; the stand-in has none. */
    public String getMessage() {
        return null;
    }
}
