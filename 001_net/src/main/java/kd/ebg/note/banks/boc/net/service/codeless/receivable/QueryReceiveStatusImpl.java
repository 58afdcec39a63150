/*
 * Fetches the current bill status of the first note in a receivable request and writes it back
 * onto that note. pack builds the query through PackUtils.packQuery from the note's sub-type, the
 * account and the message sequence that QueryReceiveImpl.parse stored as statusMsgSeq, so that
 * parse must run first in the same request context. parse accepts only B001 replies whose inner
 * codes are B001 or B054 and throws a service exception otherwise. Status problems therefore
 * surface as exceptions rather than as payment states.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.codeless.utils.PackUtils;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryReceiveStatusImpl extends AbstractQueryNoteReceivableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveStatusImpl.class);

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
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String name) {

        NoteReceivableInfo[] infos = bankNoteReceivableRequest.getNotePayableInfosAsArray();
        // Only infos[0] supplies the sub-type; the sequence comes from the running context, not
        // from the note.
        String msgSeq = RequestContextUtils.getRunningParam("statusMsgSeq");
        return PackUtils.packQuery(infos[0].getSubBizType(),bankNoteReceivableRequest.getAcnt().getAccNo(),msgSeq);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = infos.get(0);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-" + "b2e0697" + "-rs");  //查票交易  b2e0697
        // A reply without the b2e0697 block throws, even when it holds the generic error block.
        if(trn == null) {
            trans.getChild("trn-b2eerror-rs");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据状态时银行返回内容为空。", "QueryReceiveStatusImpl_0", "ebg-note-banks-boc-net", new Object[0]));
        }
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        // The token check runs before the outer code check, so failing replies reach it too.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        if (!"B001".equals(rspcod)) {//外层状态
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据状态时银行返回外层状态码错误。", "QueryReceiveStatusImpl_1", "ebg-note-banks-boc-net", new Object[0]));
        }
        List<Element> list = trn.getChildren("b2e0697" + "-rs");
        int size = list.size();
        // Every result writes into the same first note, so with several results the last one's
        // values win. An unacceptable inner code throws after earlier results have already been
        // applied.
        for (int i = 0; i < size; i++) {
            Element rs = list.get(i);
            List<Element> inner_status = rs.getChildren("status");
            String another_rspcod = inner_status.get(0).getChildTextTrim("rspcod");//内层状态码
            inner_status.get(0).getChildTextTrim("rspmsg");
            if ("B001".equals(another_rspcod) || "B054".equals(another_rspcod)) {
                // The second status element's text is the note status. A result with only one
                // status element makes get(1) throw.
                String noteStatus = inner_status.get(1).getText();//票据状态
                //票据状态为A时按CS03处理
                if("A".equals(noteStatus)) {
                    noteStatus = "CS03";
                }
                info.setNoteStatus(noteStatus);
                String blcrclsts = rs.getChildTextTrim("blcrclsts");//票据流通状态
                if (StringUtils.isNotEmpty(blcrclsts)) {
                    info.setCirStatus(blcrclsts);
                }
                String scbintvl = rs.getChildTextTrim("scbintvl"); //子票区间
                // Only a range containing a dash is used. For example, "1-500" is kept whole as
                // the sub-range, with start "1" and end "500".
                if (StringUtils.isNotEmpty(scbintvl) && scbintvl.contains("-")) {
                    info.setSubRange(scbintvl);
                    String[] rangeNo = scbintvl.split("-");
                    info.setStartNo(rangeNo[0]);
                    info.setEndNo(rangeNo[1]);
                }
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据状态时银行返回内层状态码错误。", "QueryReceiveStatusImpl_2", "ebg-note-banks-boc-net", new Object[0]));
            }
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
