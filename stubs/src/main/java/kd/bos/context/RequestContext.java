// Stand-in for the host platform's API (see README): not the platform, only what this project calls.
package kd.bos.context;

/** One current context for the whole JVM; the host part sets user and account. */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;
    private String accountId;

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
