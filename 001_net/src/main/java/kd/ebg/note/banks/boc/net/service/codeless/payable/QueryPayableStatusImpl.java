/*
 * Builds and parses the bank's b2e0697 request that syncs the status of a payable note. pack takes
 * the first note in the request, maps its sub-business type to a transaction type, and writes the
 * drawer account, bank reference key and type under a login token. parse checks the outer and
 * inner response codes, then copies the note status, circulation flag, draft fields, amount and
 * dates onto that same first note. The login access taken in pack is always released in its
 * finally block. parse passes the returned code to the login access before it accepts the
 * response.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryPayableStatusImpl extends AbstractQueryNotePayableImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayableStatusImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * This code names the request elements trn-b2e0697-rq and b2e0697-rq. parse expects the
     * matching trn-b2e0697-rs element.
     */
    public String getBizCode() {

        return "b2e0697";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付同步", "QueryPayableStatusImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        //TODO 是否附加业务校验
        return false;
    }

    /**
     * 报文组装，获取外层报文信息
     *
     * @param request 获取form表单中的值
     * @param xmlns   报文头中内容
     */
    @Override
    public String pack(BankNotePayableRequest request, String xmlns) {

        // The lock is taken before the try block, so the finally block releases it both when
        // packing succeeds and when an unmapped type throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();
            // Only the first note is sent; an empty list fails here with an index error.
            NotePayableInfo info = notePayableInfoList.get(0);
            String token;
            // When the bank login ID is "test", a fixed token is used instead of the login token,
            // but the lock is still released in finally.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }

            //请求参数之一。查询票据状态，选003。其他选择：001登记、002承兑、004撤销登记、032撤票
            //TODO 如果是要先 在表单上定义选择框或者通过唯一标识以及其他业务属性来判断
            String type = "";
            // For example, "remit_cancle" maps to "032" and "remit_revocation" maps to "004". Any
            // other sub type throws before the header is built.
            if (info.getSubBizType().equals("remit_register")) {
                type = "001";
            } else if (info.getSubBizType().equals("remit_accept")) {
                type = "002";
            } else if (info.getSubBizType().equals("remit_receive")) {
                type = "003";
            } else if (info.getSubBizType().equals("remit_cancle")) {
                type = "032";
            } else if (info.getSubBizType().equals("remit_revocation")) {
                type = "004";
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应付票据未实现的类型，请检查业务类型是否输入正确。", "QueryPayableStatusImpl_1", "ebg-note-banks-boc-net", new Object[0]));
            }
            //报文包头信息
            Element root = Packer.getHeader(token, getBizCode());
            //报文trans标签
            Element trans = JDomUtils.addChild(root, "trans");
            //报文trn-实际请求名
            Element trn = JDomUtils.addChild(trans, "trn-" + getBizCode() + "-rq");
            // The resulting nesting is root > trans > trn-b2e0697-rq > b2e0697-rq, and the three
            // fields below are added to the innermost element.
            Element rq = JDomUtils.addChild(trn, getBizCode() + "-rq");

            JDomUtils.addChild(rq, "actacn",info.getDrawerAccNo());
            JDomUtils.addChild(rq, "msgseq",info.getBankRefKey());
            JDomUtils.addChild(rq, "transtype",type);

            // The request charset is used here and again when parse reads the response, so both
            // sides decode the same way.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }

    }

    /**
     * 报文解析，如果在pack方法中没有获取form表单中的值，则需要在此解析
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {

        List<NotePayableInfo> notePayableInfoList = request.getNotePayableInfoList();

        NotePayableInfo notePayableInfo = notePayableInfoList.get(0);

        // The response is read with the same charset that pack used to write the request.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        //内层trans标签
        Element trans = root.getChild("trans");

        //请查看平台内置错误码表，此处根据需要自行根据情况进行判断内部交易状态
        Element trn = trans.getChild("trn-" + getBizCode() + "-rs");
        // A missing b2e0697 response element always ends in this fixed exception, whatever the
        // error block holds.
        if (trn == null) {
            //内层错误码
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            //自行处理
            Element status = b2eerror.getChild("status");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据状态时银行返回内容为空。", "QueryPayableStatusImpl_2", "ebg-note-banks-boc-net", new Object[0]));
        }

        //状态节点内容
        Element status = trn.getChild("status");
        //获取银行返回顶层错误码
        String rspcod = status.getChildTextTrim("rspcod");
        // The outer code is handed to the login access before the success check, so token handling
        // sees every code, including failures.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // Only "B001" lets parsing continue; any other outer code, including null, throws.
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据状态时银行返回外层状态码错误。", "QueryPayableStatusImpl_3", "ebg-note-banks-boc-net", new Object[0]));
        }

        // Every entry writes to the same note, so the last entry wins for fields set
        // unconditionally. Fields set only when non-empty keep an earlier entry's value if a later
        // entry leaves them blank.
        List<Element> list = trn.getChildren("b2e0697-rs");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Element rs = list.get(i);
            List<Element> inner_status = rs.getChildren("status");
            // The first status child's rspcod must be "B001" or "B054"; any other value aborts the
            // whole parse.
            String another_rspcod = inner_status.get(0).getChildTextTrim("rspcod");
            if (!"B001".equals(another_rspcod) && !"B054".equals(another_rspcod)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询票据状态时银行返回内层状态码错误。", "QueryPayableStatusImpl_4", "ebg-note-banks-boc-net", new Object[0]));
            }
            // The second status child holds the note status: "A" is stored as "CS03", and any
            // other text is copied unchanged.
            String noteStatus = inner_status.get(1).getText();
            if ("A".equals(noteStatus)) {
                noteStatus = "CS03";
            }
            notePayableInfo.setNoteStatus(noteStatus);
            //TODO 默认返回第一条信息及该逻辑
            String blcrclsts = rs.getChildTextTrim("blcrclsts");
            logger.info("获取到银行返回的流通标识===" + blcrclsts);
            if (StringUtils.isNotEmpty(blcrclsts)) {
                notePayableInfo.setCirStatus(blcrclsts);
            }
            //特殊逻辑，票据已锁定，尚未签收
            if ("TF0302".equals(blcrclsts)) {
                // Flag "TF0302" marks the payment as SUBMITED with an empty code and this message.
                // The remaining fields are still filled in afterwards.
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED,  "", ResManager.loadKDString("票据已锁定，请签收后再同步结果", "QueryPayableStatusImpl_5", "ebg-note-banks-boc-net", new Object[0]));
            }

            String drafttype = rs.getChildTextTrim("drafttype");
            notePayableInfo.setDraftType(drafttype);
            String draftno = rs.getChildTextTrim("draftno");
            notePayableInfo.setBillNo(draftno);
            String amount = rs.getChildTextTrim("amount");
            if (StringUtils.isNotEmpty(amount)) {
                // The amount text is parsed as an exact decimal, so "1000.50" keeps its two
                // decimal places.
                notePayableInfo.setAmount(new BigDecimal(amount));
            }
            String date = rs.getChildTextTrim("date");
            if (StringUtils.isNotEmpty(date)) {
                // Empty dates are skipped, so an earlier booking or due date is not cleared.
                notePayableInfo.setBookingDate(LocalDateUtil.parserDate(date));
            }
            String duedate = rs.getChildTextTrim("duedate");
            if (StringUtils.isNotEmpty(duedate)) {
                notePayableInfo.setDueDate(LocalDateUtil.parserDate(duedate));
            }
            String transferflg = rs.getChildTextTrim("transferflg");
            notePayableInfo.setTransferFlag(transferflg);
            String memo = rs.getChildTextTrim("memo");
            notePayableInfo.setExplanation(memo);
            String scbintvl = rs.getChildTextTrim("scbintvl");
            notePayableInfo.setSubRange(scbintvl);
        }


        // The request's own list is returned; only its first element has been changed.
        return notePayableInfoList;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
