// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.db;

/** Every route reaches the one database of DB. */
public class DBRoute {
    public DBRoute(String routeKey) {
    }
}
