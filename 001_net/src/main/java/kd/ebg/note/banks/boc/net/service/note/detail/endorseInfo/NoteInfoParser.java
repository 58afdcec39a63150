/*
 * Turns one b2e0104 page into NoteSidesInfo rows, after first raising any generic rejection and
 * updating the session token state.
 */
package kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Parser;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 票据背面信息查询 b2e0104 的应答：每条背书一行
 */
public class NoteInfoParser {

    public List<NoteSidesInfo> parseNoteInfoResponse(String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trn = root.getChild("trans").getChild("trn-b2e0104-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        // This is checked before any early return, so a B011 answer clears the token; that code
        // then fails the test below and throws.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        List<NoteSidesInfo> result = new ArrayList<>();
        if ("B999".equals(rspcod)) {
            // 查询无记录：未背书
            return result;
        }
        // Both B001 and B002 carry records; B002 only tells NoteInfoPage that another page
        // follows.
        if (!"B001".equals(rspcod) && !"B002".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(status.getChildTextTrim("rspmsg"));
        }
        // Entries whose own status is not B001 are skipped silently, so a page may yield fewer
        // rows than it has entries.
        for (Element rs : trn.getChildren("b2e0104-rs")) {
            if (!"B001".equals(rs.getChild("status").getChildTextTrim("rspcod"))) {
                continue;
            }
            NoteSidesInfo info = new NoteSidesInfo();
            info.setInitiatorName(rs.getChildTextTrim("applyname"));
            info.setOpponentName(rs.getChildTextTrim("signame"));
            info.setSignDate(rs.getChildTextTrim("reqdat"));
            info.setTransferFlag(rs.getChildTextTrim("transferflg"));
            info.setResv1(rs.getChildTextTrim("seqno"));
            // Each row gets the fixed business code "10", and the entry's seqno goes into resv1.
            info.setBusinessCode("10");
            result.add(info);
        }
        return result;
    }
}
