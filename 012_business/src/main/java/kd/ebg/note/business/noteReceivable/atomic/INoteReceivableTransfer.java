/*
 * Declares hand-written message handling for a receivable batch: pack builds the text for one page
 * tag, and parse maps the reply to notes.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据报文的组装与解析
 */
public interface INoteReceivableTransfer {

    String pack(BankNoteReceivableRequest request, String pageTag);

    List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr);
}
