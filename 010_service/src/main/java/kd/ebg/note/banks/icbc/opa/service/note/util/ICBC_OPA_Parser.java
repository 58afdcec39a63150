/*
 * Copies the result records of an ICBC bill query response onto the note infos of a receivable or
 * payable request, pairing them by position. All three methods follow the same path. A failed
 * response marks the whole info list UNKNOWN with the bank's return message. A successful one
 * walks the record list with an index, writes the pack number, range bounds and converted amount
 * onto the info at that index, and then maps the instruction result code to a payment state. The
 * methods differ only in which codes give which state, and in whether the refuse flag and
 * sub-range are set.
 */
package kd.ebg.note.banks.icbc.opa.service.note.util;

import com.icbc.api.response.MybankEnterpriseBillQbillinsResponseV1;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class ICBC_OPA_Parser {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ICBC_OPA_Parser.class);

    /**
     * Fills the receivable infos from the response. Record i always writes to info i, so the
     * request list must hold at least as many entries as the response has records, in the same
     * order, or get(i) throws IndexOutOfBoundsException.
     */
    public static void parseReceiveInfo(BankNoteReceivableRequest rqst, MybankEnterpriseBillQbillinsResponseV1 response) {
        //获取待赋值集合
        List<NoteReceivableInfo> res = rqst.getNoteReceivableInfos();
        // Position counter used by every setter in the loop; it advances once per record.
        int i = 0;
        // On failure no record is read: setPaymentState gets the whole list, and the bank's return
        // message goes along as the detail text.
        if (!response.isSuccess()) {
            EBGNoteReceivableUtils.setPaymentState(res, PaymentState.UNKNOWN, ResManager.loadKDString("同步交易异常", "ICBC_OPA_Parser_0", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
        } else {
            // A null record list would make the for-each throw NullPointerException, so a
            // successful response is expected to carry a list. An empty list leaves every info
            // unchanged.
            List<MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1> rds = response.getRd();
            for (MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1 rd : rds) {
                String code = rd.getInstrResult();
                // The pack number becomes the bill number, and the start and end numbers take the
                // range bounds as given.
                res.get(i).setBillNo(rd.getPackNo());
                res.get(i).setStartNo(rd.getRangeBgn());
                res.get(i).setEndNo(rd.getRangeEnd());
                // Joins the bounds with a comma, e.g. bounds "1" and "500" give "1,500"; only the
                // receivable method sets this.
                res.get(i).setSubRange(rd.getRangeBgn()+","+rd.getRangeEnd());
                // getRangeAmt is turned into a string before conversion, so a null amount throws
                // NullPointerException here.
                String amt = ParserUtils.convertCentStr2Yuan(rd.getRangeAmt().toString());
                res.get(i).setAmount(amt);
                String banmsg = rd.getBankRem();
                // Each code is compared with the literal first, so a null code matches no list and
                // falls through to UNKNOWN.
                if ("17".equals(code) || "15".equals(code) || "18".equals(code) || "21".equals(code) || "26".equals(code)) {
                    //交易成功
                    EBGNoteReceivableUtils.setPaymentState(res.get(i), PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "ICBC_OPA_Parser_1", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                } else if("6".equals(code) || "5".equals(code) || "8".equals(code) ||"12".equals(code) || "16".equals(code) || "19".equals(code) || "22".equals(code) || "27".equals(code)){
                    //交易失败
                    EBGNoteReceivableUtils.setPaymentState(res.get(i), PaymentState.FAIL, ResManager.loadKDString("交易失败", "ICBC_OPA_Parser_2", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }else if("0".equals(code) || "1".equals(code) || "2".equals(code) || "3".equals(code) || "7".equals(code) || "9".equals(code) || "10".equals(code) || "11".equals(code) || "14".equals(code) || "20".equals(code) || "24".equals(code) || "25".equals(code) || "23".equals(code)){
                    // Code 23 lands here as SUBMITED and, below, also sets the refuse flag.
                    EBGNoteReceivableUtils.setPaymentState(res.get(i), PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "ICBC_OPA_Parser_3", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }else {
                    //同步交易未知
                    EBGNoteReceivableUtils.setPaymentState(res.get(i), PaymentState.UNKNOWN, ResManager.loadKDString("同步交易未知", "ICBC_OPA_Parser_4", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }
                //拒收
                if("23".equals(code) || "17".equals(code) || "18".equals(code) || "19".equals(code) || "21".equals(code) || "22".equals(code) || "24".equals(code) || "26".equals(code) || "27".equals(code)){
                    // The refuse flag is decided apart from the state. Codes 17, 18, 21 and 26
                    // give SUCCESS with "1"; 19, 22 and 27 give FAIL with "1"; 23 and 24 give
                    // SUBMITED with "1". Code 15 gives SUCCESS with "0", and an unlisted code such
                    // as 13 gives UNKNOWN with "0".
                    res.get(i).setIsRefuse("1");
                }else {
                    res.get(i).setIsRefuse("0");
                }
                // Advancing at the end keeps info i paired with record i on the next pass.
                i++;
            }
        }
    }

    /**
     * Same positional pairing and failure handling as the receivable method, but for payable
     * infos. No sub-range is written, and codes 15, 17, 18, 21 and 26 still give SUCCESS.
     */
    public static void parsePayableInfo(BankNotePayableRequest rqst, MybankEnterpriseBillQbillinsResponseV1 response) {
        //获取待赋值集合
        List<NotePayableInfo> res = rqst.getNotePayableInfoList();
        int i = 0;
        if (!response.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(res, PaymentState.UNKNOWN, ResManager.loadKDString("同步交易异常", "ICBC_OPA_Parser_0", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
        } else {
            List<MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1> rds = response.getRd();
            for (MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1 rd : rds) {
                String code = rd.getInstrResult();
                res.get(i).setBillNo(rd.getPackNo());
                res.get(i).setStartNo(rd.getRangeBgn());
                res.get(i).setEndNo(rd.getRangeEnd());
                String amt = ParserUtils.convertCentStr2Yuan(rd.getRangeAmt().toString());
                res.get(i).setAmount(amt);
                String banmsg = rd.getBankRem();
                if ("17".equals(code) || "15".equals(code) || "18".equals(code) || "21".equals(code) || "26".equals(code)) {
                    //交易成功
                    EBGNotePayableUtils.setPaymentState(res.get(i), PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "ICBC_OPA_Parser_1", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                } else if("6".equals(code) || "5".equals(code) || "8".equals(code) ||"12".equals(code) || "16".equals(code) || "19".equals(code) || "27".equals(code)){
                    //交易失败
                    EBGNotePayableUtils.setPaymentState(res.get(i), PaymentState.FAIL, ResManager.loadKDString("交易失败", "ICBC_OPA_Parser_2", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }else if("22".equals(code)){
                    // Code 22 is the only payable case that touches the refuse flag. Every other
                    // code leaves whatever value the info already held.
                    res.get(i).setIsRefuse("1");
                    EBGNotePayableUtils.setPaymentState(res.get(i), PaymentState.FAIL, ResManager.loadKDString("交易失败", "ICBC_OPA_Parser_2", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }else if("0".equals(code) || "1".equals(code) || "2".equals(code) || "3".equals(code) || "7".equals(code) || "9".equals(code) || "10".equals(code) || "11".equals(code) || "14".equals(code) || "20".equals(code) || "24".equals(code) || "25".equals(code) || "23".equals(code)){
                    // Codes 10, 11, 20, 23, 24 and 25 count as in process here, the same as in the
                    // receivable method.
                    EBGNotePayableUtils.setPaymentState(res.get(i), PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "ICBC_OPA_Parser_3", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }else {
                    //同步交易未知
                    EBGNotePayableUtils.setPaymentState(res.get(i), PaymentState.UNKNOWN, ResManager.loadKDString("同步交易未知", "ICBC_OPA_Parser_4", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }
                // Same positional pairing rule as above.
                i++;
            }
        }
    }



    /**
     * Register variant with no SUCCESS branch. Codes 15, 17, 18, 21 and 26 fall through to
     * UNKNOWN, as do 10, 11, 20, 23, 24 and 25, which the other two methods treat as in process.
     * The refuse flag is never set here.
     */
    public static void parsePayableInfoRegister(BankNotePayableRequest rqst, MybankEnterpriseBillQbillinsResponseV1 response) {
        //获取待赋值集合
        List<NotePayableInfo> res = rqst.getNotePayableInfoList();
        int i = 0;
        if (!response.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(res, PaymentState.UNKNOWN, ResManager.loadKDString("同步交易异常", "ICBC_OPA_Parser_0", "ebg-note-banks-icbc-opa", new Object[0]), response.getReturnMsg());
        } else {
            List<MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1> rds = response.getRd();
            for (MybankEnterpriseBillQbillinsResponseV1.MybankEnterpriseBillQbillinsResponseRdV1 rd : rds) {
                String code = rd.getInstrResult();
                res.get(i).setBillNo(rd.getPackNo());
                res.get(i).setStartNo(rd.getRangeBgn());
                res.get(i).setEndNo(rd.getRangeEnd());
                String amt = ParserUtils.convertCentStr2Yuan(rd.getRangeAmt().toString());
                res.get(i).setAmount(amt);
                String banmsg = rd.getBankRem();
                if ("6".equals(code) || "5".equals(code) || "8".equals(code) ||"12".equals(code) || "16".equals(code) || "19".equals(code) || "27".equals(code)){
                    //交易失败
                    EBGNotePayableUtils.setPaymentState(res.get(i), PaymentState.FAIL, ResManager.loadKDString("交易失败", "ICBC_OPA_Parser_2", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }else if("22".equals(code)){
                    // Code 22 is checked on its own but gets the same FAIL state and text, so the
                    // outcome is as if it were in the list above.
                    EBGNotePayableUtils.setPaymentState(res.get(i), PaymentState.FAIL, ResManager.loadKDString("交易失败", "ICBC_OPA_Parser_2", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }else if("0".equals(code) || "1".equals(code) || "2".equals(code) || "3".equals(code) || "7".equals(code) || "9".equals(code) || "14".equals(code)){
                    // Only codes 0, 1, 2, 3, 7, 9 and 14 count as in process here; e.g. code 10
                    // ends up UNKNOWN.
                    EBGNotePayableUtils.setPaymentState(res.get(i), PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "ICBC_OPA_Parser_3", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }else {
                    //同步交易未知
                    EBGNotePayableUtils.setPaymentState(res.get(i), PaymentState.UNKNOWN, ResManager.loadKDString("同步交易未知", "ICBC_OPA_Parser_4", "ebg-note-banks-icbc-opa", new Object[0]), banmsg);
                }
                // Same positional pairing rule as the other two methods.
                i++;
            }
        }
    }

}
