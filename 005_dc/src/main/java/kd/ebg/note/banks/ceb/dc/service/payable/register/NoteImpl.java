/*
 * Draft-registration request for payable notes that keeps the submit flow of AcceptNotePayableImpl
 * but overrides packDraft to write the note's face elements into the record element it is given.
 * It groups up to 30 notes per batch. Its results are synced by QueryRegisterNotePayableImpl, the
 * query class that the other payable result queries also extend.
 */
package kd.ebg.note.banks.ceb.dc.service.payable.register;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.banks.ceb.dc.service.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 出票登记（一代电票）：每张票据的票面要素，可同时自动提示承兑、自动提示收票；应答带回票号
 */
public class NoteImpl extends AcceptNotePayableImpl {

    @Override
    public int getBatchSize() {
        // This class uses 30 notes per batch while QueryRegisterNotePayableImpl uses 20, so
        // registration and its result query group notes differently.
        return 30;
    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryRegisterNotePayableImpl.class;
    }

    @Override
    public String getBizCode() {
        return "b2e016010";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票登记", "NoteImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    @Override
    protected void packDraft(Element data, NotePayableInfo info) {
        // Each tag name is passed as-is to CEBHelper.add and becomes part of the record sent to
        // the bank, so renaming a tag changes the request itself and not just the Java code.
        CEBHelper.add(data, "BookingDate", info.getBookingDate());
        CEBHelper.add(data, "DueDate", info.getDueDate());
        CEBHelper.add(data, "TransferFlag", info.getTransferFlag());
        CEBHelper.add(data, "DrawerAccName", info.getDrawerAccName());
        CEBHelper.add(data, "PayeeAccNo", info.getPayeeAccNo());
        CEBHelper.add(data, "PayeeAccName", info.getPayeeAccName());
        CEBHelper.add(data, "PayeeBankCnaps", info.getPayeeBankCnaps());
        CEBHelper.add(data, "PayeeBankName", info.getPayeeBankName());
        CEBHelper.add(data, "AcceptorAccNo", info.getAcceptorAccNo());
        CEBHelper.add(data, "AcceptorAccName", info.getAcceptorAccName());
        CEBHelper.add(data, "AcceptorBankCnaps", info.getAcceptorBankCnaps());
        CEBHelper.add(data, "AcceptorBankName", info.getAcceptorBankName());
        // The two auto flags come straight from the info and are the only place the combined
        // register, accept and receive behaviour is requested; no other payable request in this
        // package sends them.
        CEBHelper.add(data, "AutoAccept", info.getAutoAccept());
        CEBHelper.add(data, "AutoReceive", info.getAutoReceive());
        CEBHelper.add(data, "Explanation", info.getExplanation());
    }
}
