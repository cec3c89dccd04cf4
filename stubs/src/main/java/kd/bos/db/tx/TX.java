// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
