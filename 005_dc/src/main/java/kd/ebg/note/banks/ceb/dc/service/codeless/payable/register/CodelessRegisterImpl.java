/*
 * Sends note-issue requests in batches of up to 30, and CodelessQueryRegistImpl does the follow-up
 * status queries. Before the message is packed, packerUtil requires every note in a batch to share
 * one drawer account and one acceptor account. It also clears the auto-receive and auto-accept
 * flags on every note except the first, then lets the inherited packer build the message.
 * parserUtil stops early when the reply has an error element and marks the whole batch failed;
 * otherwise it passes the reply to the inherited parser.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 出票
 */
public class CodelessRegisterImpl extends CodeLessAbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 30;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryRegistImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return "b2e016010";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票申请", "CodelessRegisterImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        CEBHelper.configFactory(factory, this.getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String packerUtil(BankNotePayableRequest request, String pageTag) {

        // 批量时所有票据的出票人、承兑人须一致，其余票据自动提示收票、接票标志传0
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        // A single-note request skips all checks; in a batch, the first note is the reference and
        // keeps its own auto-receive and auto-accept settings.
        if (infos.length > 1) {
            String drawerAccNo = infos[0].getDrawerAccNo();
            String acceptorAccNo = infos[0].getAcceptorAccNo();
            for (int i = 1; i < infos.length; i++) {
                infos[i].setAutoReceive("0");
                infos[i].setAutoAccept("0");
                // If either account differs on any later note, the whole request is rejected with
                // a service exception and nothing is packed.
                if (!(infos[i].getDrawerAccNo().equals(drawerAccNo) && infos[i].getAcceptorAccNo().equals(acceptorAccNo))) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("该批量接口需保持所有的出票人和承兑人一致", "CodelessRegisterImpl_1", "ebg-note-banks-ceb-dc", new Object[0]));
                }
            }
        }

        return super.packerUtil(request, pageTag);
    }

    @Override
    public List<NotePayableInfo> parserUtil(BankNotePayableRequest request, String responStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();

        Element root = JDomUtils.string2Root(responStr, RequestContextUtils.getCharset());
        Namespace ns = root.getNamespace();
        Element error = root.getChild("error", ns);
        // An error element carries no result for each note, so every note in the request is set to
        // FAIL with the error text as its message and is returned without further parsing.
        if (error != null) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, "", error.getTextTrim());
            return infos;
        }
        return super.parserUtil(request, responStr);
    }

    @Override
    public String getDateStr() {
        return "yyyy-MM-dd";
    }
}
