// Stand-in for the gateway framework's logger, written from its callers in this project: a thin slf4j wrapper.
package kd.ebg.egf.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBGLogger {

    private static final EBGLogger INSTANCE = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));

    private final Logger logger;

    private EBGLogger(Logger logger) {
        this.logger = logger;
    }

    public static EBGLogger getInstance() {
        return INSTANCE;
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(LoggerFactory.getLogger(clazz));
    }

    public void debug(String msg, Object... args) {
        logger.debug(msg, args);
    }

    public void info(String msg, Object... args) {
        logger.info(msg, args);
    }

    /** Info line that opens a business step (the gateway indexes these for its log search). */
    public void infoIndex(String msg, Object... args) {
        logger.info("[index] " + msg, args);
    }

    public void warn(String msg, Object... args) {
        logger.warn(msg, args);
    }

    public void error(String msg, Object... args) {
        logger.error(msg, args);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }
}
