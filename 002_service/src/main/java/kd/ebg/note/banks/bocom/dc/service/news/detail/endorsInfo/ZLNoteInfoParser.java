/*
 * Turns a bank response into the note's endorsement records, one NoteSidesInfo per rcd element
 * under body/tran, in response order. It overrides NoteInfoParser's parseNoteInfoResponse for the
 * layout whose endorser tags are named differently.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class ZLNoteInfoParser  extends NoteInfoParser  {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(ZLNoteInfoParser.class);

    public List<NoteSidesInfo> parseNoteInfoResponse(String rspStr) {
        List<NoteSidesInfo> result = new ArrayList<NoteSidesInfo>(16);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(rspStr, encoding);

        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        // A code other than "0000" aborts with the bank's message, so records are only read from a
        // successful response.
        if(!rsp.getResponseCode().equals("0000")) {
            throw EBExceiptionUtil.serviceException(rsp.getResponseMessage());
        }

        //get response fields
        Element body = root.getChild("body");
        // tran must be present in a successful response; a tran with no rcd children yields an
        // empty list.
        Element tran = body.getChild("tran");
        List<Element> rcd = tran.getChildren("rcd");
        // index numbers the records from 1 and is stored in Resv1, so the first rcd gets "1" and
        // the second gets "2".
        int index = 1;
        for(Element record : rcd){
            NoteSidesInfo infoDetail = new NoteSidesInfo();
            String bankHisBizType = record.getChildTextTrim("bankHisBizType"); //核心历史业务类型
            // Maps the bank's history business type to the business code kept on NoteSidesInfo;
            // any other type, or a missing tag, leaves the business code unset.
            if ("BZ0401".equals(bankHisBizType)) {
                infoDetail.setBusinessCode("10"); //背书转让
            } else if ("BZ0101".equals(bankHisBizType)) {
                infoDetail.setBusinessCode("02"); //提示付款
            } else if ("BZ0301".equals(bankHisBizType)) {
                infoDetail.setBusinessCode("03");//提示收票
            } else if ("BZ0501".equals(bankHisBizType)) { //质押
                infoDetail.setBusinessCode("18");
            }

            String reqName = record.getChildTextTrim("reqName");    //申请方名称
            String reqAcctNo = record.getChildTextTrim("reqAcctNo");  //申请方账号
            infoDetail.setInitiatorName(reqName);
            infoDetail.setInitiatorAcNo(reqAcctNo);

            // The responding party is stored as the record's opponent.
            String rspName = record.getChildTextTrim("rspName");
            String rspAcctNo = record.getChildTextTrim("rspAcctNo");
            infoDetail.setOpponentName(rspName);
            infoDetail.setOpponentAcNo(rspAcctNo);

            String dt = record.getChildTextTrim("dt");
            // The sign date is set only when present; it is parsed and then reformatted through
            // LocalDateUtil, so the stored text follows that utility's format rather than the
            // bank's.
            if (StringUtils.isNotEmpty(dt)) {
                LocalDate date = LocalDateUtil.parserDate(dt);
                infoDetail.setSignDate(LocalDateUtil.formatDate(date));
            }
            infoDetail.setResv1(index+"");
            result.add(infoDetail);
            index++;
        }

        logger.info("获取到的背面数量："+result.size());
        return result;
    }
}
