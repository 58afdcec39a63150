// Stand-in for the gateway framework's per-thread job context, written from its callers in this project.
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.framework.conf.ParameterImpl;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.codeless.CodeLess;

public class EBContext {

    private static final ThreadLocal<EBContext> CURRENT = new ThreadLocal<>();

    private long createTime;
    private String customID;
    private String requestSeqID;
    private String bizName;
    private String subBizName;
    private String bankVersionID;
    private String bizSeqID;
    private String bankLoginID;
    private String logRequestSeqID;
    private String logBizSeqID;
    private String loggerBatchNo;
    private String loggerDetailNo;
    private String loggerBankNo;
    private String logger_sub_type;
    private Map<String, String> bankParameters = new HashMap<>();

    private BankAcnt bankAcnt;
    private IParameter parameter;
    private final Map<String, String> runningParams = new HashMap<>();
    private String charsetName;
    private int processFlag;
    private String exceptionMsg;
    private Throwable throwableAfterSend;
    private CodeLess codeLess;
    private String proxyType;

    public static EBContext getContext() {
        return CURRENT.get();
    }

    /**
     * Makes the context current on this thread. The account and the bank login's config values it carries
     * are kept in the gateway's shared stores, so that contexts built later for the same bank login
     * (e.g. on a task thread) find them.
     */
    public static void setContext(EBContext context) {
        CURRENT.set(context);
        if (context == null) {
            return;
        }
        if (!context.bankParameters.isEmpty()) {
            BankLoginConfigService.getInstance().saveBankLoginConfigValues(context.customID, context.bankVersionID,
                    context.bankLoginID, context.bankParameters);
        }
        if (context.bankAcnt != null && context.bankAcnt.getAccNo() != null) {
            BankAcntService.getInstance().saveIfAbsent(context.customID, context.bankAcnt);
        }
    }

    /** Loads the current bank login's config values into the current context's parameter. */
    public static void initParameter() {
        EBContext context = getContext();
        Map<String, String> values = BankLoginConfigService.getInstance().getBankLoginConfigValues(context.customID,
                context.bankVersionID, context.bankLoginID);
        values.putAll(context.bankParameters);
        context.parameter = new ParameterImpl(values);
    }

    public static Builder builder() {
        return new Builder();
    }

    public IParameter getParameter() {
        if (parameter == null && CURRENT.get() == this) {
            initParameter();
        }
        return parameter;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCustomID() {
        return customID;
    }

    public String getRequestSeqID() {
        return requestSeqID;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getSubBizName() {
        return subBizName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public String getBizSeqID() {
        return bizSeqID;
    }

    public void setBizSeqID(String bizSeqID) {
        this.bizSeqID = bizSeqID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public String getLogRequestSeqID() {
        return logRequestSeqID;
    }

    public String getLogBizSeqID() {
        return logBizSeqID;
    }

    public String getLoggerBatchNo() {
        return loggerBatchNo;
    }

    public String getLoggerDetailNo() {
        return loggerDetailNo;
    }

    public String getLoggerBankNo() {
        return loggerBankNo;
    }

    public String getLogger_sub_type() {
        return logger_sub_type;
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public BankAcnt getAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public Map<String, String> getRunningParams() {
        return runningParams;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public int getProcessFlag() {
        return processFlag;
    }

    public void setProcessFlag(int processFlag) {
        this.processFlag = processFlag;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(Throwable t) {
        this.exceptionMsg = t == null ? null : t.getClass().getName() + ": " + t.getMessage();
    }

    public Throwable getThrowableAfterSend() {
        return throwableAfterSend;
    }

    public void setThrowableAfterSend(Throwable throwableAfterSend) {
        this.throwableAfterSend = throwableAfterSend;
    }

    public CodeLess getCodeLess() {
        return codeLess;
    }

    public void setCodeLess(CodeLess codeLess) {
        this.codeLess = codeLess;
    }

    public String getProxyType() {
        return proxyType;
    }

    public static class Builder {

        private final EBContext context = new EBContext();

        public Builder createTime(long createTime) {
            context.createTime = createTime;
            return this;
        }

        public Builder customID(String customID) {
            context.customID = customID;
            return this;
        }

        public Builder requestSeqID(String requestSeqID) {
            context.requestSeqID = requestSeqID;
            return this;
        }

        public Builder bizName(String bizName) {
            context.bizName = bizName;
            return this;
        }

        public Builder subBizName(String subBizName) {
            context.subBizName = subBizName;
            return this;
        }

        public Builder bankVersionID(String bankVersionID) {
            context.bankVersionID = bankVersionID;
            return this;
        }

        public Builder bizSeqID(String bizSeqID) {
            context.bizSeqID = bizSeqID;
            return this;
        }

        public Builder bankLoginID(String bankLoginID) {
            context.bankLoginID = bankLoginID;
            return this;
        }

        public Builder logRequestSeqID(String logRequestSeqID) {
            context.logRequestSeqID = logRequestSeqID;
            return this;
        }

        public Builder logBizSeqID(String logBizSeqID) {
            context.logBizSeqID = logBizSeqID;
            return this;
        }

        public Builder loggerBatchNo(String loggerBatchNo) {
            context.loggerBatchNo = loggerBatchNo;
            return this;
        }

        public Builder loggerDetailNo(String loggerDetailNo) {
            context.loggerDetailNo = loggerDetailNo;
            return this;
        }

        public Builder loggerBankNo(String loggerBankNo) {
            context.loggerBankNo = loggerBankNo;
            return this;
        }

        public Builder loggerSubType(String loggerSubType) {
            context.logger_sub_type = loggerSubType;
            return this;
        }

        /** The bank login's config values, name to value (e.g. "ip", "exchangePort", "charset"). */
        public Builder bankParameters(Map<String, String> bankParameters) {
            context.bankParameters = new HashMap<>(bankParameters);
            return this;
        }

        public EBContext build() {
            return context;
        }
    }
}
