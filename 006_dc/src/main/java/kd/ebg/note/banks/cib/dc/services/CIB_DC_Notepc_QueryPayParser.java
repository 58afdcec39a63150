/*
 * Parses CIB DC bank XML responses to note status queries and writes the results onto payable or
 * receivable note objects. Every public method parses the response into a root element and walks
 * SECURITIES_MSGSRSV1 to a transaction element: EBSTMTQUERYTRNRS for the first pair of methods and
 * EBBATCHSTATUSTRNRS for the methods ending in 2. Each then checks STATUS/CODE; a code other than
 * "0" marks the whole batch and returns. Otherwise the CONTENT entries under RSBODY are read. The
 * first pair turns OPERTYPE and DEALSTATUS into a PaymentState through getResultState, while the
 * "2" methods map BILLSTATUS codes straight to a state and a localized message. The only static
 * state in the class is the logger.
 */
package kd.ebg.note.banks.cib.dc.services;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Holds only static methods, so callers use it without creating an instance.
 */
public class CIB_DC_Notepc_QueryPayParser {
    /**
     * Shared by every method to log the raw response, the status code and message, and the status
     * of each matched bill.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CIB_DC_Notepc_QueryPayParser.class);

    /**
     * 批量解析多张票据
     *
     * @param notePayableInfos 应付票据
     * @param rspStr 银行响应报文
     */
    public static void parseQueryPay(List<NotePayableInfo> notePayableInfos, String rspStr) {
        // Updates each payable note in place. The response must contain SECURITIES_MSGSRSV1 >
        // EBSTMTQUERYTRNRS > STATUS and, on success, RSBODY, because each lookup uses the result
        // of the one before it.
        logger.info("票据同步返回-解析响应报文获取账单状态:[" + rspStr + "]");
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element secMsgRsv = root.getChild("SECURITIES_MSGSRSV1");

        Element EBSTMTQUERYTRNRS = secMsgRsv.getChild("EBSTMTQUERYTRNRS");
        Element STATUS = EBSTMTQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // A missing CODE reads as null, which also fails this test. That whole-batch FAIL then
        // carries the bank's code and message as the bank result, and no CONTENT entry is read.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, code, MESSAGE);
            return;
        }
        Element RSBODY = EBSTMTQUERYTRNRS.getChild("RSBODY");
        // getChildren returns a raw List here, so each entry is cast to Element in the loop below.
        List list = RSBODY.getChildren("CONTENT");
        Element rs = null;
        String rsBillNo = "";
        String BILLSTATUS = "";
        // Indexes the caller's notes by bill number. If two notes share a bill number, the later
        // one replaces the earlier, and only the later one can be updated.
        Map<String, NotePayableInfo> infoMap = new HashMap<>(notePayableInfos.size());
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            infoMap.put(notePayableInfo.getBillNo(), notePayableInfo);
        }
        // Indexes the bank's CONTENT entries by BILLCODE. If the bank returns two entries for the
        // same BILLCODE, the later entry replaces the earlier. For example, entries A then B for
        // bill X leave only B to be applied.
        Map<String, Element> elementMap = new HashMap<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            rs = (Element) list.get(i);
            rsBillNo = rs.getChildText("BILLCODE");
            elementMap.put(rsBillNo, rs);
        }
        // Walks the bank's entries, not the caller's list. A CONTENT entry for a bill the caller
        // did not send is skipped, and a note with no matching entry keeps whatever state it
        // already had.
        for (Map.Entry<String, Element> element : elementMap.entrySet()) {
            NotePayableInfo notePayableInfo = infoMap.get(element.getKey());
            if (notePayableInfo == null) {
                continue;
            }

            rs = element.getValue();
            rsBillNo = rs.getChildText("BILLCODE");
            // The BILLCODE written back here is the same string as the map key that matched this
            // note.
            notePayableInfo.setBillNo(rsBillNo);
            String operType = rs.getChildText("OPERTYPE");
            BILLSTATUS = rs.getChildText("BILLSTATUS");
            String DEALSTATUS = rs.getChildText("DEALSTATUS");
            logger.info("票据同步返回-解析响应报文:BILLSTATUS:" + BILLSTATUS + ",rsBillNo:"
                    + rsBillNo + ",DEALSTATUS=" + DEALSTATUS);

            // The state depends on both the operation type and the processing status. The result
            // is null when OPERTYPE is neither "01" nor "02", and that null is passed on to
            // setPaymentState as it is.
            PaymentState paymentState = getResultState(operType, DEALSTATUS);
            String bankMsg = "";
            // The message text comes from the send or receive status table chosen by operation
            // type. It stays empty for any other type, even though the state was already worked
            // out.
            if ("01".equals(operType)) {
                bankMsg = Constants.SendDealStatus.getNameByValue(DEALSTATUS);
            } else if ("02".equals(operType)) {
                bankMsg = Constants.receiveDealStatus.getNameByValue(DEALSTATUS);
            }
            // DEALSTATUS, not BILLSTATUS, is recorded as the bank's result code. BILLSTATUS is
            // kept apart as the note's own status on the next line.
            EBGNotePayableUtils.setPaymentState(notePayableInfo, paymentState, DEALSTATUS, bankMsg);
            notePayableInfo.setNoteStatus(BILLSTATUS);
        }
        elementMap.clear();
        infoMap.clear();

    }


    /**
     * 批量解析多张票据
     *
     * @param infos  应收票据
     * @param rspStr 银行响应报文
     */
    public static void QueryNodeReceivableStatusParser(List<NoteReceivableInfo> infos, String rspStr) {
        // Same flow as parseQueryPay but for receivable notes. It also clears the stored
        // application-date entry for a bill once the bill reaches a final success or failure
        // state.
        logger.info("票据同步返回-解析响应报文获取账单状态:[" + rspStr + "]");
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element secMsgRsv = root.getChild("SECURITIES_MSGSRSV1");

        Element EBSTMTQUERYTRNRS = secMsgRsv.getChild("EBSTMTQUERYTRNRS");
        Element STATUS = EBSTMTQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // A non-"0" code marks every receivable in the batch as FAIL, and no CONTENT entry is
        // read.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, code, MESSAGE);
            return;
        }
        Element RSBODY = EBSTMTQUERYTRNRS.getChild("RSBODY");
        List list = RSBODY.getChildren("CONTENT");
        Element rs = null;
        String rsBillNo = "";
        String BILLSTATUS = "";
        Map<String, NoteReceivableInfo> infoMap = new HashMap<>(infos.size());
        for (NoteReceivableInfo noteReceivableInfo : infos) {
            infoMap.put(noteReceivableInfo.getBillNo(), noteReceivableInfo);
        }
        Map<String, Element> elementMap = new HashMap<>(list.size());
        // Same BILLCODE indexing as the payable flow: a later duplicate entry replaces an earlier
        // one.
        for (int i = 0; i < list.size(); i++) {
            rs = (Element) list.get(i);
            rsBillNo = rs.getChildText("BILLCODE");
            elementMap.put(rsBillNo, rs);
        }
        for (Map.Entry<String, Element> element : elementMap.entrySet()) {
            NoteReceivableInfo noteReceivableInfo = infoMap.get(element.getKey());
            // Receivables the bank did not report on are left untouched, so they also keep any
            // stored application date.
            if (noteReceivableInfo == null) {
                continue;
            }
            rs = element.getValue();
            rsBillNo = rs.getChildText("BILLCODE");
            noteReceivableInfo.setBillNo(rsBillNo);
            String operType = rs.getChildText("OPERTYPE");
            BILLSTATUS = rs.getChildText("BILLSTATUS");
            String DEALSTATUS = rs.getChildText("DEALSTATUS");
            logger.info("票据同步返回-解析响应报文:BILLSTATUS:" + BILLSTATUS + ",rsBillNo:"
                    + rsBillNo + ",DEALSTATUS=" + DEALSTATUS);

            // The same OPERTYPE/DEALSTATUS mapping as the payable flow, so an unrecognised
            // operation type gives a null state here too.
            PaymentState paymentState = getResultState(operType, DEALSTATUS);
            String bankMsg = "";
            if ("01".equals(operType)) {
                bankMsg = Constants.SendDealStatus.getNameByValue(DEALSTATUS);
            } else if ("02".equals(operType)) {
                bankMsg = Constants.receiveDealStatus.getNameByValue(DEALSTATUS);
            }
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, paymentState, DEALSTATUS, bankMsg);
            noteReceivableInfo.setNoteStatus(BILLSTATUS);
            // The null check keeps unrecognised operation types out of the cleanup. Only SUCCESS
            // and FAIL, compared by id, remove the bill from Common.appDateMap and call
            // deletAppDate. SUBMITED and UNKNOWN keep the entry so the bill can be queried again.
            if (paymentState != null) {
                if (paymentState.getId() == PaymentState.SUCCESS.getId() || paymentState.getId() == PaymentState.FAIL.getId()) {
                    Common.appDateMap.remove(rsBillNo);
                    Common.deletAppDate(rsBillNo);
                }
            }


        }
        elementMap.clear();
        infoMap.clear();

    }

    /**
     * Returns a result state from an operation type and a processing status. "01" uses the
     * SendDealStatus table and "02" uses the receiveDealStatus table. For example, type "01" with
     * the value of SendDealStatus.REJECTED gives FAIL. Any other type, including null, returns
     * null. dealStatus must not be null when the type is "01" or "02", because equals is called on
     * it.
     */
    private static PaymentState getResultState(String type, String dealStatus) {
        if ("01".equals(type)) {
            // For the send table, signed, liquidated and send-confirmed count as success.
            if (dealStatus.equals(Constants.SendDealStatus.SIGNED.getValue())
                    || dealStatus.equals(Constants.SendDealStatus.LIQUIDATED.getValue())
                    || dealStatus.equals(Constants.SendDealStatus.SENDCONFIRMED.getValue())) {
                return PaymentState.SUCCESS;
            } else if (dealStatus.equals(Constants.SendDealStatus.REJECTED.getValue())
                    || dealStatus.equals(Constants.SendDealStatus.LIQUIDATEDFAIL.getValue())) {
                return PaymentState.FAIL;
            } else if (dealStatus.equals(Constants.SendDealStatus.ENTERED.getValue())
                    || dealStatus.equals(Constants.SendDealStatus.SEND.getValue())) {
                // For the send table, entered and sent count as still being processed. Any status
                // not listed falls through to UNKNOWN, not FAIL.
                return PaymentState.SUBMITED;
            } else {
                return PaymentState.UNKNOWN;
            }
        } else if ("02".equals(type)) {
            // For the receive table, signed, confirmed, rejection-confirmed and liquidated count
            // as success. Note that a confirmed rejection counts as success here.
            if (dealStatus.equals(Constants.receiveDealStatus.SIGNED.getValue())
                    || dealStatus.equals(Constants.receiveDealStatus.CONFIRMED.getValue())
                    || dealStatus.equals(Constants.receiveDealStatus.REJECTIONCONFIRMED.getValue())
                    || dealStatus.equals(Constants.receiveDealStatus.LIQUIDATED.getValue())) {
                return PaymentState.SUCCESS;
            } else if (dealStatus.equals(Constants.receiveDealStatus.REJECTED.getValue())
                    || dealStatus.equals(Constants.receiveDealStatus.LIQUIDATEDFAIL.getValue())
                    || dealStatus.equals(Constants.receiveDealStatus.CLEAREDFAILED.getValue())) {
                return PaymentState.FAIL;
            } else if (dealStatus.equals(Constants.receiveDealStatus.NOTSIGNED.getValue())) {
                // For the receive table, only not-signed counts as still being processed. Any
                // other status not listed gives UNKNOWN.
                return PaymentState.SUBMITED;
            } else {
                return PaymentState.UNKNOWN;
            }
        }
        return null;
    }

    public static void parseQueryPay2(List<NotePayableInfo> notePayableInfos, String rspStr) {
        // Batch-status variant for payable notes. It reads EBBATCHSTATUSTRNRS and decides each
        // note's state from BILLSTATUS alone, using a fixed table of codes, instead of using
        // OPERTYPE and DEALSTATUS.
        logger.info("应付票据同步返回报文：" + rspStr);
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element secMsgRsv = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = secMsgRsv.getChild("EBBATCHSTATUSTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // Unlike the other methods, a non-"0" code here marks the batch UNKNOWN rather than FAIL,
        // so those notes are not treated as finally failed.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, MESSAGE);
            return;
        }
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        List list = RSBODY.getChildren("CONTENT");
        Element rs = null;
        String rsBillNo = "";
        String BILLSTATUS = "";
        Map<String, NotePayableInfo> infoMap = new HashMap<>(notePayableInfos.size());
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            infoMap.put(notePayableInfo.getBillNo(), notePayableInfo);
        }
        Map<String, Element> elementMap = new HashMap<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            rs = (Element) list.get(i);
            rsBillNo = rs.getChildText("BILLCODE");
            elementMap.put(rsBillNo, rs);
        }
        // Matching works as in parseQueryPay: each bank entry is looked up by BILLCODE, and
        // unmatched entries and notes are skipped.
        for (Map.Entry<String, Element> element : elementMap.entrySet()) {
            NotePayableInfo notePayableInfo = infoMap.get(element.getKey());
            if (notePayableInfo == null) {
                continue;
            }
            rs = element.getValue();
            BILLSTATUS = rs.getChildText("BILLSTATUS");
            rsBillNo = rs.getChildText("BILLCODE");
            notePayableInfo.setBillNo(rsBillNo);
            logger.info("BILLSTATUS:" + BILLSTATUS + ",rsBillNo:" + rsBillNo);
            // Each recognised code sets both a state with a localized label and the note status.
            // The voided (000002) and registered (010004) codes count as success.
            if ("000002".equals(BILLSTATUS)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("票据已作废", "CIB_DC_Notepc_QueryPayParser_0", "ebg-note-banks-cib-dc", new Object[0]));
                // 作废
                notePayableInfo.setNoteStatus("000002");
            } else if ("010004".equals(BILLSTATUS)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("出票已登记", "CIB_DC_Notepc_QueryPayParser_1", "ebg-note-banks-cib-dc", new Object[0]));
                // 已出票
                notePayableInfo.setNoteStatus("010004");
            } else if ("020001".equals(BILLSTATUS)) {
                // Codes whose labels say "awaiting signature" (020001, 030001, 100001) map to
                // SUBMITED. Their signed counterparts (020006, 030006, 100006) map to SUCCESS.
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("提示承兑待签收", "CIB_DC_Notepc_QueryPayParser_2", "ebg-note-banks-cib-dc", new Object[0]));
                notePayableInfo.setNoteStatus("020001");
            } else if ("020006".equals(BILLSTATUS)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("提示承兑已签收", "CIB_DC_Notepc_QueryPayParser_3", "ebg-note-banks-cib-dc", new Object[0]));
                // 提示承兑已签收
                notePayableInfo.setNoteStatus("020006");
            } else if ("030001".equals(BILLSTATUS)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("提示收票待签收", "CIB_DC_Notepc_QueryPayParser_4", "ebg-note-banks-cib-dc", new Object[0]));
                notePayableInfo.setNoteStatus("030001");
            } else if ("030006".equals(BILLSTATUS)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("提示收票已签收", "CIB_DC_Notepc_QueryPayParser_5", "ebg-note-banks-cib-dc", new Object[0]));
                // 提示收票已签收
                notePayableInfo.setNoteStatus("030006");
            } else if ("100001".equals(BILLSTATUS)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("背书待签收", "CIB_DC_Notepc_QueryPayParser_6", "ebg-note-banks-cib-dc", new Object[0]));
                notePayableInfo.setNoteStatus("100001");
            } else if ("100006".equals(BILLSTATUS)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("背书已签收", "CIB_DC_Notepc_QueryPayParser_7", "ebg-note-banks-cib-dc", new Object[0]));
                notePayableInfo.setNoteStatus("100006");
            } else {
                // Any other BILLSTATUS is reported as "bank processing" with SUBMITED. The note's
                // status field is not changed in this case, so it keeps its earlier value.
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("银行处理中", "CIB_DC_Notepc_QueryPayParser_8", "ebg-note-banks-cib-dc", new Object[0]));
            }

        }

        elementMap.clear();
        infoMap.clear();

    }


    public static void QueryNodeReceivableStatusParser2(List<NoteReceivableInfo> infos, String rspStr) {
        // Batch-status variant for receivable notes that reads only the first CONTENT entry. It
        // applies that entry's status to every note in infos, and it writes the bill number and
        // note status onto the first note only. It does not match by bill number, so the caller
        // must pass the notes of a single bill, and the response must hold at least one CONTENT
        // entry.
        logger.info("应收票据同步返回报文：" + rspStr);
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element secMsgRsv = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = secMsgRsv.getChild("EBBATCHSTATUSTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // A non-"0" code marks every receivable FAIL, which differs from parseQueryPay2, where the
        // same case gives UNKNOWN.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, code, MESSAGE);
            return;
        }
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        List list = RSBODY.getChildren("CONTENT");
        // Fails with an index exception if RSBODY has no CONTENT child.
        Element rs = (Element) list.get(0);
        String rsBillNo = rs.getChildText("BILLCODE");
        String BILLSTATUS = rs.getChildText("BILLSTATUS");
        rs.getChildText("RSLTID");
        rs.getChildText("RSLTMSG");

        // The first note takes the bank's BILLCODE as it is, even if it differs from the bill
        // number the note already had.
        infos.get(0).setBillNo(rsBillNo);
        logger.info("BILLSTATUS:" + BILLSTATUS + ",rsBillNo:" + rsBillNo);
        // This table covers more codes than the payable table, adding the 200xxx, 180xxx and
        // 190xxx families.
        if ("000002".equals(BILLSTATUS)) {
            // 作废
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("票据已作废", "CIB_DC_Notepc_QueryPayParser_0", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("000002");
        } else if ("010004".equals(BILLSTATUS)) {
            // 已出票
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("出票已登记", "CIB_DC_Notepc_QueryPayParser_1", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("010004");
        } else if ("020001".equals(BILLSTATUS)) {
            // 提示承兑待签收
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("提示承兑待签收", "CIB_DC_Notepc_QueryPayParser_2", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("020001");
        } else if ("020006".equals(BILLSTATUS)) {
            // 提示承兑已签收
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("提示承兑已签收", "CIB_DC_Notepc_QueryPayParser_3", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("020006");
        } else if ("030001".equals(BILLSTATUS)) {
            // 提示收票待签收
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("提示收票待签收", "CIB_DC_Notepc_QueryPayParser_4", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("030001");
        } else if ("030006".equals(BILLSTATUS)) {
            // 提示收票已签收
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("提示收票已签收", "CIB_DC_Notepc_QueryPayParser_5", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("030006");
        } else if ("100001".equals(BILLSTATUS)) {
            // 背书待签
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("背书待签收", "CIB_DC_Notepc_QueryPayParser_6", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("100001");
        } else if ("100006".equals(BILLSTATUS)) {
            // 背书已签收成功
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("背书已签收", "CIB_DC_Notepc_QueryPayParser_7", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("100006");
        } else if ("200001".equals(BILLSTATUS)) {
            // 提示付款待签收
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("提示付款待签收", "CIB_DC_Notepc_QueryPayParser_9", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("200001");
        } else if ("200003".equals(BILLSTATUS)) {
            // 提示付款已签收待清算
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("提示付款已签收待清算", "CIB_DC_Notepc_QueryPayParser_10", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("200003");
        } else if ("180001".equals(BILLSTATUS)) {
            // 质押待签
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("质押待签收", "CIB_DC_Notepc_QueryPayParser_11", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("180001");
        } else if ("180006".equals(BILLSTATUS)) {
            // 质押已签收
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("质押已签收", "CIB_DC_Notepc_QueryPayParser_12", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("180006");
        } else if ("190001".equals(BILLSTATUS)) {
            // 质押解除待签
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("质押解除待签收。", "CIB_DC_Notepc_QueryPayParser_13", "ebg-note-banks-cib-dc", new Object[0]));
            infos.get(0).setNoteStatus("190001");
        } else if ("190006".equals(BILLSTATUS)) {
            // 质押解除已签收
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("质押解除已签收。", "CIB_DC_Notepc_QueryPayParser_14", "ebg-note-banks-cib-dc", new Object[0]));
            // The final else gives SUBMITED with "bank processing" and leaves the note status
            // unchanged, as in parseQueryPay2.
            infos.get(0).setNoteStatus("190006");
        } else {
            // 其他状态视为银行处理中
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, BILLSTATUS, ResManager.loadKDString("银行处理中", "CIB_DC_Notepc_QueryPayParser_8", "ebg-note-banks-cib-dc", new Object[0]));
        }

    }
}
