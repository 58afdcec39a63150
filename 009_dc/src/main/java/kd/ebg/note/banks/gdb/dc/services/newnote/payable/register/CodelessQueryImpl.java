/*
 * Submits a payable-note registration through the codeless payable framework. doBiz first calls
 * SMUtil.getEncry, which writes the encrypted password, charset, protocol and port into the
 * context parameters. It then sets the first note in the request to neither auto-accept nor
 * auto-receive, and hands the request to the parent doBiz. configFactory sends the request to a
 * fixed path with a JSON content type.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.payable.register;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.gdb.dc.services.util.SMUtil;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class CodelessQueryImpl extends CodeLessAbstractQueryNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "B070_Register";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        //企业密码是明文，此处进行加密发送
        SMUtil.getEncry();
        ((NotePayableInfo) request.getNotePayableInfoList().get(0)).setAutoAccept("0");//不自动承兑
        ((NotePayableInfo) request.getNotePayableInfoList().get(0)).setAutoReceive("0");//不自动收票
        // super.doBiz must run after getEncry, so that the request is built from the encrypted
        // password and the chosen charset.
        EBBankNotePayableResponse response = super.doBiz(request);

        return response;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        String encoding = RequestContextUtils.getCharset();
        factory.setUri("/CGBClient/BankAction");
        factory.setHttpHeader("Content-Type", "application/json;charset=" + encoding);
    }
}
