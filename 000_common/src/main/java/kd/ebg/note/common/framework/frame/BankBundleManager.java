/*
 * Resolves bank plugins at run time. The shared instance loads every registered collector once, on
 * the first getInstance call. After that, every lookup goes through getCollector, which raises a
 * service exception for an unknown or null version ID. Implementations are picked from a
 * collector's class list in list order and created anew on each call, so nothing is cached apart
 * from the collectors themselves.
 */
package kd.ebg.note.common.framework.frame;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 银行插件管理: 通过 ServiceLoader 找到各银行模块的 BankMetaDataCollector
 * (META-INF/services/kd.ebg.note.common.framework.bank.meta.BankMetaDataCollector), 按银行版本号存放,
 * 再从其业务实现类中按接口、match 或类名挑选实现并实例化.
 */
public class BankBundleManager {

    private static final Logger logger = LoggerFactory.getLogger(BankBundleManager.class);

    /**
     * Created eagerly; the plugins themselves are loaded lazily on the first getInstance call.
     */
    private static final BankBundleManager INSTANCE = new BankBundleManager();

    /**
     * Maps bank version ID to collector. ConcurrentHashMap rejects null keys, so a collector that
     * reports a null version ID makes load fail with NullPointerException.
     */
    private final Map<String, BankMetaDataCollector> collectors = new ConcurrentHashMap<>();

    /**
     * Read without the lock in getInstance, so it must be volatile for the write at the end of
     * load to become visible to other threads.
     */
    private volatile boolean loaded;

    private BankBundleManager() {
    }

    public static BankBundleManager getInstance() {
        // Fast path without locking. load checks the flag again under the lock.
        if (!INSTANCE.loaded) {
            INSTANCE.load();
        }
        return INSTANCE;
    }

    private synchronized void load() {
        // Another thread may have finished loading while this one waited for the lock.
        if (loaded) {
            return;
        }
        // Uses the context class loader so that plugin modules visible to the calling thread are
        // found, and falls back to this class's own loader when the thread has none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = BankBundleManager.class.getClassLoader();
        }
        for (BankMetaDataCollector collector : ServiceLoader.load(BankMetaDataCollector.class, loader)) {
            String bankVersionID = collector.getBankVersionMetaInfo().getBankVersionID();
            // If two collectors share a version ID, the one met later in ServiceLoader order
            // replaces the earlier one.
            collectors.put(bankVersionID, collector);
            logger.info("loaded bank {} : {}", bankVersionID, collector.getClass().getName());
        }
        // Set only after the loop. If a collector throws during iteration, loaded stays false and
        // the next getInstance retries, while entries already put remain in the map.
        loaded = true;
    }

    private BankMetaDataCollector getCollector(String bankVersionID) {
        // A null ID is routed to the not-found error instead of calling ConcurrentHashMap.get,
        // which rejects null.
        BankMetaDataCollector collector = bankVersionID == null ? null : collectors.get(bankVersionID);
        if (collector == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到银行版本%s的插件。",
                    "BankBundleManager_0", "ebg-note-common"), bankVersionID));
        }
        return collector;
    }

    /**
     * 实现了 interfaceClass 且 match(request) 为 true 的第一个业务实现, 没有时返回 null
     */
    public <T> T getImpl(String bankVersionID, Class<T> interfaceClass, Object request) {
        // Candidates are tried in the order the collector lists them. Each candidate is
        // instantiated before match runs, so every call builds new objects.
        for (Class<? extends IBankService> clazz : getCollector(bankVersionID).getBizImplClasses()) {
            if (isImplOf(clazz, interfaceClass)) {
                T impl = newInstance(clazz, interfaceClass);
                // With a null request, match always returns false, so this method then returns
                // null.
                if (match(impl, request)) {
                    return impl;
                }
            }
        }
        return null;
    }

    /**
     * 按全类名取业务实现, 该类未注册或未实现 interfaceClass 时返回 null
     */
    public <T> T getImplByClassName(String bankVersionID, Class<T> interfaceClass, String className) {
        for (Class<? extends IBankService> clazz : getCollector(bankVersionID).getBizImplClasses()) {
            // A null className never equals a class name, so the result is null.
            if (clazz.getName().equals(className) && isImplOf(clazz, interfaceClass)) {
                return newInstance(clazz, interfaceClass);
            }
        }
        return null;
    }

    public IBankBatchSeqIDCreator getBatchSeqIdImplOrNull(String bankVersionID) {
        List<Class<? extends IBankBatchSeqIDCreator>> classes = getCollector(bankVersionID).getBatchSeqIDClasses();
        if (classes == null || classes.isEmpty()) {
            return null;
        }
        // Only the first listed class is used; any further entries are ignored.
        return newInstance(classes.get(0), IBankBatchSeqIDCreator.class);
    }

    public IBankDetailSeqIDCreator getDetailSeqIdImplOrNull(String bankVersionID) {
        List<Class<? extends IBankDetailSeqIDCreator>> classes = getCollector(bankVersionID).getDetailSeqIDClasses();
        if (classes == null || classes.isEmpty()) {
            return null;
        }
        // Same rule as the batch creator: the first listed class or null.
        return newInstance(classes.get(0), IBankDetailSeqIDCreator.class);
    }

    public String getBankSplit(String bankVersionID) {
        return getCollector(bankVersionID).getSplit4SubRange();
    }

    private static boolean isImplOf(Class<?> clazz, Class<?> interfaceClass) {
        // Rejects interfaces and abstract classes, since newInstance could not construct them. For
        // example, an abstract base that implements interfaceClass is skipped.
        return interfaceClass.isAssignableFrom(clazz) && !clazz.isInterface()
                && !Modifier.isAbstract(clazz.getModifiers());
    }

    private static <T> T newInstance(Class<?> clazz, Class<T> type) {
        try {
            // Needs an accessible no-argument constructor. Every reflective failure is rethrown as
            // a service exception.
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 调用实现类上参数类型能接收 request 的 match 方法; 没有这样的方法时视为不匹配
     */
    private static boolean match(Object impl, Object request) {
        // getMethods returns only public methods, inherited ones included.
        for (Method method : impl.getClass().getMethods()) {
            // Skipping bridge methods matters for a generic match(T): the compiler-made bridge
            // takes Object and would accept any request, while the typed method only accepts its
            // own request type.
            if ("match".equals(method.getName()) && !method.isBridge() && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInstance(request)) {
                try {
                    method.setAccessible(true);
                    // The first suitable match method decides the result, even if it returns
                    // false. A null return counts as false.
                    return Boolean.TRUE.equals(method.invoke(impl, request));
                } catch (InvocationTargetException e) {
                    // Unwraps the exception thrown inside match so the service exception carries
                    // the real cause.
                    throw EBExceiptionUtil.serviceException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw EBExceiptionUtil.serviceException(e);
                }
            }
        }
        return false;
    }
}
