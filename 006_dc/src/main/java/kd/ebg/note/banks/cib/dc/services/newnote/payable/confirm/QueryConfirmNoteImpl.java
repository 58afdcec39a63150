/*
 * Queries the outcome of a confirmation and updates each note in the batch from the bank's reply.
 * pack sends page 1 with an empty APPLYCODE and the client reference taken from the first note.
 * parse throws on a failed STATUS, then indexes the batch by the part of bankRefKey after "@" and
 * matches each returned CONTENT row by its INDX. For each matched note it copies draft number,
 * status and range, and sets a state from APPLYSTATUS. It then marks SUCCESS when a draft number
 * is present, and finally runs a NoteStatusQuery whose TF0302 result sets SUBMITED. Each later
 * step overwrites the state set by the earlier ones.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm.querydrawfin.NoteStatusQuery;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/*
合同/票据确认结果查询接口
 */
public class QueryConfirmNoteImpl extends AbstractQueryNotePayableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryConfirmNoteImpl.class);


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "NEWEBQUERYDRAWFINDTLTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询合同确认结果", "QueryConfirmNoteImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element QUERYDRAWFINDTLTRNRQ = JDomUtils.addChild(msgsv,"NEWEBQUERYDRAWFINDTLTRNRQ");
        JDomUtils.addChild(QUERYDRAWFINDTLTRNRQ,"TRNUID",TRNUID);
        // RQBODY carries the attribute PAGE="1", so only the first page of results is requested.
        Element body = JDomUtils.addChildAttribute(QUERYDRAWFINDTLTRNRQ,"RQBODY","PAGE","1");
        // APPLYCODE is sent empty, so the query is keyed on CLIENTREF.
        JDomUtils.addChild(body,"APPLYCODE","");
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        // Only the first note's key prefix is sent; the other notes are matched in parse by their
        // key suffix.
        String bankRefKey = notePayableInfos.get(0).getBankRefKey();
        if (StringUtils.isNotEmpty(bankRefKey) && bankRefKey.contains("@")) {
            JDomUtils.addChild(body, "CLIENTREF", bankRefKey.split("@")[0]);
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("在线融资申请使用流水为空。", "QueryConfirmNoteImpl1", "ebg-note-banks-cib-dc", new Object[0]));
        }
        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBSIGNQUERYTRNRS = SECURITIES_MSGSRSV1.getChild("NEWEBQUERYDRAWFINDTLTRNRS");

        Element STATUS = EBSIGNQUERYTRNRS.getChild("STATUS");
        String code=JDomUtils.getChildText(STATUS,"CODE");
        String MESSAGE=JDomUtils.getChildText(STATUS,"MESSAGE");
        if (!"0".equals(code)) {
            // A failed STATUS throws with the bank's message instead of changing any note's state.
            throw EBExceiptionUtil.serviceException(MESSAGE);
        }

        Element RSBODY = EBSIGNQUERYTRNRS.getChild("RSBODY");
        String applyStatus = JDomUtils.getChildText(RSBODY,"APPLYSTATUS");
        String returnReason = JDomUtils.getChildText(RSBODY,"RETURNREASON");
        String applyStatusName = JDomUtils.getChildText(RSBODY,"APPLYSTATUSNAME");
        // The state below defaults to SUBMITED, so YT and YF leave it unchanged, and only TH moves
        // a note to UNKNOWN.
        String[] subCode = new String[] {"YT", "YF"};
        String[] unknownCode = new String[] {"TH"};

        List<Element> contentList = RSBODY.getChildren("CONTENT");

        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();

        // bankRefKey中@后的索引 -- payableInfo
        Map<String, NotePayableInfo> notePayableInfoMap = Maps.newHashMapWithExpectedSize(notePayableInfos.size());
        for (NotePayableInfo info : notePayableInfos) {
            String bankRefKey = info.getBankRefKey();
            // The key is the text after "@"; for example, "REF01@3" is indexed as "3". A key
            // without "@" throws here, and a duplicate suffix keeps the later note.
            notePayableInfoMap.put(bankRefKey.split("@")[1],info);
        }

        for(Element content:contentList){
            String billCode = content.getChildText("DRAFTNO");  // 票据正票号
            String DRAFTRANGE = content.getChildText("DRAFTRANGE"); //当前业务关联的出票范围
            String DRAFTSTATUS = content.getChildText("DRAFTSTATUS");  // 电票状态
            String billStatus = content.getChildText("CIBDRAFTSTATUS"); //子票状态
            String indx = content.getChildText("INDX"); // 唯一索引
            NotePayableInfo info = notePayableInfoMap.get(indx);
            // Rows whose INDX matches no batch note are skipped. Notes with no matching row keep
            // their earlier state.
            if (info == null) {
                continue;
            }
            info.setBillNo(billCode);
            info.setNoteStatus(DRAFTSTATUS);
            info.setSubRange(DRAFTRANGE);
            // Start and end numbers are taken from the comma-separated DRAFTRANGE by
            // NoteHandlerHelper.
            info.setStartNo(NoteHandlerHelper.getStartNo(DRAFTRANGE, ","));
            info.setEndNo(NoteHandlerHelper.getEndNo(DRAFTRANGE, ","));
            PaymentState noteState = PaymentState.SUBMITED;

            if (Arrays.asList(subCode).contains(applyStatus)) {
                noteState = PaymentState.SUBMITED;
            }
            if (Arrays.asList(unknownCode).contains(applyStatus)) {
                noteState = PaymentState.UNKNOWN;
            }
            // The application status name and return reason are appended to the existing bank
            // message. For example, "X" with name "N" and reason "R" becomes "X,N,R"; empty parts
            // add nothing.
            StringBuilder sb = new StringBuilder(info.getBankMsg());
            if (noteState != null) {
                info.setStatus(noteState.getId());
                sb.append(StringUtils.isEmpty(applyStatusName) ? "" : ","+applyStatusName);
                sb.append(StringUtils.isEmpty(returnReason) ? "" : ","+returnReason);
                info.setBankMsg(sb.toString());
            }
            // A non-empty draft number overrides the state above with SUCCESS, using
            // CIBDRAFTSTATUS as the code.
            if (!StringUtils.isEmpty(billCode)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, billStatus, ResManager.loadKDString("出票已登记", "QueryDrawfinDtailParser_1", "ebg-note-banks-cib-dc", new Object[0]));
            }
            // 查询票据流转状态，状态为TF0302时置为已提交
            BankNotePayableRequest request = new BankNotePayableRequest();
            // A separate request with the same header and only this note; each matched note costs
            // one extra bank call.
            request.setHeader(bankNotePayableRequest.getHeader());
            request.setNotePayableInfoList(Collections.singletonList(info));
            NoteStatusQuery noteStatusQuery = new NoteStatusQuery();
            EBBankNotePayableResponse ebBankNotePayableResponse = noteStatusQuery.doBiz(request);
            NotePayableInfo notePayableInfo = ebBankNotePayableResponse.getNotePayableInfos().get(0);
            // Circulation status TF0302 sets SUBMITED with an empty message, overriding any
            // SUCCESS set above.
            if("TF0302".equals(notePayableInfo.getCirStatus())){
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED ,billStatus,"");
            }
        }


        // The request's own list is returned, with its notes changed in place.
        return bankNotePayableRequest.getNotePayableInfoList();
    }


    @Override
    public int getBatchSize() {
        // Up to ten notes are queried together under the first note's client reference.
        return 10;
    }



}
