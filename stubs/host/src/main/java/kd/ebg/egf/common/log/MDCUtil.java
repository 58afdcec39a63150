// Stand-in for the gateway framework's log MDC helper, written from its callers in this project.
package kd.ebg.egf.common.log;

import org.slf4j.MDC;

import kd.ebg.egf.common.context.EBContext;

public class MDCUtil {

    private static final String[] KEYS = {"customID", "bankVersionID", "bankLoginID", "bizName", "subBizName",
            "bizSeqID", "requestSeqID", "logRequestSeqID", "logBizSeqID", "loggerBatchNo", "loggerDetailNo",
            "loggerBankNo", "loggerSubType"};

    public static void initMDC() {
        initMDC(EBContext.getContext());
    }

    public static void initMDC(EBContext context) {
        if (context == null) {
            return;
        }
        String[] values = {context.getCustomID(), context.getBankVersionID(), context.getBankLoginID(),
                context.getBizName(), context.getSubBizName(), context.getBizSeqID(), context.getRequestSeqID(),
                context.getLogRequestSeqID(), context.getLogBizSeqID(), context.getLoggerBatchNo(),
                context.getLoggerDetailNo(), context.getLoggerBankNo(), context.getLogger_sub_type()};
        for (int i = 0; i < KEYS.length; i++) {
            if (values[i] != null) {
                MDC.put(KEYS[i], values[i]);
            }
        }
    }

    public static void clearBussinessMDC() {
        for (String key : KEYS) {
            MDC.remove(key);
        }
    }
}
