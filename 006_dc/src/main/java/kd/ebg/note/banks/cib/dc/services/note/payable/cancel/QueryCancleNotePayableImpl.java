/*
 * Reads the bank's batch status reply for cancelled notes and sets the final state of each
 * matching note. The query message comes from the shared packQueryPay2 builder. parse checks the
 * overall STATUS first. It then pairs each response CONTENT item with a request note by bill
 * number and decides success from that note's operation code and the returned BILLSTATUS.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.cancel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.CIB_DC_Notepc_QueryPayPacker;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {
  
    public String pack(BankNotePayableRequest request, String pageTag) {
        // Same query message as acceptance sync; only the parsing differs.
        return CIB_DC_Notepc_QueryPayPacker.packQueryPay2(request.getNotePayableInfoList());
    }
    
    
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        // 批量状态查询结果
        Element EBBATCHSTATUSTRNRS = eb1.getChild("EBBATCHSTATUSTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        // A non-zero or missing overall CODE marks every note UNKNOWN with the raw code and
        // returns at once, so the per-note items are never read.
        if (!"0".equals(code)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, MESSAGE);
            return notePayableInfos;
        }
        
        // <CONTENT> </CONTENT> 节点（一个或者多个），使用BILLCODE匹配
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        // A reply without RSBODY ends in NullPointerException; an RSBODY with no CONTENT leaves
        // every note unchanged.
        List rsContentList = RSBODY.getChildren("CONTENT");
        Element rs = null;
        String rsBillNo = "";
        String BILLSTATUS = "";
        
        // Keyed by bill number. If two request notes share a bill number, the later one replaces
        // the earlier, so only the later one is updated.
        Map<String, NotePayableInfo> infoMap = new HashMap<>(notePayableInfos.size());
        for (NotePayableInfo notePayableInfo : notePayableInfos) {
            // 以票号为键，NotePayableInfo为值
            infoMap.put(notePayableInfo.getBillNo(), notePayableInfo);
        }
        // Likewise, a bill code repeated in the response keeps only its last CONTENT item.
        Map<String, Element> elementMap = new HashMap<>(rsContentList.size());
        for (int i = 0; i < rsContentList.size(); i++) {
            rs = (Element) rsContentList.get(i);
            rsBillNo = rs.getChildText("BILLCODE");
            elementMap.put(rsBillNo, rs);
        }
        // 开始处理
        for (Map.Entry<String, Element> element : elementMap.entrySet()) {
            // Response items for bills not in this request are skipped, and request notes with no
            // response item keep whatever state they had; HashMap order does not matter because
            // each entry touches one note.
            NotePayableInfo notePayableInfo = infoMap.get(element.getKey());
            if (notePayableInfo == null) {
                continue;
            }
            rs = element.getValue();
            rsBillNo = rs.getChildText("BILLCODE");
            BILLSTATUS = rs.getChildText("BILLSTATUS");
            String RSLTID = rs.getChildText("RSLTID");
            String RSLTMSG = rs.getChildText("RSLTMSG");
            
            // rsBillNo equals the map key that found this note, so the bill number is rewritten
            // with the same value.
            notePayableInfo.setBillNo(rsBillNo);
            String operationCode = notePayableInfo.getOperationCode();
            // 按操作类型与票据状态判断撤销结果
            if ("02".equals(operationCode) && "010004".equals(BILLSTATUS)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("承兑撤销成功", "QueryCancleNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]));
            } else if ("03".equals(operationCode) && ("020006".equals(BILLSTATUS) || "010004".equals(BILLSTATUS))) {
                if ("020006".equals(BILLSTATUS)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("提示收票撤销成功", "QueryCancleNotePayableImpl_1", "ebg-note-banks-cib-dc", new Object[0]));
                } else if ("010004".equals(BILLSTATUS)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILLSTATUS, ResManager.loadKDString("提示收票撤销成功", "QueryCancleNotePayableImpl_1", "ebg-note-banks-cib-dc", new Object[0]));
                }
            } else {
                // Every other case, including a null BILLSTATUS, is UNKNOWN, and the message
                // quotes the overall STATUS MESSAGE rather than this item's RSLTMSG.
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, BILLSTATUS, String.format(ResManager.loadKDString("状态未知：%s", "QueryCancleNotePayableImpl_4", "ebg-note-banks-cib-dc", new Object[0]), MESSAGE));
            }
            // The raw bank status is stored on every matched note, whatever the outcome.
            notePayableInfo.setNoteStatus(BILLSTATUS);
        }

        return notePayableInfos;
    }
    
    
    public int getBatchSize() {
        return 10;
    }
    
    
    public String getDeveloper() {
        return null;
    }
    
    
    public String getBizCode() {
        return null;
    }
    
    
    public String getBizDesc() {
        return ResManager.loadKDString("撤销同步", "QueryCancleNotePayableImpl_3", "ebg-note-banks-cib-dc", new Object[0]);
    }
    
    
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }
    
    
}
