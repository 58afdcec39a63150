// Stand-in for the Cosmic platform's schedule task base, written from its callers in this project.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
