/*
 * Builds the XML request for one page of a bill's note-side query. It puts a
 * SECURITIES_MSGSRQV1/EBBACKQUERYTRNRQ block under the common head, with a TRNUID and a RQBODY
 * that carries the page, bill and account, and serializes the whole message with the request
 * charset.
 */
package kd.ebg.note.banks.cib.dc.services.note.detail.endorseinfo;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;

import org.jdom2.Element;

public class NoteInfoPacker {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteInfoParser.class);

    public String packNoteInfoRequest(String billNo, String pageTap, String accno) {
        // TRNUID is today's date as yyyyMMdd followed by a value from Sequence.gen16Sequence().
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBBACKQUERYTRNRQ = JDomUtils.addChild(msgsv, "EBBACKQUERYTRNRQ");
        JDomUtils.addChild(EBBACKQUERYTRNRQ, "TRNUID", TRNUID);
        // The page number is the text before the first underscore, so tag "2_Y" sends PAGE="2". A
        // tag with no underscore makes substring throw.
        String pageNo = pageTap.substring(0, pageTap.indexOf("_"));
        Element EBSIGNQUERYTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBACKQUERYTRNRQ, "RQBODY", "PAGE", pageNo);
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "BILLCODE", billNo);
        JDomUtils.addChild(EBSIGNQUERYTRNRQ_RQBODY, "ACCTID", accno);
        String encoding = RequestContextUtils.getCharset();
        String packed = JDomUtils.root2String(cms, encoding);
        logger.info("查询背书联报文："+packed);
        return packed;
    }
}
