// Stand-in for the gateway framework's service method (entry of a client request), written from its callers in this project.
package kd.ebg.egf.common.framework.biz;

import kd.ebg.egf.common.context.EBContext;

public interface EBServiceMethod<T, U> {

    U executeClientRequest(T request, EBContext context) throws Exception;

    default boolean needCheckAccNo() {
        return true;
    }

    default String bizName() {
        return "";
    }
}
