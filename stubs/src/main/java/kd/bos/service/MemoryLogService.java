// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;

/** The in-memory operation log. */
public class MemoryLogService implements ILogService {
    private final List<OpLogAppInfo> logs = new CopyOnWriteArrayList<>();

    @Override
    public void addLog(OpLogAppInfo logInfo) {
        logs.add(logInfo);
    }

    /** Host part: the entries written so far. */
    public List<OpLogAppInfo> getLogs() {
        return logs;
    }
}
