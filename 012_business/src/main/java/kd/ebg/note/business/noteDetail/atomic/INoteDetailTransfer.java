/*
 * Pairs packing a detail request, per page tag, into a bank message with parsing the bank reply
 * into Detail entities.
 */
package kd.ebg.note.business.noteDetail.atomic;

import java.util.List;

import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

public interface INoteDetailTransfer {

    String pack(BankNoteDetailRequest request, String pageTag);

    List<Detail> parse(BankNoteDetailRequest request, String responseStr);
}
