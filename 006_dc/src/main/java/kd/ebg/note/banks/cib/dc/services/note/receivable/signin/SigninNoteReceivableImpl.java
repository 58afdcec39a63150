/*
 * Builds the bank request that signs in a batch of receivable notes and interprets the bank's
 * immediate answer. pack writes the header fields from the first info, then one CONTENT entry per
 * info with a business type mapped from its operation code. It fills in the totals once the loop
 * has counted them, and every info gets the same transaction id. parse records a failure for a
 * nonzero status code and otherwise sets submitted or unknown from the transfer status, leaving
 * the final result to QuerySigninNoteReceivableImpl.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.signin;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 票据签收
 */
public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {
    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Submitted batches are followed up with QuerySigninNoteReceivableImpl.
        return QuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // The account, sign result and explanation come only from the first info, so an empty list
        // throws IndexOutOfBoundsException.
        NoteReceivableInfo info = receivableInfos.get(0);
        // The id is the date as yyyyMMdd followed by a generated sequence, and the whole batch
        // shares it.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();          //  返回CMS>
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1"); //  SECURITIES_MSGSRQV1>

        Element EBRECEDETRNRQ = JDomUtils.addChild(msgsv, "EBSIGNTRNRQ");       //  EBSIGNTRNRQ>
        JDomUtils.addChild(EBRECEDETRNRQ, "TRNUID", TRNUID);    //  TRNUID>

        Element EBSIGNTRNRQ_RQBODY = JDomUtils.addChild(EBRECEDETRNRQ, "RQBODY");        //  RQBODY>
        // TOTALCOUNT and TOTALAMT are added empty here so that they keep their place before
        // SIGNDATE, and they are filled in after the loop.
        JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "TOTALCOUNT");            //  TOTALCOUNT>
        JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "TOTALAMT");               //  TOTALAMT>
        JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "SIGNDATE", DateTimeUtils.format(new Date(), "yyyy-MM-dd"));               //  SIGNDATE>
        // ACCTID is the first info's drawer account.
        JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "ACCTID", info.getDrawerAccNo());             //  ACCTID>
        JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "SIGNRSLT", info.getOtherInfo());             //  SIGNRSLT>
        // Any sign result other than "SU00", null included, adds RJRSN and RJMEMO, and both are
        // set to the first info's explanation.
        if(!"SU00".equals(info.getOtherInfo())){
            JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "RJRSN", info.getExplanation());             //  RJRSN>
            JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "RJMEMO", info.getExplanation());             //  RJMEMO>
        }
        int count = 0;
        BigDecimal totalAmt = BigDecimal.ZERO;
        for (NoteReceivableInfo noteReceivableInfo : receivableInfos) {
            String operationCode = noteReceivableInfo.getOperationCode();
            String BUSINESSTYPE = "";
            // 按操作码映射银行业务类型，其余操作码不支持
            if("02".equals(operationCode)){
                BUSINESSTYPE = "03";
            }else if("03".equals(operationCode)){
                BUSINESSTYPE = "05";
            }else if("10".equals(operationCode)){
                BUSINESSTYPE = "07";
            }else if("19".equals(operationCode)){
                BUSINESSTYPE = "16";
            }else if("20".equals(operationCode)){
                BUSINESSTYPE = "17";
            }else if("21".equals(operationCode)){
                BUSINESSTYPE = "18";
            }else {
                // The exception stops packing midway. With operation codes "02" then "99", the
                // first info already has TRNUID set and a CONTENT entry, but no request string is
                // returned.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的签收类型：%s", "SigninNoteReceivableImpl_3",
                        "ebg-note-banks-cib-dc", new Object[0]),operationCode));
            }
            // Every info carries the same serial number as the batch's TRNUID.
            noteReceivableInfo.setRqstserialno(TRNUID);
            count++;

            Element RQBODY_CONTENT = JDomUtils.addChild(EBSIGNTRNRQ_RQBODY, "CONTENT");     //  CONTENT>

            // INDX is 1-based and follows list order.
            JDomUtils.addChild(RQBODY_CONTENT, "INDX", count + "");              //  INDX>
            JDomUtils.addChild(RQBODY_CONTENT, "BILLCODE", noteReceivableInfo.getBillNo());         //  BILLCODE>
            JDomUtils.addChild(RQBODY_CONTENT, "BILLAMT", noteReceivableInfo.getAmount() + "");          //  BILLAMT>
            JDomUtils.addChild(RQBODY_CONTENT, "BUSINESSTYPE", BUSINESSTYPE);             //  BUSINESSTYPE>
            JDomUtils.addChild(RQBODY_CONTENT, "ENTRSPAY", "CC00");                  //  ENTRSPAY>
            JDomUtils.addChild(RQBODY_CONTENT, "BIZFLAG", noteReceivableInfo.getBankRefKey());         //  BIZFLAG>
            // A null amount throws NullPointerException here, after BILLAMT has already been
            // written as "null".
            totalAmt = totalAmt.add(noteReceivableInfo.getAmount());
        }
        // The totals are written only now. For example, amounts 100.00 and 50.50 give TOTALCOUNT
        // "2" and TOTALAMT "150.50". An empty list never reaches this line.
        JDomUtils.getChildElement(EBSIGNTRNRQ_RQBODY,"TOTALCOUNT").addContent(count + "");            //  TOTALCOUNT>
        JDomUtils.getChildElement(EBSIGNTRNRQ_RQBODY,"TOTALAMT").addContent(totalAmt + "");               //  TOTALAMT>

        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();

        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        // A response without SECURITIES_MSGSRSV1 or EBSIGNTRNRS makes the next getChild call throw
        // NullPointerException.
        Element eb1 =  root.getChild("SECURITIES_MSGSRSV1");
        Element EBRECEDETRNRS =  eb1.getChild("EBSIGNTRNRS");                  //  EBSIGNTRNRS>
        Element STATUS =  EBRECEDETRNRS.getChild("STATUS");
        String CODE = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        //0	成功，其余为失败 （返回失败可提示银行返回的失败信息）
        if (!"0".equals(CODE)) {
            // Any CODE other than "0", null included, marks every info FAIL with the bank's CODE
            // and MESSAGE, and RSBODY is not read.
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.FAIL, CODE, MESSAGE);
            return receivableInfos;
        }
        // RSBODY is read only after a successful status. If it is missing, the getChild call on it
        // throws NullPointerException.
        Element RSBODY =  EBRECEDETRNRS.getChild("RSBODY");                  //  RSBODY>
        Element XFERPRCSTS =  RSBODY.getChild("XFERPRCSTS");                  //  XFERPRCSTS>
        String XFERPRCCODE = JDomUtils.getChildText(XFERPRCSTS, "XFERPRCCODE");
        JDomUtils.getChildText(XFERPRCSTS, "DTXFERPRC");
        String XFERPRCSTS_MESSAGE = JDomUtils.getChildText(XFERPRCSTS, "MESSAGE");
        // Only WAIT_FOR_AUDIT counts as submitted. Any other transfer code, null included, gives
        // UNKNOWN, so the batch's real outcome is settled by the status query.
        if("WAIT_FOR_AUDIT".equals(XFERPRCCODE)){
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "SigninNoteReceivableImpl_1", "ebg-note-banks-cib-dc", new Object[0]),
                    XFERPRCSTS_MESSAGE);
        }else {
            EBGNoteReceivableUtils.setPaymentState(receivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "SigninNoteReceivableImpl_2", "ebg-note-banks-cib-dc", new Object[0]),
                    XFERPRCSTS_MESSAGE);
        }
        return receivableInfos;

    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every info is accepted by this implementation.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }
}
