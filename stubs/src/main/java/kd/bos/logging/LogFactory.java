// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
