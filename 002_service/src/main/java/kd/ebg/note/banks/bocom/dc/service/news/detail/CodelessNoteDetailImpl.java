/*
 * Builds and reads the bank's paged note-information query for requests whose IsNewECDS flag is
 * "0". Paging runs on the tag given to pack. It starts at "000001", isLastPage checks it against
 * totalPage in each reply, and getNextPageTag advances it. pack turns the "hold" sub-business type
 * or the transaction type into query options, adds an issue-date window, and parse maps each
 * returned rcd element to a Detail. For transaction type "10", parse also fetches each note's
 * endorsement records through EndorseInfoImpl, which makes one extra bank call per record.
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

public class CodelessNoteDetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessNoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // pack passes the same code to packRootForNote for the request header.
        return "ZL421107";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询", "CodelessNoteDetailImpl_1",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Only a flag exactly equal to "0" matches. equals is called on the flag itself, so it
        // must be non-null.
        return noteDetailRequest.getBody().getIsNewECDS().equals("0");
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        // The tag is a six-digit zero-padded page number, so isLastPage and getNextPageTag can
        // read it with Integer.parseInt.
        return "000001";
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        String encoding = RequestContextUtils.getCharset();
        // The reply is parsed with the request charset. Only body/totalPage and the tag of the
        // page just fetched decide the result.
        Element ap = JDomUtils.string2Root(rspStr, encoding);
        Element body = ap.getChild("body");
        String record_num = body.getChildTextTrim("record_num");
        String totalPage = body.getChildTextTrim("totalPage");
        // A missing or empty totalPage ends paging at once.
        if (StringUtils.isEmpty(totalPage)) {
            return true;
        }
        int total = Integer.parseInt(totalPage);
        int cur_page = Integer.parseInt(pageTag);
        // With totalPage "3", tag "000003" gives 2 < 3, so paging continues. Tag "000004" gives 3
        // < 3, which is false, so paging stops.
        if ((cur_page - 1) < total) {
            return false;
        } else {
            return true;

        }

    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        int cur = Integer.parseInt(pageTag);
        cur++;
        // The six-digit padding is kept, so "000009" becomes "000010". Past 999999 the string
        // grows to seven digits.
        return String.format("%06d", cur);
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        String subBizType = request.getHeader().getSubBizType();
        BankNoteDetailRequestBody requestBody = request.getBody();
        BankAcnt acnt = request.getAcnt();
        String tranType = requestBody.getTranType();
        // The header carries the same code that getBizCode returns, with an empty second argument.
        Element root = BOCOM_DC_NotePacker.packRootForNote("ZL421107", "");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "NoteFlag", "1");
        JDomUtils.addChild(body, "QryAcct", acnt.getAccNo());
        // An empty or missing draft type is sent as "0000".
        JDomUtils.addChild(body, "Tp", StringUtils.isEmpty(requestBody.getDraftType()) ? "0000" : requestBody.getDraftType());

        // The "hold" sub-business type takes priority over tranType: it sends Role "3" and no
        // QryOptType, and tranType is not checked. Otherwise each supported tranType maps to one
        // QryOptType, and "10" also adds OrderTp "6".
        if ("hold".equals(subBizType)) {
            JDomUtils.addChild(body, "Role", "3");
        } else if ("10".equals(tranType)) {
            JDomUtils.addChild(body, "QryOptType", "SR04");
            JDomUtils.addChild(body, "OrderTp", "6");
        } else if ("02".equals(tranType)) {
            JDomUtils.addChild(body, "QryOptType", "SR02");
        } else if ("03".equals(tranType)) {
            JDomUtils.addChild(body, "QryOptType", "SR01");
        } else if ("20".equals(tranType)) {
            JDomUtils.addChild(body, "QryOptType", "SR05");
        } else if ("18".equals(tranType)) {
            JDomUtils.addChild(body, "QryOptType", "SR08");
        } else if ("19".equals(tranType)) {
            JDomUtils.addChild(body, "QryOptType", "SR12");
        } else {
            // Any other tranType throws here, before the body is finished, so no request string is
            // produced.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的业务类型%1$s", "CodelessNoteDetailImpl_4",
                    "ebg-note-banks-bocom-dc", new Object[0]), tranType));
        }

        JDomUtils.addChild(body, "Ccy", "CNY");
        // Both amount bounds are sent as empty elements with no value set.
        JDomUtils.addChild(body, "IsseAmtMin");
        JDomUtils.addChild(body, "IsseAmtMax");
        // When the bank parameter signDate4Test is set, the request's dates are ignored. The
        // window ends on that date and starts 60 days before it, so the value must be a form
        // DateUtil.String2Date accepts. When it is unset, the request's start and end issue dates
        // are sent as yyyyMMdd.
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if (isProduct) {//生产
            JDomUtils.addChild(body, "IsseDtMin", request.getBody().getStartIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(body, "IsseDtMax", request.getBody().getEndIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        } else {//测试
            JDomUtils.addChild(body, "IsseDtMin", DateUtil.formatDate(DateUtil.preDay(DateUtil.String2Date(signDate4Test), 60)));
            JDomUtils.addChild(body, "IsseDtMax", signDate4Test);
        }
        // This is the current page tag from getFirstPageTag or getNextPageTag.
        JDomUtils.addChild(body, "PagIdx", pageTag);//分页
        JDomUtils.addChild(body, "DueDtMin", "");
        JDomUtils.addChild(body, "DueDtMax", "");
        // The request's GrdBag value is sent as IfRoam. parse reads the record's IfRoam back into
        // each Detail's GrdBag.
        JDomUtils.addChild(body, "IfRoam", request.getBody().getGrdBag());

        String encoding = RequestContextUtils.getCharset();
        // The request is serialized in the request charset without an XML declaration.
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }


    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        BankAcnt acnt = request.getAcnt();
        BankNoteDetailRequestBody requestbody = request.getBody();
        String tranType = requestbody.getTranType();
        List<Detail> detailList = new ArrayList<>(16);
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // Response code E014 yields an empty list instead of an error. Any code other than "0000"
        // then throws with the bank's response message.
        if (rsp.getResponseCode().equals("E014")) {
            return detailList;
        }
        if (!"0000".equals(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("交行明细查询失败，银行返回 :%s。", "CodelessNoteDetailImpl_3",
                    "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element body = ap.getChild("body");
        // Records sit under body/list. A missing list element, or one with no rcd children, gives
        // an empty result.
        Element tran = body.getChild("list");

        if (tran == null)
            return detailList;
        List rcdList = tran.getChildren("rcd");
        if (null == rcdList || rcdList.size() == 0)
            return detailList;
        for (int i = 0; i < rcdList.size(); i++) {
            Element rcd = (Element) rcdList.get(i);
            String rmrkByReq = rcd.getChildTextTrim("RmrkByReq"); //查询方备注
            // This value becomes the Detail's GrdBag, matching the IfRoam field that pack sends.
            String noteFlag = rcd.getChildTextTrim("IfRoam"); // 电子票面标志
            String IdNb = rcd.getChildText("IdNb");//票据编号
            String Tp = rcd.getChildText("Tp");//票据产品
            String IsseAmt = rcd.getChildText("IsseAmt");//票面金额
            String Ccy = rcd.getChildText("Ccy");//币别
            String IsseDt = rcd.getChildText("IsseDt"); //出票日
            String DueDt = rcd.getChildText("DueDt");//到期日
            String startNo = rcd.getChildText("NoteStart");//起始号码
            String endNo = rcd.getChildText("NoteEnd");//终止号码
            String Sts = rcd.getChildText("Sts");//票据状态
            String FlowFlag = rcd.getChildText("FlowFlag");//行内票据流水状态
            String DrwrAcctId = rcd.getChildText("DrwrAcctId");//出票人账号
            String DrwrAcctNm = rcd.getChildText("DrwrAcctNm");//出票人名称
            String PyeeAcctId = rcd.getChildText("PyeeAcctId");//收款人账号
            String PyeeAcctNm = rcd.getChildText("PyeeAcctNm");//收款人名称
            String AccptrAcctId = rcd.getChildText("AccptrAcctId");//承兑人账号
            String AccptrNm = rcd.getChildText("AccptrNm");//承兑人名称
            String HldrAcctId = rcd.getChildText("HldrAcctId");//持票人账号
            String HldrNm = rcd.getChildText("HldrNm");//持票人名称
            String HldrAcctSvcrNm = rcd.getChildText("HldrAcctSvcrNm");//持票人开户行名称
            String DrwrAcctSvcrNm = rcd.getChildText("DrwrAcctSvcrNm"); //出票人开户行名称
            String PyeeAcctSvcrNm = rcd.getChildText("PyeeAcctSvcrNm");//收款人开户行名称
            String AccptrAcctSvcrNm = rcd.getChildText("AccptrAcctSvcrNm");//承兑人开户行名称
            String DrwrAcctSvcr = rcd.getChildText("DrwrAcctSvcr");//出票人开户行
            String PyeeAcctSvcr = rcd.getChildText("PyeeAcctSvcr");//收款人开户行（CNAPS）
            String AccptrAcctSvcr = rcd.getChildText("AccptrAcctSvcr");//承兑人开户行行号
            String HldrAcctSvcr = rcd.getChildText("HldrAcctSvcr");//持票人开户行行号
            String banEndrsmtMk= rcd.getChildTextTrim("BanEndrsmtMk"); // 禁止转让标志

            Detail info = new Detail();
            info.setGrdBag(noteFlag);
            info.setNoteNo(IdNb);
            info.setStartNo(startNo);
            info.setEndNo(endNo);
            info.setRemark(rmrkByReq);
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

            // The issue date also serves as the application date. Both stay unset when the record
            // has no IsseDt.
            if (!StringUtils.isEmpty(IsseDt)) {
                info.setIssueDate(IsseDt);
                info.setApplicationDate(IsseDt);
            }
            if (!StringUtils.isEmpty(DueDt)) {
                info.setDueDate(DueDt);
            }
            // The record's BanEndrsmtMk passes straight through as the transfer flag, even when
            // empty.
            info.setTransferFlag(banEndrsmtMk);
            info.setDrawerAccName(DrwrAcctNm);
            info.setDrawerAccNo(DrwrAcctId);
            info.setDrawerBankName(DrwrAcctSvcrNm);
            info.setDrawerCnapsCode(DrwrAcctSvcr);
            // The holder's account, name and bank fill both the applicant fields and the holder
            // fields. The holder name goes into PreHolderName.
            info.setApplicantAcNo(HldrAcctId);
            info.setApplicantAcName(HldrNm);
            info.setApplicantBankCnaps(HldrAcctSvcr);
            info.setApplicantBankName(HldrAcctSvcrNm);
            info.setHolderAccNo(HldrAcctId);
            info.setPreHolderName(HldrNm);
            info.setHolderCnapsCode(HldrAcctSvcr);
            info.setHolderBankName(HldrAcctSvcrNm);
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
            //业务类型为10时查询背面信息
            if ("10".equals(tranType)) {
                // One endorsement query runs per record, using the note number, the query account
                // and the record's start and end numbers, and the returned list is reversed before
                // it is stored. Any exception sets IsNoteSidesError to "Y" and the record is still
                // added, so one failed lookup does not fail the page.
                try {
                    logger.info("背面信息查询开始");
                    EndorseInfoImpl impl = new EndorseInfoImpl();
                    List<NoteSidesInfo> noteSidesInfo = impl.getMessage(IdNb, acnt.getAccNo(), startNo, endNo);
                    Collections.reverse(noteSidesInfo);
                    logger.info("背面信息数量：" + noteSidesInfo.size());
                    info.setNoteSidesInfo(noteSidesInfo);
                } catch (Exception e) {
                    logger.info("票号为{}查询背面信息异常", IdNb);
                    info.setIsNoteSidesError("Y");
                }
            }

            detailList.add(info);
        }
        return detailList;

    }
}
