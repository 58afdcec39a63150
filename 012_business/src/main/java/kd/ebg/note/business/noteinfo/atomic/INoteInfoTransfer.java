/*
 * pack turns a bank request into text to send; parse builds the response from reply text and its
 * request.
 */
package kd.ebg.note.business.noteinfo.atomic;

import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.noteinfo.bank.EBBankNoteInfoResponse;

public interface INoteInfoTransfer {

    String pack(BankNoteInfoRequest request);

    EBBankNoteInfoResponse parse(BankNoteInfoRequest request, String responseStr);
}
