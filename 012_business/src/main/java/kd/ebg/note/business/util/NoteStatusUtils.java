/*
 * Rewrites the payment state of each payable record in place from its note status and circulation
 * status codes, through EBGNotePayableUtils.setPaymentState. optType picks which stage counts as
 * finished: "1" (the default) treats a registered draft as done, "2" treats a signed acceptance as
 * done. The checks run in order and the first match wins.
 */
package kd.ebg.note.business.util;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class NoteStatusUtils {

    public static void parseOldNoteStatus(List<NotePayableInfo> notePayableInfos,String optType){

        if(StringUtils.isEmpty(optType)){  //默认出票
            optType = "1";
        }
        for (NotePayableInfo notePayableInfo:notePayableInfos){
            int tradeStatus = notePayableInfo.getStatus();
            String noteStatus = notePayableInfo.getNoteStatus();
            String cirStatus = notePayableInfo.getCirStatus();
            // CS04 to CS06 mean success whatever optType is.
            if("CS04".equals(noteStatus) || "CS05".equals(noteStatus) || "CS06".equals(noteStatus)){
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, "", ResManager.loadKDString("出票已完成", "NoteStatusUtils_0", "ebg-note-business", new Object[0]));
                continue;
            }else if("CS01".equals(noteStatus) && "TF0101".equals(cirStatus)){
                // Example: CS01 with TF0101 is SUCCESS under optType "1" but SUBMITED under "2",
                // since the linked flow has not yet reached acceptance.
                if("1".equals(optType)){
                    EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, "", ResManager.loadKDString("出票已登记", "NoteStatusUtils_1", "ebg-note-business", new Object[0]));
                }else {
                    EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, "", ResManager.loadKDString("当前票据状态：出票已登记，联动出票中，请继续同步交易结果", "NoteStatusUtils_2", "ebg-note-business", new Object[0]));
                }
            }else if("CS02".equals(noteStatus) && "TF0101".equals(cirStatus)){  //提示承兑已签收
                // Only optType "2" counts a signed acceptance as the end; the default "1" leaves
                // it submitted.
                if("2".equals(optType)){
                    EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, "", ResManager.loadKDString("提示承兑已签收", "NoteStatusUtils_3", "ebg-note-business", new Object[0]));
                }else {
                    EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, "", ResManager.loadKDString("当前票据状态：提示承兑已签收，联动出票中，请继续同步交易结果", "NoteStatusUtils_4", "ebg-note-business", new Object[0]));
                }
            }else if("CS03".equals(noteStatus)){ //提示收票已签收
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, "", ResManager.loadKDString("提示收票已签收", "NoteStatusUtils_5", "ebg-note-business", new Object[0]));
            }else if(!StringUtils.isEmpty(cirStatus) && PaymentState.FAIL.getId()!=tradeStatus){
                EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUBMITED, "", ResManager.loadKDString("联动出票银行处理中，请继续同步交易结果", "NoteStatusUtils_6", "ebg-note-business", new Object[0]));
            }
        }
    }
}
