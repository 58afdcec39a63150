/*
 * Queries the bank for note status after a receivable-cancel request and decides, note by note,
 * whether the cancellation took effect. pack hands the notes to the shared packer. parse checks
 * the STATUS CODE first and fails the whole batch on any code other than "0". It then pairs the
 * response CONTENT rows with request notes by bill number and sets each matched note to SUCCESS or
 * UNKNOWN, based on its operation code and returned BILLSTATUS. Notes with no matching row are
 * left untouched.
 */
package kd.ebg.note.banks.cib.dc.services.note.receivable.cancel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
    @Override
    public String pack(BankNoteReceivableRequest request, String bankVersionID) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // Unlike the payable query, this packer takes no extra code; only the note list is passed.
        return CIB_DC_Notepc_QueryPayPacker.QueryNoteReceivableStatusPacker2(noteReceivableInfos);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String response) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();

        Element root = CIB_DC_Parser.parseString2Root(response);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = eb1.getChild("EBBATCHSTATUSTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // A CODE other than "0" marks every note FAIL and returns before RSBODY is read.
        if (!"0".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, code, MESSAGE);
            return infos;
        }
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        List children = RSBODY.getChildren("CONTENT");// 明细节点

        Element rs = null;
        String rsBillNo = "";

        String BILLSTATUS = "";
        // Request notes are indexed by bill number. If two notes share a bill number, only the
        // later one is kept and the earlier one is never updated.
        Map<String, NoteReceivableInfo> infoMap = new HashMap<String, NoteReceivableInfo>(infos.size());
        for (NoteReceivableInfo noteReceivableInfo : infos) {
            infoMap.put(noteReceivableInfo.getBillNo(), noteReceivableInfo);
        }
        // Response rows are indexed by BILLCODE, and a later row with the same code replaces an
        // earlier one.
        Map<String, Element> elementMap = new HashMap<String, Element>(children.size());
        for (int i = 0; i < children.size(); i++) {
            rs = (Element) children.get(i);
            rsBillNo = rs.getChildText("BILLCODE");
            elementMap.put(rsBillNo, rs);
        }
        Iterator iterator = elementMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Element> element = (Map.Entry) iterator.next();
            // Rows whose bill code was not in this request are skipped.
            NoteReceivableInfo noteReceivableInfo = infoMap.get(element.getKey());
            if (noteReceivableInfo == null) {
                continue;
            }
            rs = (Element) element.getValue();
            rsBillNo = rs.getChildText("BILLCODE");
            BILLSTATUS = rs.getChildText("BILLSTATUS");// BILLSTATUS判断票据状态
            String RSLTID = rs.getChildText("RSLTID"); // 确认是否成功
            String RSLTMSG = rs.getChildText("RSLTMSG");// 提示信息
            noteReceivableInfo.setBillNo(rsBillNo);
            // Success needs a matching pair of operation code and BILLSTATUS. For example, "03"
            // with "020006" and "18" with "030006" succeed, while "02" with "020006" does not.
            String operationCode = noteReceivableInfo.getOperationCode();
            // 按操作类型与票据状态判断撤销结果: 撤回后票据回到该操作之前的状态
            if (("02".equals(operationCode) && "010004".equals(BILLSTATUS))
                    || ("03".equals(operationCode) && "020006".equals(BILLSTATUS))
                    || ("19".equals(operationCode) && "180006".equals(BILLSTATUS))
                    || (Arrays.asList("10", "11", "18", "20", "25").contains(operationCode)
                    && Arrays.asList("030006", "100006", "190006").contains(BILLSTATUS))) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("撤销成功", "QueryCancleNoteReceivableImpl_1", "ebg-note-banks-cib-dc"));
            } else {
                // Every other combination, including a missing BILLSTATUS, becomes UNKNOWN rather
                // than FAIL, with the bank's RSLTMSG included in the text.
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN, BILLSTATUS, String.format(ResManager.loadKDString("状态未知：%s", "QueryCancleNoteReceivableImpl_2", "ebg-note-banks-cib-dc"), RSLTMSG));
            }
            // The raw BILLSTATUS is stored as the note status for both outcomes.
            noteReceivableInfo.setNoteStatus(BILLSTATUS);
        }


        return infos;
    }

    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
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
        return ResManager.loadKDString("撤销同步", "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-cib-dc");
    }


}
