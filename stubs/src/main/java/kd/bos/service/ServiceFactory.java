// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.service;

public class ServiceFactory {
    private static final MemoryLogService LOG_SERVICE = new MemoryLogService();

    /** Only the log service is offered. */
    public static <T> T getService(Class<T> type) {
        return type.isInstance(LOG_SERVICE) ? type.cast(LOG_SERVICE) : null;
    }
}
