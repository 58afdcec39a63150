/*
 * Provides a duplicate-submission lock per request key, held in CosmicCache under the prefix
 * eb_note_ with a 30-minute expiry. Call checkSubmitLock before the work and release after it. A
 * false result from checkSubmitLock means the caller now owns the lock.
 */
package kd.ebg.note.business.cache;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

public class CachePayableStorage {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CachePayableStorage.class);
    private static final String ebPrefix = "eb_note_";
    private final static String CHECKED = "checked";
    private final static String NODE = "node";
    private final static String LOCK_TIME = "lockTime";

    public static String getKey(String key) {
        return ebPrefix + key;
    }

    /**
     * Returns true when the request must be treated as a repeat. It returns false only when the
     * key was empty and setLock confirmed that this node's value won. A stored checked value, or
     * any other non-empty value, yields true. The synchronized modifier serialises callers within
     * one JVM only, so races between nodes are settled by setLock's read-back.
     */
    public static synchronized boolean checkSubmitLock(String key) {
        String ebKey = getKey(key);
        String value = CosmicCache.get(ebKey);
        if (StringUtils.isEmpty(value)) {
            if (!setLock(ebKey)) {
                logger.debug("防重锁已被占用：" + ebKey);
                return true;
            }
            logger.debug("当前请求获取到防重锁：" + ebKey);
            return false;
        } else if("checked".equalsIgnoreCase(value)){
            boolean isRepeat = !StringUtils.isEmpty(value) && CHECKED.equalsIgnoreCase(value);
            if (isRepeat) {
                logger.debug("防重锁已被占用：" + ebKey);
                return true;
            } else {
                CosmicCache.putIfAbsentWithExpire(ebKey, CHECKED, 30, TimeUnit.MINUTES);
                logger.debug("当前请求获取到防重锁：" + ebKey);
                return false;
            }
        } else {
            logger.debug("防重锁已被占用：" + ebKey);
            return true;
        }
    }

    /**
     * Writes JSON holding this node's ID and a yyyyMMddHHmmss timestamp, but only if the key is
     * absent, and then reads the key back. If another node wrote first, the stored JSON differs
     * and false is returned.
     */
    private static boolean setLock(String ebKey) {
        Map<String, String> map = new HashMap<>(2);
        String node = SingleNodeIDGetter.getInstance().nodeID();
        String lockTime = LocalDateUtil.formatLocalDateTime(LocalDateTime.now(), "yyyyMMddHHmmss");
        map.put(NODE, node);
        map.put(LOCK_TIME, lockTime);
        String jsonStr = JsonUtil.toJson(map);
        CosmicCache.putIfAbsentWithExpire(ebKey, jsonStr, 30, TimeUnit.MINUTES);
        return jsonStr.equals(CosmicCache.get(ebKey));
    }

    /**
     * Deletes the key whichever node set it. If the cache call throws anything, it reports false
     * instead of propagating.
     */
    public static boolean release(String key) {
        String ebKey = getKey(key);
        try {
            CosmicCache.delete(ebKey);
            logger.debug("当前请求释放防重锁：" + ebKey);
            return true;
        } catch (Throwable e) {
            logger.error("清理付款请求的防重锁出错：" + e.getMessage());
            return false;
        }
    }
}
