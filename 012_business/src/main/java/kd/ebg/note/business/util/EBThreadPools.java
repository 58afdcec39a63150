package kd.ebg.note.business.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 票据交易线程池：每个客户、银行登录、业务各一个池，银行任务（Bank*Task）提交到这里执行
 */
public class EBThreadPools {

    // one bank task at a time per bank login: the sync of one bank batch, split by the query class's batch size,
    // holds one key (CacheQueryPayStorage.checkRepeatQuery) and would skip its own parts run side by side
    private static final int POOL_SIZE = 1;
    private static final long KEEP_ALIVE_SECONDS = 10;
    private static final Map<String, ExecutorService> POOLS = new ConcurrentHashMap<>(8);

    public static ExecutorService getNotePayable(String customId, String bankLoginId) {
        return getPool("notePayable", customId, bankLoginId);
    }

    public static ExecutorService getNoteReceivable(String customId, String bankLoginId) {
        return getPool("noteReceivable", customId, bankLoginId);
    }

    private static ExecutorService getPool(String biz, String customId, String bankLoginId) {
        String name = biz + "-" + customId + "-" + bankLoginId;
        return POOLS.computeIfAbsent(name, EBThreadPools::newPool);
    }

    private static ExecutorService newPool(String name) {
        AtomicInteger seq = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> new Thread(r, name + "-" + seq.incrementAndGet()));
        // idle threads end, so a finished job does not keep the JVM alive
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
