// Stand-in for the gateway framework's front-end processor lock, written from its callers in this project:
// an in-process lock keyed by bank version and bank login, one holder at a time.
package kd.ebg.egf.common.framework.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class FEPAccessUtil {

    private static final long WAIT_MINUTES = 10;

    private static final Map<String, Semaphore> LOCKS = new ConcurrentHashMap<>();

    public static FEPAccess access(String bankVersionID, String bankLoginID) {
        String key = bankVersionID + "_" + bankLoginID;
        Semaphore lock = LOCKS.computeIfAbsent(key, k -> new Semaphore(1, true));
        try {
            if (!lock.tryAcquire(WAIT_MINUTES, TimeUnit.MINUTES)) {
                throw EBExceiptionUtil.serviceException("timed out waiting for the front-end processor lock " + key);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw EBExceiptionUtil.serviceException("interrupted waiting for the front-end processor lock " + key, e);
        }
        return new FEPAccess(key);
    }

    public static void release(FEPAccess access) {
        if (access != null && access.markReleased()) {
            LOCKS.get(access.getKey()).release();
        }
    }
}
