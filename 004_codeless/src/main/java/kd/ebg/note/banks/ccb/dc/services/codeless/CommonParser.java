/*
 * Sets the outcome of a whole issue-registration batch from one reply. The reply is parsed with
 * CCB_DC_Parser and its return code is mapped to a single PaymentState. EBGNotePayableUtils then
 * applies that state, code and message to every note in the list.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless;

import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 出票登记（建票 6WH200、批量建票 6WH218）的应答：外联平台受理（000000）即已提交，每张票的登记结果由同步查询取得；
 * 银行返回其他码为失败，未返回码时结果未知
 */
public class CommonParser {

    public static void parsePayable(List<NotePayableInfo> infos, String rspMsg) {
        BankResponse response = CCB_DC_Parser.parseResponse(CCB_DC_Parser.parseString2Root(rspMsg));
        String code = response.getResponseCode();
        // For example, 000000 gives SUBMITED, an empty code gives UNKNOWN, and any other code such
        // as E1001 gives FAIL, so no note gets a final success here.
        PaymentState state = "000000".equals(code) ? PaymentState.SUBMITED : StringUtils.isEmpty(code) ? PaymentState.UNKNOWN : PaymentState.FAIL;
        EBGNotePayableUtils.setPaymentState(infos, state, code, response.getResponseMessage());
    }
}
