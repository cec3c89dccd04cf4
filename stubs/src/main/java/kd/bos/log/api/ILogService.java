// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.log.api;

public interface ILogService {
    void addLog(OpLogAppInfo logInfo);
}
