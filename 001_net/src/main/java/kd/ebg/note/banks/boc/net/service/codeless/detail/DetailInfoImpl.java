/*
 * Queries the bank for one note awaiting sign-in (b2e0687) and turns the answer into a single
 * Detail. pack borrows the login session's token, adds the account, note number, sub-range and the
 * msgseq running parameter, and releases the session in finally. parse checks the outer and inner
 * status codes, then copies the drawer, acceptor, payee and applicant blocks. When totalcount is
 * not "0" it also runs a nested back-side query. If that query fails, the failure is logged and
 * flagged on the Detail, and the whole result is still returned.
 */
package kd.ebg.note.banks.boc.net.service.codeless.detail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * 待签收票据详细信息查询（b2e0687）：DetailImpl 逐张查询，交易编号 msgseq、背书次数 totalcount 由其放在运行参数中；
 * 有背书时再查询背面信息（EndorseInfoImpl）。
 */
public class DetailInfoImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DetailInfoImpl.class);

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "b2e0687";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待签收票据详细信息查询", "DetailInfoImpl_0", "ebg-note-banks-boc-net");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // The session is fetched before try so that finally can release it. unavailableRelease
        // unlocks only when this thread holds the lock, so a failure inside getToken after locking
        // is still unlocked, and a release when no lock was taken does nothing.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token;
            // The login ID "test" skips getToken, so no lock is taken and no sign-in is sent; the
            // fixed token goes into the header instead.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            Element root = Packer.getHeader(token, getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            Element rq = JDomUtils.addChild(JDomUtils.addChild(trans, "trn-b2e0687-rq"), "b2e0687-rq");
            JDomUtils.addChild(rq, "actacn", request.getAcnt().getAccNo());
            JDomUtils.addChild(rq, "draftno", request.getBody().getNoteNo());
            JDomUtils.addChild(rq, "scbintvl", request.getBody().getSubRange());
            // msgseq comes from the running parameters, not the request body, so it must be set
            // before this pack runs.
            JDomUtils.addChild(rq, "msgseq", RequestContextUtils.getRunningParam("msgseq"));
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trn = root.getChild("trans").getChild("trn-b2e0687-rs");
        Element status = trn.getChild("status");
        // Token validity is checked before the success test, so a B011 answer clears the session
        // token even though the next line then throws.
        LoginAccessManager.searchLock().checkTokenValid(status.getChildTextTrim("rspcod"));
        if (!"B001".equals(status.getChildTextTrim("rspcod"))) {
            throw EBExceiptionUtil.serviceException(status.getChildTextTrim("rspmsg"));
        }
        Element rs = trn.getChild("b2e0687-rs");
        List<Element> statusAll = rs.getChildren("status");
        // The inner response holds more than one status element. The first carries the result code
        // and message, and the raw text of the second is taken as the note status.
        if (!"B001".equals(statusAll.get(0).getChildTextTrim("rspcod"))) {
            throw EBExceiptionUtil.serviceException(statusAll.get(0).getChildTextTrim("rspmsg"));
        }
        Detail detail = new Detail();
        detail.setNoteNo(rs.getChildTextTrim("draftno"));
        detail.setDraftType(rs.getChildTextTrim("drafttype"));
        detail.setBusinessCode(request.getBody().getTranType());
        detail.setNoteStatus(statusAll.get(1).getText());
        detail.setCirStatus(rs.getChildTextTrim("blcrclsts"));
        String amount = rs.getChildTextTrim("amount");
        // An empty amount is read as "0". A non-numeric amount makes the BigDecimal constructor
        // throw NumberFormatException.
        detail.setAmount(new BigDecimal(StringUtils.isEmpty(amount) ? "0" : amount).toString());
        // The single date element fills both the issue date and the application date.
        detail.setIssueDate(rs.getChildTextTrim("date"));
        detail.setApplicationDate(rs.getChildTextTrim("date"));
        detail.setDueDate(rs.getChildTextTrim("duedate"));
        detail.setTransferFlag(rs.getChildTextTrim("transferflg"));
        detail.setSubRange(rs.getChildTextTrim("scbintvl"));
        detail.setCurrency("CNY");
        Element drawee = rs.getChild("drawee");
        detail.setDrawerAccNo(drawee.getChildText("actacn"));
        detail.setDrawerAccName(drawee.getChildText("actnam"));
        detail.setDrawerCnapsCode(drawee.getChildText("ibknum"));
        detail.setDrawerBankName(drawee.getChildText("bknm"));
        Element acceptor = rs.getChild("acceptor");
        detail.setAcceptorAccNo(acceptor.getChildText("actacn"));
        detail.setAcceptorAccName(acceptor.getChildText("actnam"));
        detail.setAcceptorCnapsCode(acceptor.getChildText("ibknum"));
        detail.setAcceptorBankName(acceptor.getChildText("bknm"));
        Element toactn = rs.getChild("toactn");
        detail.setPayeeAccNo(toactn.getChildText("actacn"));
        detail.setPayeeAccName(toactn.getChildText("actnam"));
        detail.setPayeeCnapsCode(toactn.getChildText("ibknum"));
        detail.setPayeeBankName(toactn.getChildText("bknm"));
        // 申请人：发起待签收业务的一方
        Element endorseinfo = rs.getChild("endorseinfo");
        detail.setApplicantAcNo(endorseinfo.getChildText("edpact"));
        detail.setApplicantAcName(endorseinfo.getChildText("edpname"));
        detail.setApplicantBankCnaps(endorseinfo.getChildText("edpbkn"));
        detail.setApplicantBankName(endorseinfo.getChildText("edpbknm"));
        // The back side is queried whenever totalcount is anything other than "0", including when
        // the parameter is absent, because null never equals "0".
        if (!"0".equals(RequestContextUtils.getRunningParam("totalcount"))) {
            try {
                // Only the first Detail returned by EndorseInfoImpl supplies the side information.
                detail.setNoteSidesInfo(new EndorseInfoImpl().doBiz(request).getDetails().get(0).getNoteSidesInfo());
            } catch (Exception e) {
                logger.info(detail.getNoteNo() + "查询背面信息失败，", e);
                detail.setIsNoteSidesError("Y");
            }
        }
        List<Detail> result = new ArrayList<>(1);
        result.add(detail);
        return result;
    }
}
