// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.threads;

public class ThreadPools {
    /** Runs the task on a thread of its own. */
    public static void executeOnce(String name, Runnable task, String appName) {
        new Thread(task, name).start();
    }
}
