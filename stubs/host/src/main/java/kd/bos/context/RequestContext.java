// Stand-in for the Cosmic platform's request context, written from its callers in this project.
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private String accountId;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
