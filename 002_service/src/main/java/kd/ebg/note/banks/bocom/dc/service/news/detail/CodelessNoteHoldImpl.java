/*
 * Sends one query for the notes the account holds (Role "3") under bank code "421101" and maps the
 * reply to Detail records, for requests whose IsNewECDS flag is "0". pack ignores both the page
 * tag and the transaction type, and picks the issue-date window by the same rules as the paged
 * detail query. parse drops records in status CS05 or CS06, fixes the transfer flag at "EM00", and
 * looks up endorsement records for every kept note through EndorseInfoImpl, which adds one bank
 * call per kept record.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.EndorseInfoImpl;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class CodelessNoteHoldImpl extends AbstractNoteDetailImpl {

    /**
     * The logger is obtained with CodelessNoteDetailImpl.class, so this class's entries are logged
     * under that class's name.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessNoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The value returned here is the resource text loaded under key CodelessNoteDetailImpl_0,
        // not the bare "421101" that pack passes to packRootForNote.
        return ResManager.loadKDString("1.1..87 票据查询-查询多笔票据概要信息（421101）", "CodelessNoteDetailImpl_0",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询", "CodelessNoteDetailImpl_1",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }


    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // This uses the same rule as the paged detail query: only a flag exactly equal to "0"
        // matches, and the flag must be non-null because equals is called on it.
        return noteDetailRequest.getBody().getIsNewECDS().equals("0");
    }

    @Override
    public long getBankInterval() {
        return 0;
    }


    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        String subBizType = request.getHeader().getSubBizType();
        BankNoteDetailRequestBody requestBody = request.getBody();
        BankAcnt acnt = request.getAcnt();
        String tranType = requestBody.getTranType();
        // No PagIdx element is sent, so the body is the same whatever page tag is passed in.
        Element root = BOCOM_DC_NotePacker.packRootForNote("421101", "");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "NoteFlag", "1");
        JDomUtils.addChild(body, "QryAcct", acnt.getAccNo());
        // An empty or missing draft type is sent as "0000".
        JDomUtils.addChild(body, "Tp", StringUtils.isEmpty(requestBody.getDraftType()) ? "0000" : requestBody.getDraftType());

        // Role "3" is always sent and no QryOptType is added, so tranType has no part in the
        // request. parse only copies it into BusinessCode.
        JDomUtils.addChild(body, "Role", "3");
        JDomUtils.addChild(body, "Ccy", "CNY");
        JDomUtils.addChild(body, "IsseAmtMin");
        JDomUtils.addChild(body, "IsseAmtMax");

        // When signDate4Test is set, the window runs from 60 days before that date up to it.
        // Otherwise the request's start and end issue dates are sent as yyyyMMdd.
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if (isProduct) {//生产
            JDomUtils.addChild(body, "IsseDtMin", request.getBody().getStartIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(body, "IsseDtMax", request.getBody().getEndIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        } else {//测试
            JDomUtils.addChild(body, "IsseDtMin", DateUtil.formatDate(DateUtil.preDay(DateUtil.String2Date(signDate4Test), 60)));
            JDomUtils.addChild(body, "IsseDtMax", signDate4Test);
        }

        JDomUtils.addChild(body, "DueDtMin", "");
        JDomUtils.addChild(body, "DueDtMax", "");
        // The due-date bounds and DrwrPayeeAcctId are sent as empty elements.
        JDomUtils.addChild(body, "DrwrPayeeAcctId", "");
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }


    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        BankAcnt acnt = request.getAcnt();
        BankNoteDetailRequestBody requestbody = request.getBody();
        String tranType = requestbody.getTranType();
        List<Detail> detailList = new ArrayList<>(1);
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // Response code E014 yields an empty list. Any code other than "0000" then throws with the
        // bank's response message.
        if (rsp.getResponseCode().equals("E014")) {
            return detailList;
        }
        if (!"0000".equals(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("交行明细查询失败，银行返回 :%s。", "CodelessNoteDetailImpl_3",
                    "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element body = ap.getChild("body");
        // Records sit under body/tran here, not body/list as in the paged detail query. A missing
        // or empty element gives an empty result.
        Element tran = body.getChild("tran");
        if (tran == null)
            return detailList;
        List rcdList = tran.getChildren("rcd");
        if (null == rcdList || rcdList.size() == 0)
            return detailList;
        for (int i = 0; i < rcdList.size(); i++) {
            Element rcd = (Element) rcdList.get(i);
            String Sts = rcd.getChildText("Sts");
            // Skipped records produce no Detail and trigger no endorsement lookup.
            if ("CS06".equals(Sts) || "CS05".equals(Sts)) {
                continue;// 过滤掉 CS05、CS06 两种状态
            }
            String noteFlag = rcd.getChildTextTrim("IfRoam"); //电票标记位。


            String IdNb = rcd.getChildText("IdNb");
            String Tp = rcd.getChildText("Tp");
            String IsseAmt = rcd.getChildText("IsseAmt");
            String Ccy = rcd.getChildText("Ccy");
            String IsseDt = rcd.getChildText("IsseDt");
            String DueDt = rcd.getChildText("DueDt");
            String startNo = rcd.getChildText("NoteStart");
            String endNo = rcd.getChildText("NoteEnd");

            String FlowFlag = rcd.getChildText("FlowFlag");
            String DrwrAcctId = rcd.getChildText("DrwrAcctId");
            String DrwrAcctNm = rcd.getChildText("DrwrAcctNm");
            String PyeeAcctId = rcd.getChildText("PyeeAcctId");
            String PyeeAcctNm = rcd.getChildText("PyeeAcctNm");
            String AccptrAcctId = rcd.getChildText("AccptrAcctId");
            String AccptrNm = rcd.getChildText("AccptrNm");
            String HldrAcctId = rcd.getChildText("HldrAcctId");
            String HldrNm = rcd.getChildText("HldrNm");
            String HldrAcctSvcrNm = rcd.getChildText("HldrAcctSvcrNm");
            String DrwrAcctSvcrNm = rcd.getChildText("DrwrAcctSvcrNm");
            String PyeeAcctSvcrNm = rcd.getChildText("PyeeAcctSvcrNm");
            String AccptrAcctSvcrNm = rcd.getChildText("AccptrAcctSvcrNm");
            String DrwrAcctSvcr = rcd.getChildText("DrwrAcctSvcr");
            String PyeeAcctSvcr = rcd.getChildText("PyeeAcctSvcr");
            String AccptrAcctSvcr = rcd.getChildText("AccptrAcctSvcr");
            String HldrAcctSvcr = rcd.getChildText("HldrAcctSvcr");

            Detail info = new Detail();
            info.setGrdBag(noteFlag);
            info.setNoteNo(IdNb);
            info.setStartNo(startNo);
            info.setEndNo(endNo);
            // A missing or empty amount is stored as "0".
            if (!StringUtils.isEmpty(IsseAmt)) {
                info.setAmount(IsseAmt);
            } else {
                info.setAmount("0");
            }
            info.setDraftType(Tp);
            info.setBusinessCode(tranType);
            info.setNoteStatus(Sts);
            info.setCirStatus(FlowFlag);

            // The issue date also serves as the application date. Both stay unset when IsseDt is
            // empty.
            if (!StringUtils.isEmpty(IsseDt)) {
                info.setIssueDate(IsseDt);
                info.setApplicationDate(IsseDt);
            }
            if (!StringUtils.isEmpty(DueDt)) {
                info.setDueDate(DueDt);
            }
            // The transfer flag is always "EM00". The paged detail query instead copies the bank's
            // BanEndrsmtMk.
            info.setTransferFlag("EM00");

            info.setDrawerAccName(DrwrAcctNm);
            info.setDrawerAccNo(DrwrAcctId);
            info.setDrawerBankName(DrwrAcctSvcrNm);
            info.setDrawerCnapsCode(DrwrAcctSvcr);
            // Holder account, name and bank fill only the applicant fields here. The Detail's
            // holder fields are left unset.
            info.setApplicantAcNo(HldrAcctId);
            info.setApplicantAcName(HldrNm);
            info.setApplicantBankCnaps(HldrAcctSvcr);
            info.setApplicantBankName(HldrAcctSvcrNm);
            info.setAcceptorAccName(AccptrNm);
            info.setAcceptorAccNo(AccptrAcctId);
            info.setAcceptorBankName(AccptrAcctSvcrNm);
            info.setAcceptorCnapsCode(AccptrAcctSvcr);
            info.setPayeeAccName(PyeeAcctNm);
            info.setPayeeAccNo(PyeeAcctId);
            info.setPayeeBankName(PyeeAcctSvcrNm);
            info.setPayeeCnapsCode(PyeeAcctSvcr);
            // Currency is fixed at CNY, the same value pack sends as Ccy.
            info.setCurrency("CNY");

            // 背面信息查询，失败时标记背面信息异常
            try {
                // The lookup runs for every kept record whatever the tranType, and the returned
                // list is reversed before it is stored. Any exception only sets IsNoteSidesError
                // to "Y", and the record is still added.
                logger.info("背面信息查询开始");
                EndorseInfoImpl impl = new EndorseInfoImpl();
                List<NoteSidesInfo> noteSidesInfo = impl.getMessage(IdNb, acnt.getAccNo(), startNo, endNo);
                Collections.reverse(noteSidesInfo);
                logger.info("背面信息数量：" + noteSidesInfo.size());
                info.setNoteSidesInfo(noteSidesInfo);
            } catch (Exception e) {
                info.setIsNoteSidesError("Y");
            }
            detailList.add(info);
        }

        return detailList;
    }
}
