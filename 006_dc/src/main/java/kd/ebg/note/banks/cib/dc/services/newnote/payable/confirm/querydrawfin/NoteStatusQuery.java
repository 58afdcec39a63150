/*
 * Builds the bank's XML status query for a single payable note and copies the returned draft
 * status and transfer flag back onto that note. pack and parse both work on the first entry of the
 * request's note list, so only that note is queried and updated. pack places the drawer account,
 * draft number and sub-range inside the common header from CIB_DC_Packer. parse checks the STATUS
 * code before it reads RSBODY.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin;

import java.util.Date;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class NoteStatusQuery extends AbstractQueryNotePayableImpl {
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
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        // Only the first note of the request is used; any further entries in the list are left out
        // of the query.
        NotePayableInfo notePayableInfo = (NotePayableInfo)bankNotePayableRequest.getNotePayableInfoList().get(0);
        // The transaction id is today's date as yyyyMMdd followed by a generated sequence, so
        // every call makes a new id.
        String TRNUID = DateTimeUtils.format(new Date(),"yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");

        Element QUERYDRAWFINDTLTRNRQ = JDomUtils.addChild(msgsv, "NEWEBFACEQUERYTRNRQ");
        JDomUtils.addChild(QUERYDRAWFINDTLTRNRQ, "TRNUID", TRNUID);
        // The PAGE attribute is fixed at 1, so only the first page of results is requested.
        Element body = JDomUtils.addChildAttribute(QUERYDRAWFINDTLTRNRQ, "RQBODY", "PAGE", "1");
        JDomUtils.addChild(body,"ACCTID",notePayableInfo.getDrawerAccNo());
        JDomUtils.addChild(body,"DRAFTNO",notePayableInfo.getBillNo());
        JDomUtils.addChild(body,"DRAFTRANGE",notePayableInfo.getSubRange());
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(cms, encoding);
        return xml;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String bankNotePayableResponse) {
        // The result is written into this same note object and the original list is returned, so
        // callers also see the update through the request.
        NotePayableInfo notePayableInfo = (NotePayableInfo) bankNotePayableRequest.getNotePayableInfoList().get(0);
        Element root = CIB_DC_Parser.parseString2Root(bankNotePayableResponse);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element NEWEBFACEQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("NEWEBFACEQUERYTRNRS");
        Element STATUS = NEWEBFACEQUERYTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS,"MESSAGE");
        // Any code other than "0", including an absent CODE, aborts with the bank's MESSAGE as the
        // error text.
        if (!"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }
        Element RSBODY = NEWEBFACEQUERYTRNRS.getChild("RSBODY");
        String DRAFTSTATUS = JDomUtils.getChildText(RSBODY, "DRAFTSTATUS");
        String TRANSFLAG = JDomUtils.getChildText(RSBODY, "TRANSFLAG");
        // DRAFTSTATUS and TRANSFLAG are stored as received, with no mapping to other values.
        notePayableInfo.setNoteStatus(DRAFTSTATUS);
        notePayableInfo.setCirStatus(TRANSFLAG);
        return bankNotePayableRequest.getNotePayableInfoList();
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
