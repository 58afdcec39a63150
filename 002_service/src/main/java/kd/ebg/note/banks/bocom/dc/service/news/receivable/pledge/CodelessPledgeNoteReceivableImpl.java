/*
 * Builds and reads the bank's XML messages for pledging one receivable note under business code
 * 420305. pack fills the head from the first info's bank detail sequence id. The body mixes info
 * fields with fixed values: operate flag "0", business type "CL01", an empty pledge account
 * element and note flag "1". It also carries two time values taken when pack runs. parse maps the
 * reply code to SUBMITED for "0000" and to UNKNOWN with a manual-check message for any other code,
 * on every info in the request. Outcome queries go to CodelessQueryPledgeNoteReceivableImpl.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.banks.bocom.dc.service.news.util.CommonUtils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessPledgeNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessPledgeNoteReceivableImpl.class);

    @Override
    public int getBatchSize() {
        // pack reads only element 0, so a batch size above one would drop the later notes from the
        // message.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQueryPledgeNoteReceivableImpl.class;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        // An empty list makes get(0) throw IndexOutOfBoundsException before any XML is built.
        NoteReceivableInfo receivableInfo = receivableInfos.get(0);

        // The business code here must match getBizCode, which returns the same literal.
        Element root = BOCOM_DC_NotePacker.packRootForNote("420305", receivableInfo.getBankDetailSeqId());
        Element body = JDomUtils.addChild(root, "body");
        //付款账号
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());
        //票据号码
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());
        //操作标识
        JDomUtils.addChild(body, "OperateFlag", "0");
        //申请日期
        JDomUtils.addChild(body, "ApplDt", DateUtil.formatDate(new Date()));
        //业务编号
        JDomUtils.addChild(body, "BtchNb", receivableInfo.getDetailSeqId());
        //备注
        JDomUtils.addChild(body, "RmrkByPropsr", receivableInfo.getExplanation());
        //业务类型
        JDomUtils.addChild(body, "Biztyp", "CL01");
        //质押账号类型 不填
        JDomUtils.addChild(body, "CollztnAcctId", "");
        //质押人名称
        JDomUtils.addChild(body, "PawneeName", receivableInfo.getPayeeAccName());
        //质押人开户行行号
        JDomUtils.addChild(body, "PawneeAcctSvcr", receivableInfo.getPayeeBankCnaps());
        //查询日期
        JDomUtils.addChild(body, "QryDt", CommonUtils.createClientTime());
        //票号指示信息
        JDomUtils.addChild(body, "NoteFlag", "1");
        //票据起始号码
        JDomUtils.addChild(body, "NoteStart", receivableInfo.getStartNo());
        //票据结束号码
        JDomUtils.addChild(body, "NoteEnd", receivableInfo.getEndNo());
        //请求金额
        JDomUtils.addChild(body, "ReqAmt", receivableInfo.getAmount().toPlainString());
        // parse decodes the reply with this same charset.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);
        // Any code other than "0000" leaves every info UNKNOWN with the manual-confirmation
        // message, and no code maps to FAIL.
        if("0000".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        }else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需人工确认交易状态。。","CodelessPledgeNoteReceivableImpl_0","ebg-note-banks-bocom-dc",new Object[0])
                    , rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return noteReceivableInfos;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The same code appears in the head written by pack.
        return "420305";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("质押","CodelessPledgeNoteReceivableImpl_1","ebg-note-banks-bocom-dc",new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts any note without checking its fields.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }
}
