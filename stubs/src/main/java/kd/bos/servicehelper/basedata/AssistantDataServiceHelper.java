// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class AssistantDataServiceHelper {
    /** Assistant data that the organisation may use: here, the data it created. */
    public static QFilter getAssistantDataFilter(Long asstTypeId, Long orgId) {
        // asstTypeId is ignored here, unlike on the platform.
        return new QFilter("createorg", "=", orgId);
    }
}
