/*
 * Declares hand-written message handling for a note payable batch: pack builds the text sent for
 * one page tag, and parse maps the bank's reply to note records.
 */
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据报文的组装与解析
 */
public interface INotePayableTransfer {

    String pack(BankNotePayableRequest request, String pageTag);

    List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr);
}
