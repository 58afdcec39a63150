/*
 * Two cache guards keyed by the caller's string under different prefixes, so one key can sit in
 * both at once. Each check returns true when an entry exists and otherwise stores one with an
 * expiry and returns false, so the first caller gets false. The task entry lasts 30 minutes unless
 * releaseKey deletes it sooner; the repeat entry is never deleted and only expires after 10
 * seconds.
 */
package kd.ebg.note.business.util;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 同步查询的防重：checkRepeat 限制同一批次短时间内重复发起同步，
 * checkRepeatQuery / releaseKey 保证同一批次同时只有一个同步任务访问银行
 */
public class CacheQueryPayStorage {

    private static final String PREFIX = "eb_note_query_";
    private static final String TASK_PREFIX = "eb_note_query_task_";
    private static final long REPEAT_SECONDS = 10;
    private static final long TASK_MINUTES = 30;

    public static synchronized boolean checkRepeat(String key) {
        String cacheKey = PREFIX + key;
        if (StringUtils.isNotEmpty(CosmicCache.get(cacheKey))) {
            return true;
        }
        CosmicCache.putWithExpire(cacheKey, key, REPEAT_SECONDS, TimeUnit.SECONDS);
        return false;
    }

    public static synchronized boolean checkRepeatQuery(String key) {
        String cacheKey = TASK_PREFIX + key;
        if (StringUtils.isNotEmpty(CosmicCache.get(cacheKey))) {
            return true;
        }
        CosmicCache.putWithExpire(cacheKey, key, TASK_MINUTES, TimeUnit.MINUTES);
        return false;
    }

    public static void releaseKey(String key) {
        CosmicCache.delete(TASK_PREFIX + key);
    }
}
