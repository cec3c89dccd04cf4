/*
 * Runs the serial-number master upgrade under a distributed lock named by the given id plus the
 * current account id, one run per account at a time.
 */
package kd.bd.sbd.business.helper;

import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class SnMainFileLockTask implements Runnable {

    private Log log = LogFactory.getLog(SnMainFileLockTask.class);
    private final String lockId;

    public SnMainFileLockTask(String id) {
        this.lockId = id + RequestContext.getOrCreate().getAccountId();
    }

    @Override
    public void run() {
        try (DLock lock = DLock.create(this.lockId)) {
            // When the lock is held elsewhere, this run does nothing; errors are only logged.
            if(lock.tryLock()) {
                SnMainfileNewHelp.snMianFileUpgrade();
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

}
