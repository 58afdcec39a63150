// Stand-in for the gateway framework's task run on a thread pool, written from its callers in this project.
package kd.ebg.egf.common.framework.task;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTask implements Callable<Object> {

    private static final Logger logger = LoggerFactory.getLogger(AbstractTask.class);

    public abstract Object doBiz();

    @Override
    public Object call() {
        try {
            return doBiz();
        } catch (RuntimeException | Error e) {
            logger.error("task {} failed", getClass().getName(), e);
            throw e;
        }
    }
}
