/*
 * Builds the 420105 query that reads back the result of an earlier sign-in and turns the bank's
 * reply into note states. pack sends only the first note's bank detail sequence id as qry_no.
 * parse checks the header response code through BOCOM_DC_Parser and only then reads the body. On
 * that path it copies the returned sub-note range and status message onto every note, derives note
 * and circulation status through NotestatusUtil, and maps prccd to a payment state. Both
 * directions use the charset from the request context.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.banks.bocom.dc.service.news.util.NotestatusUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 420105  单笔电票查询
 * 签收操作请求后，查询其处理结果
 */
public class CodelessQuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420105";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收操作记录查询(420105)", "CodelessQuerySigninNoteReceivableImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        //只要一笔要处理的电票
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        Element root = BOCOM_DC_NotePacker.packRootForNote("420105", "");
        Element body = JDomUtils.addChild(root, "body");
        // The same bank detail sequence id is passed into the 420301 sign-in header, so this ties
        // the query to that earlier request.
        JDomUtils.addChild(body, "qry_no", receivableInfo.getBankDetailSeqId());// 交易查询号
        JDomUtils.addChild(body, "NoteFlag", "1");
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        // For any header code other than "0000", every note becomes UNKNOWN with the bank's code
        // and message, and the body is never read.
        if (!"0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element body = root.getChild("body");
            String mesgtype = body.getChildTextTrim("mesgtype");
            String credtim = body.getChildTextTrim("credtim");//查询交易时戳
            String prccd = body.getChildTextTrim("prccd");//业务状态码 0021:贴现办理在途中尚未完成。
            String prcmsg = body.getChildTextTrim("prcmsg");//业务状态描述
            String idNb = body.getChildTextTrim("IdNb");//票据号码
            String noteStart = body.getChildTextTrim("NoteStart");//起始票号
            String noteEnd = body.getChildTextTrim("NoteEnd");//结束票号
            //票据返回信息和票据状态 重复赋值至每一张票
            NotestatusUtil statusUtil = new NotestatusUtil();
            // Every note in the request receives the same returned range and prcmsg, which
            // overwrites the startNo and endNo that the sign-in request sent.
            for (NoteReceivableInfo info : noteReceivableInfos) {
                //保存返回的起始与截至的票据号码，子票区间
                info.setStartNo(noteStart);
                info.setEndNo(noteEnd);
                // Index 0 of the returned list is stored as note status and index 1 as circulation
                // status; the "PE1I0000" branch below reads the circulation status set here.
                List<String> status = statusUtil.getStatus(info.getBillNo(), info.getDrawerAccNo(), noteStart, noteEnd);
                info.setNoteStatus(status.get(0));
                info.setCirStatus(status.get(1));
                info.setStatusMsg(prcmsg);
            }
            // prccd is checked in this order: "0021" sets all notes to SUBMITED with a localized
            // in-progress text, then "PE1I0000" is decided per note, then "P0000000" sets all
            // notes to SUBMITED, and any other value sets all notes to FAIL.
            if (prccd.equals("0021")) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("贴现办理在途中尚未完成。", "CodelessQuerySigninNoteReceivableImpl_2", "ebg-note-banks-bocom-dc", new Object[0]), "");
            } else {
                if ("PE1I0000".equals(prccd)) {
                    for (NoteReceivableInfo info : noteReceivableInfos) {
                        // Under "PE1I0000", a note whose circulation status is "TF0302" stays
                        // SUBMITED and every other note becomes SUCCESS. For example, two notes
                        // with "TF0302" and another status end up SUBMITED and SUCCESS.
                        if (info.getCirStatus().equals("TF0302")) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, prccd, prcmsg);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, prccd, prcmsg);
                        }
                    }
                } else {
                    if ("P0000000".equals(prccd)) {
                        // The messages stored here are fixed localized texts rather than the
                        // bank's prccd and prcmsg.
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "BOCOM_DC_NoteParser_1", "ebg-note-banks-bocom-dc"), ResManager.loadKDString("票交所处理中", "BOCOM_DC_NoteParser_2", "ebg-note-banks-bocom-dc"));
                    } else {
                        // This catch-all also covers prccd "0021" handled above? No: it covers
                        // every code not matched above, keeping the bank's prccd and prcmsg for
                        // the failure.
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, prccd, prcmsg);
                    }
                }
            }
        }
        return noteReceivableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
