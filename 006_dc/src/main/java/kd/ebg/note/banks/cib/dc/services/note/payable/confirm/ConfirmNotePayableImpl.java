/*
 * Confirms a payable note contract with the bank over XML and records the immediate outcome. pack
 * takes the first note in the batch and sends its reserved4 value as MDKEY and its reserved2 value
 * as CLIENTREF inside a CONFIRMDRAWFINTRNRQ request, with a freshly generated transaction id.
 * parse reads the CONFIRMDRAWFINTRNRS status and applies one payment state to the whole batch
 * list. A non-zero code means failure; otherwise RESULT decides between submitted and unknown, and
 * QueryConfirmNotePayableImpl, registered as the default query class, later resolves the final
 * state.
 */
package kd.ebg.note.banks.cib.dc.services.note.payable.confirm;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * @description 确认合同
 */
public class ConfirmNotePayableImpl extends AbstractNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ConfirmNotePayableImpl.class);

    /**
     * Up to ten notes may be grouped per request, but pack reads only the first note's fields, and
     * parse applies the single response to every note in the list.
     */
    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        // After submission, the note's state is polled through this query class, which pages
        // through the bank's application list or detail.
        return QueryConfirmNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfos.get(0);

        String md5 = info.getReserved4();
        // The transaction id is today's date as yyyyMMdd followed by a value from
        // Sequence.gen16Sequence, so each call sends a new id.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen16Sequence();

        //获取xml头
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element REBUILDCONTRACTTRNRQ = JDomUtils.addChild(msgsv, "CONFIRMDRAWFINTRNRQ");
        JDomUtils.addChild(REBUILDCONTRACTTRNRQ, "TRNUID", TRNUID);
        Element body = JDomUtils.addChild(REBUILDCONTRACTTRNRQ, "RQBODY");
        JDomUtils.addChild(body, "SIGNATURE", "01");//01兑付 02拒付
        JDomUtils.addChild(body, "MDKEY", md5);//加密串
        JDomUtils.addChild(body, "CLIENTREF", info.getReserved2());//申请批次号

        String encoding = RequestContextUtils.getCharset();
        // The XML is serialised in the charset taken from the request context, so the declared
        // encoding matches the bytes sent.
        String str = JDomUtils.root2String(cms, encoding);
        return str;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();

        //根据返回的响应报文来确定是否是成功的
        Element root = CIB_DC_Parser.parseString2Root(responseStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBRECEDETRNRS = eb1.getChild("CONFIRMDRAWFINTRNRS");

        Element STATUS = EBRECEDETRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // Any CODE other than "0", including a missing one, marks the batch FAIL and keeps the
        // bank's code and message.
        if (!"0".equals(code)) {
            // 申请失败
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, code, MESSAGE);
        } else {
            // 申请成功
            Element rsbody = EBRECEDETRNRS.getChild("RSBODY");
            String result = JDomUtils.getChildText(rsbody, "RESULT");
            String message = rsbody.getChild("XFERPRCSTS").getChildText("MESSAGE");
            logger.info("result:" + result + ",message:" + message);
            // Only RESULT "CG" counts as submitted; any other value leaves the state UNKNOWN, so a
            // later query can settle it.
            if ("CG".equals(result)) {
                //申请成功
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, result, message);
            } else {
                //结果未知
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, result, message);
            }
        }
        return notePayableInfos;
    }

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
        return ResManager.loadKDString("确认合同", "ConfirmNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Returning true lets this implementation accept every note.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
