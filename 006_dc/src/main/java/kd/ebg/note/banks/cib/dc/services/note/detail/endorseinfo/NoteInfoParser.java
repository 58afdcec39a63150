package kd.ebg.note.banks.cib.dc.services.note.detail.endorseinfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteInfoParser {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);

    /**
     * Turns one reply page into records. Code 6421 counts as no data and gives an empty list; any
     * other code but "0" throws with the reply's MESSAGE.
     */
    public List<NoteSidesInfo> parserNoteInfoResponse(String rspStr) throws ParseException {
        logger.info("明细返回报文："+rspStr);
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("EBBACKQUERYTRNRS");
        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        if ("6421".equals(code)) {
            return new ArrayList<NoteSidesInfo>();
        }

        if (!"0".equals(code))
            throw  EBExceiptionUtil.serviceException(MESSAGE);
        List<NoteSidesInfo> result = new ArrayList();

        NoteSidesInfo detail;

        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");

        // A successful reply without RSBODY gives an empty list.
        if (RSBODY == null) {
            return result;
        }
        List contentList = RSBODY.getChildren("CONTENT");
        for (int i = 0; i < contentList.size(); i++) {
            detail = new NoteSidesInfo();
            Element rs = (Element) contentList.get(i);
            String BUSINESSTYPE = rs.getChildText("BUSINESSTYPE");

            String SIGNDATE=rs.getChildText("SIGNDATE");
            // PROPSR and RCVRR are read without a null check, so a CONTENT missing either one
            // fails with a null pointer error.
            Element PROPSR=rs.getChild("PROPSR");
            String PROPSRNAME=PROPSR.getChildText("NAME");
            String PROPSRACCTID=PROPSR.getChildText("ACCTID");
            Element RCVRR=rs.getChild("RCVRR");
            String RCVRRACCTID=RCVRR.getChildText("ACCTID");
            String RCVRRNAME=RCVRR.getChildText("NAME");
            String NEGTBL=rs.getChildText("NEGTBL");

            detail.setInitiatorName(PROPSRNAME);
            detail.setInitiatorAcNo(PROPSRACCTID);
            detail.setOpponentName(RCVRRNAME);
            detail.setOpponentAcNo(RCVRRACCTID);
            // SIGNDATE is set only when present and not empty.
            if (!StringUtils.isEmpty(SIGNDATE)) {
                detail.setSignDate(SIGNDATE);
            }
            // Resv1 holds the index of the CONTENT within this page. It starts from 0 on every
            // page, so it is not unique across pages.
            detail.setResv1(i+"");
            detail.setTransferFlag(NEGTBL);
            // Only BUSINESSTYPE 07, 15 and 16 are kept, mapped to business codes 10, 18 and 19.
            // Any other type, such as 03 in the sample in Page.main, is dropped.
            if("07".equals(BUSINESSTYPE)){
                detail.setBusinessCode("10");
                result.add(detail);
            }else if("15".equals(BUSINESSTYPE)){
                detail.setBusinessCode("18");
                result.add(detail);
            }else if("16".equals(BUSINESSTYPE)){
                detail.setBusinessCode("19");
                result.add(detail);
            }
        }
        logger.info("获取到的背面数量："+result.size());
        return result;
    }

}
