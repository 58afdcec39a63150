/*
 * Maps the outcome of a bank note operation onto a note status and a circulation status, writing
 * both codes onto the payable or receivable info object passed in. Each of the four static methods
 * branches on the sub-business type string. Some branches also look at the operation code, the
 * other-info field or the auto-receive and auto-accept flags. The caller picks the success or the
 * failure method from the outcome of the operation. Nothing is returned and no state is kept: the
 * argument is the only thing changed, and a type that matches no branch leaves it untouched.
 */
package kd.ebg.note.banks.boc.net.service.codeless.utils;

import kd.ebg.note.business.constans.NoteCirculationState;
import kd.ebg.note.business.constans.NoteState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class NoteStateHandler {

    /**
     * For a successful payable operation, each known type gets a fixed pair of codes; for example
     * "remit_accept" becomes accepted and to receive.
     */
    public static void paySuccessState(NotePayableInfo notePayableInfo) {

        // A revocation ends the note for good, so it is marked terminated and its circulation
        // finished.
        if ("remit_revocation".equals(notePayableInfo.getSubBizType())) {
            notePayableInfo.setNoteStatus(NoteState.NOTE_TERMINATED.getCode());// 票据状态，已终止
            notePayableInfo.setCirStatus(NoteCirculationState.NOTE_FINISHED.getCode());// 流通状态，已结束

        } else if ("remit_accept".equals(notePayableInfo.getSubBizType())) {// 提示承兑
            notePayableInfo.setNoteStatus(NoteState.NOTE_ACCEPTED.getCode());// 已承兑
            notePayableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

        } else if ("remit_receive".equals(notePayableInfo.getSubBizType())) {// 提示收票
            notePayableInfo.setNoteStatus(NoteState.NOTE_RECEIVED.getCode());// 已收票
            notePayableInfo.setCirStatus(NoteCirculationState.NOTE_NEGOTIABLE.getCode());// 可流通

        } else if ("remit_cancle".equals(notePayableInfo.getSubBizType())) {

            // For a cancel, operation code "02" goes back to registered; any other code, null
            // included, goes to accepted, and circulation is to receive in both cases.
            if ("02".equals(notePayableInfo.getOperationCode())) {
                notePayableInfo.setNoteStatus(NoteState.NOTE_REGISTERED.getCode());// 已登记
                notePayableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票
            } else {
                notePayableInfo.setNoteStatus(NoteState.NOTE_ACCEPTED.getCode());// 已承兑
                notePayableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票
            }

        } else if ("remit_register".equals(notePayableInfo.getSubBizType())) {

            // 自动收票或自动承兑时状态不在此处理
            if ("1".equals(notePayableInfo.getAutoReceive()) || "1".equals(notePayableInfo.getAutoAccept())) {
                // When either flag is "1", neither status is written, so the object keeps the
                // values it arrived with.
                return;
            }
            // Only reached when neither auto flag is "1".
            notePayableInfo.setNoteStatus(NoteState.NOTE_REGISTERED.getCode());// 已登记
            notePayableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

        }
    }

    /**
     * For a successful receivable operation, endorse and discount both end as received and
     * negotiable; sign-in is decided by the other-info field and then by the operation code.
     */
    public static void receiveSuccessState(NoteReceivableInfo receivableInfo) {

        if ("note_endorse".equals(receivableInfo.getSubBizType())//背书转让
                || "note_discount".equals(receivableInfo.getSubBizType())//票据贴现
        ) {
            receivableInfo.setNoteStatus(NoteState.NOTE_RECEIVED.getCode());// 已收票
            receivableInfo.setCirStatus(NoteCirculationState.NOTE_NEGOTIABLE.getCode());// 可流通

        } else if ("note_signin".equals(receivableInfo.getSubBizType())) {
            // With other info "SU00", code "02" gives accepted and "03", "10" or "11" give
            // received; any other code writes nothing.
            if ("SU00".equals(receivableInfo.getOtherInfo())) {

                if ("02".equals(receivableInfo.getOperationCode())) {
                    receivableInfo.setNoteStatus(NoteState.NOTE_ACCEPTED.getCode());// 已承兑
                    receivableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

                } else if ("03".equals(receivableInfo.getOperationCode())
                        || "10".equals(receivableInfo.getOperationCode())
                        || "11".equals(receivableInfo.getOperationCode())
                ) {
                    receivableInfo.setNoteStatus(NoteState.NOTE_RECEIVED.getCode());// 已收票
                    receivableInfo.setCirStatus(NoteCirculationState.NOTE_NEGOTIABLE.getCode());// 可流通

                }
            } else {
                // Without "SU00", null included, "02" gives registered, "03" accepted and "10" or
                // "11" received; other codes write nothing.
                if ("02".equals(receivableInfo.getOperationCode())) {
                    receivableInfo.setNoteStatus(NoteState.NOTE_REGISTERED.getCode());// 已登记
                    receivableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

                } else if ("03".equals(receivableInfo.getOperationCode())) {
                    receivableInfo.setNoteStatus(NoteState.NOTE_ACCEPTED.getCode());// 已承兑
                    receivableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

                } else if ("10".equals(receivableInfo.getOperationCode()) || "11".equals(receivableInfo.getOperationCode())) {
                    receivableInfo.setNoteStatus(NoteState.NOTE_RECEIVED.getCode());// 已收票
                    receivableInfo.setCirStatus(NoteCirculationState.NOTE_NEGOTIABLE.getCode());// 可流通
                }
            }
        } else if ("note_cancle".equals(receivableInfo.getSubBizType())) {
            // A successful cancel puts the note back to received and negotiable.
            receivableInfo.setNoteStatus(NoteState.NOTE_RECEIVED.getCode());// 已收票
            receivableInfo.setCirStatus(NoteCirculationState.NOTE_NEGOTIABLE.getCode());// 可流通

        } else if ("present_payment".equals(receivableInfo.getSubBizType())) {
            // Presentment for payment settles the note and finishes its circulation.
            receivableInfo.setNoteStatus(NoteState.NOTE_SETTLED.getCode());// 已结清
            receivableInfo.setCirStatus(NoteCirculationState.NOTE_FINISHED.getCode());// 已结束

        }
    }

    /**
     * On a failed receivable operation, endorse, discount and presentment all return to received
     * and negotiable; a cancel matches no branch here and is left unchanged.
     */
    public static void receiveFailSate(NoteReceivableInfo receivableInfo) {

        if ("note_endorse".equals(receivableInfo.getSubBizType())
                || "note_discount".equals(receivableInfo.getSubBizType())
                || "present_payment".equals(receivableInfo.getSubBizType())) {
            receivableInfo.setNoteStatus(NoteState.NOTE_RECEIVED.getCode());// 已收票
            receivableInfo.setCirStatus(NoteCirculationState.NOTE_NEGOTIABLE.getCode());// 可流通

        } else if ("note_signin".equals(receivableInfo.getSubBizType())) {

            // Sign-in failure maps by operation code alone and ignores other info, so it writes
            // the same codes as a success without "SU00".
            if ("02".equals(receivableInfo.getOperationCode())) {
                receivableInfo.setNoteStatus(NoteState.NOTE_REGISTERED.getCode());// 已登记
                receivableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

            } else if ("03".equals(receivableInfo.getOperationCode())) {
                receivableInfo.setNoteStatus(NoteState.NOTE_ACCEPTED.getCode());// 已承兑
                receivableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

            } else if ("10".equals(receivableInfo.getOperationCode()) || "11".equals(receivableInfo.getOperationCode())) {
                receivableInfo.setNoteStatus(NoteState.NOTE_RECEIVED.getCode());// 已收票
                receivableInfo.setCirStatus(NoteCirculationState.NOTE_NEGOTIABLE.getCode());// 可流通
            }
        }
    }

    /**
     * On a failed payable operation, most types fall back to the state held before the request;
     * the cancel branch writes the same codes as on success.
     */
    public static void PayFailSate(NotePayableInfo notePayableInfo) {
        if ("remit_revocation".equals(notePayableInfo.getSubBizType())) {
            // Only the circulation status is set here; the note status keeps whatever the caller
            // had.
            notePayableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

        } else if ("remit_accept".equals(notePayableInfo.getSubBizType())) {// 提示承兑
            // A failed acceptance falls back to registered.
            notePayableInfo.setNoteStatus(NoteState.NOTE_REGISTERED.getCode());// 已登记
            notePayableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

        } else if ("remit_receive".equals(notePayableInfo.getSubBizType())) {// 提示收票
            // A failed receive falls back to accepted.
            notePayableInfo.setNoteStatus(NoteState.NOTE_ACCEPTED.getCode());// 已承兑
            notePayableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票

        } else if ("remit_cancle".equals(notePayableInfo.getSubBizType())) {

            if ("02".equals(notePayableInfo.getOperationCode())) {
                notePayableInfo.setNoteStatus(NoteState.NOTE_REGISTERED.getCode());// 已登记
                notePayableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票
            } else {
                notePayableInfo.setNoteStatus(NoteState.NOTE_ACCEPTED.getCode());// 已承兑
                notePayableInfo.setCirStatus(NoteCirculationState.NOTE_TO_RECEIVE.getCode());// 待收票
            }

        } else if ("remit_register".equals(notePayableInfo.getSubBizType())) {

            // 自动收票或自动承兑时状态不在此处理
            if ("1".equals(notePayableInfo.getAutoReceive()) || "1".equals(notePayableInfo.getAutoAccept())) {
                // As on success, auto-receive or auto-accept set to "1" leaves both statuses
                // untouched.
                return;
            }
            // A failed register does not write the note status; only the circulation status is
            // cleared to an empty string.
            notePayableInfo.setCirStatus("");// 流通状态置空

        }
    }
}
