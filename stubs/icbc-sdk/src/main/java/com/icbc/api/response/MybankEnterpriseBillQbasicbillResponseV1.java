// Stand-in for ICBC's SDK response class (qbasicbill), written from the calls of 010_service: the getters they call.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

import java.util.ArrayList;
import java.util.List;

public class MybankEnterpriseBillQbasicbillResponseV1 extends IcbcResponse {

    private List<MybankEnterpriseBillQbasicbillResponseRdV1> rd = new ArrayList<>();
    public List<MybankEnterpriseBillQbasicbillResponseRdV1> getRd() { return rd; }

    public static class MybankEnterpriseBillQbasicbillResponseRdV1 {
        private String packNo;
        private String rangeBgn;
        private String rangeEnd;
        private String rangeAmt;
        private String cdTp;
        private String dueDate;
        private String issueDate;
        private String drawerAcctNo;
        private String drawerAcctName;
        private String drawerSvcr;
        private String drawerBranchName;
        private String acceptAccNo;
        private String accptrBranchName;
        private String acceptCustomerName;
        private String acceptSvcr;
        private String payeeAcctNo;
        private String payeeAcctName;
        private String payeeSvcr;
        private String payeeBranchName;
        private String holderAcctNo;
        private String holderSvcr;
        private String holderAcctName;
        private String billStatus;
        private String rangeStage;
        private String notNegotiableFlag;
        private String billTypeFlag;
        private List<MybankEnterpriseBillQbasicbillResponseRsV1> rs = new ArrayList<>();
        public String getPackNo() { return packNo; }
        public String getRangeBgn() { return rangeBgn; }
        public String getRangeEnd() { return rangeEnd; }
        public String getRangeAmt() { return rangeAmt; }
        public String getCdTp() { return cdTp; }
        public String getDueDate() { return dueDate; }
        public String getIssueDate() { return issueDate; }
        public String getDrawerAcctNo() { return drawerAcctNo; }
        public String getDrawerAcctName() { return drawerAcctName; }
        public String getDrawerSvcr() { return drawerSvcr; }
        public String getDrawerBranchName() { return drawerBranchName; }
        public String getAcceptAccNo() { return acceptAccNo; }
        public String getAccptrBranchName() { return accptrBranchName; }
        public String getAcceptCustomerName() { return acceptCustomerName; }
        public String getAcceptSvcr() { return acceptSvcr; }
        public String getPayeeAcctNo() { return payeeAcctNo; }
        public String getPayeeAcctName() { return payeeAcctName; }
        public String getPayeeSvcr() { return payeeSvcr; }
        public String getPayeeBranchName() { return payeeBranchName; }
        public String getHolderAcctNo() { return holderAcctNo; }
        public String getHolderSvcr() { return holderSvcr; }
        public String getHolderAcctName() { return holderAcctName; }
        public String getBillStatus() { return billStatus; }
        public String getRangeStage() { return rangeStage; }
        public String getNotNegotiableFlag() { return notNegotiableFlag; }
        public String getBillTypeFlag() { return billTypeFlag; }
        public List<MybankEnterpriseBillQbasicbillResponseRsV1> getRs() { return rs; }
    }

    public static class MybankEnterpriseBillQbasicbillResponseRsV1 {
        private String endorType;
        private String applyAcctNo;
        private String applyName;
        private String applySvcr;
        private String applyCredit;
        private String replyAcctNo;
        private String replyAcctName;
        private String actDate;
        private String notNegotiablendor;
        public String getEndorType() { return endorType; }
        public String getApplyAcctNo() { return applyAcctNo; }
        public String getApplyName() { return applyName; }
        public String getApplySvcr() { return applySvcr; }
        public String getApplyCredit() { return applyCredit; }
        public String getReplyAcctNo() { return replyAcctNo; }
        public String getReplyAcctName() { return replyAcctName; }
        public String getActDate() { return actDate; }
        public String getNotNegotiablendor() { return notNegotiablendor; }
    }
}
