/*
 * Turns a 420102 response into endorsement records. The head is checked first through
 * BOCOM_DC_Parser, and any code other than 0000 becomes a service exception carrying the bank's
 * message. On success, each rcd under body/list becomes one NoteSidesInfo with business code 10.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 420102 应答的背书人信息：body/list/rcd，每条为一次背书（背书人、被背书人、背书日期）
 */
public class NoteInfoParser {

    public List<NoteSidesInfo> parseNoteInfoResponse(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        if (!"0000".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(rsp.getResponseMessage());
        }
        List<NoteSidesInfo> result = new ArrayList<>(16);
        Element list = root.getChild("body").getChild("list");
        // A successful response without a list yields an empty result rather than an error.
        if (list == null) {
            return result;
        }
        for (Element rcd : list.getChildren("rcd")) {
            NoteSidesInfo info = new NoteSidesInfo();
            info.setBusinessCode("10"); //背书转让
            info.setInitiatorName(rcd.getChildTextTrim("EndrsrNm"));
            info.setInitiatorAcNo(rcd.getChildTextTrim("EndrsrAcctId"));
            info.setOpponentName(rcd.getChildTextTrim("EndrseeNm"));
            info.setOpponentAcNo(rcd.getChildTextTrim("EndrseeAcctId"));
            // The date is parsed and reformatted only when present; a blank date leaves signDate
            // unset.
            String dt = rcd.getChildTextTrim("EndrsmtDt");
            if (StringUtils.isNotEmpty(dt)) {
                info.setSignDate(LocalDateUtil.formatDate(LocalDateUtil.parserDate(dt)));
            }
            result.add(info);
            // Resv1 gets the record's 1-based position. It is set after add, so the first record
            // gets 1 and the third gets 3.
            info.setResv1(String.valueOf(result.size()));
        }
        return result;
    }
}
