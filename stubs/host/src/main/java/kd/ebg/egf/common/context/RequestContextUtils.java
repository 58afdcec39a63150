// Stand-in for the gateway framework's access to the current job context, written from its callers in this project.
package kd.ebg.egf.common.context;

import kd.ebg.egf.common.framework.conf.IParameter;

public class RequestContextUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";

    public static EBContext getRequestContext() {
        return EBContext.getContext();
    }

    public static IParameter getParameter() {
        return EBContext.getContext().getParameter();
    }

    public static String getBankParameterValue(String name) {
        return getParameter().getBankParameter(name);
    }

    /** The charset set on the context, else the bank login's "charset" config value, else UTF-8. */
    public static String getCharset() {
        EBContext context = EBContext.getContext();
        if (context.getCharsetName() != null && !context.getCharsetName().isEmpty()) {
            return context.getCharsetName();
        }
        String charset = getBankParameterValue("charset");
        return charset == null || charset.trim().isEmpty() ? DEFAULT_CHARSET : charset.trim();
    }

    public static String getCustomId() {
        return EBContext.getContext().getCustomID();
    }

    public static String getRunningParam(String name) {
        return EBContext.getContext().getRunningParams().get(name);
    }

    public static void setRunningParam(String name, String value) {
        EBContext.getContext().getRunningParams().put(name, value);
    }
}
