/*
 * Maps a business type and its request to a log sub-type code of the form NOTE_n, NOTE_n_m or
 * NOTE_n_m_x. Detail queries, payable operations and receivable operations branch on the header's
 * subBizType, and the "reply" query and the two cancel operations append a code taken from the
 * request body. The three list queries map straight from bizType. bizType is compared ignoring
 * case, subBizType exactly, and any pair with no match gives null.
 */
package kd.ebg.note.business.util;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableDetail;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableDetail;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;

public class LogSubTypeConvert {
    private static final String SUB_BIZ_NAME_KEY = "subBizType";

    public LogSubTypeConvert() {
    }

    public static String convertLogType(String bizType, EBRequest request) {
        if ("queryNoteDetail".equalsIgnoreCase(bizType)) {
            // Precondition: for "queryNoteDetail" the caller must pass a NoteDetailRequest, or
            // this cast throws ClassCastException.
            NoteDetailRequest detailRequest = (NoteDetailRequest)(Object)request;
            String subBizType = detailRequest.getHeader().getSubBizType();
            // An unknown subBizType here falls through every branch to the final null.
            if ("hold".equals(subBizType)) {
                return "NOTE_1";
            } else if ("info".equals(subBizType)) {
                return "NOTE_2";
            } else if ("reply".equals(subBizType)) {
                String billType = detailRequest.getBody().getDraftType();//当请求为回单查询时，获取其票据类型
                String tranType = detailRequest.getBody().getTranType();//当请求为回单查询时，获取其交易类型
                StringBuilder build = new StringBuilder();
                build.append("NOTE_3");
                // AC01, AC02 and AC99 add _1, _2 or _3; any other draft type adds nothing, so
                // draft type AC02 with tranType "X" gives "NOTE_3_2_X", but an unknown draft type
                // gives "NOTE_3_X".
                if("AC01".equals(billType)) {
                    build.append("_1");
                }else if("AC02".equals(billType)){
                    build.append("_2");
                }else if("AC99".equals(billType)){
                    build.append("_3");
                }
                // A null tranType is appended as the text "null" by StringBuilder.
                build.append("_").append(tranType);
                return build.toString();
            }
        } else {
            // Declared here so the payable and receivable branches can share them.
            NoteReceivableRequest noteReceivableRequest;
            String subBizType;
            if ("notePayable".equalsIgnoreCase(bizType)) {
                NotePayableRequest notePayableRequest = (NotePayableRequest)request;
                subBizType = notePayableRequest.getHeader().getSubBizType();
                if ("remit_register".equals(subBizType)) {
                    return "NOTE_4_1";
                }
                if ("remit_revocation".equals(subBizType)) {
                    return "NOTE_4_2";
                }
                if ("remit_accept".equals(subBizType)) {
                    return "NOTE_4_3";
                }
                if ("remit_receive".equals(subBizType)) {
                    return "NOTE_4_4";
                }
                if ("remit_cancle".equals(subBizType)) {
                    StringBuilder build = new StringBuilder();
                    build.append("NOTE_4_5");
                    // Only the first detail's transaction type is used, so the details list must
                    // hold at least one entry or get(0) throws.
                    String tranType = ((NotePayableDetail)notePayableRequest.getBody().getDetails().get(0)).getTranType();
                    build.append("_").append(tranType);
                    return build.toString();
                }
                if ("remit_confirm".equals(subBizType)) {
                    return "NOTE_4_6";
                }
                if ("nonnegotiable_cancle".equals(subBizType)) {
                    return "NOTE_4_7";
                }
            } else if ("noteReceivable".equalsIgnoreCase(bizType)) {
                noteReceivableRequest = (NoteReceivableRequest)(Object)request;
                subBizType = noteReceivableRequest.getHeader().getSubBizType();
                if ("note_endorse".equals(subBizType)) {
                    return "NOTE_5_1";
                }
                if ("note_discount".equals(subBizType)) {
                    return "NOTE_5_2";
                }
                if ("note_signin".equals(subBizType)) {
                    return "NOTE_5_3";
                }
                if ("present_payment".equals(subBizType)) {
                    return "NOTE_5_4";
                }
                if ("note_cancle".equals(subBizType)) {
                    StringBuilder build = new StringBuilder();
                    build.append("NOTE_5_5");
                    // Unlike the payable cancel, the suffix comes from the first detail's
                    // operation code, and again at least one detail must exist.
                    String tranType = ((NoteReceivableDetail)noteReceivableRequest.getBody().getDetails().get(0)).getOperationCode();
                    build.append("_").append(tranType);
                    return build.toString();
                }
                if ("pledge_note".equals(subBizType)) {
                    return "NOTE_5_6";
                }
                // The same subBizType as payable's NOTE_4_7 maps to a different code under the
                // receivable type.
                if ("nonnegotiable_cancle".equals(subBizType)) {
                    return "NOTE_5_7";
                }
                if ("remove_pledge".equals(subBizType)) {
                    return "NOTE_5_8";
                }
            } else {
                // The list queries do not read the request at all.
                if ("queryNotePayable".equalsIgnoreCase(bizType)) {
                    return "NOTE_6";
                }

                if ("queryNoteReceivable".equalsIgnoreCase(bizType)) {
                    return "NOTE_7";
                }

                if ("queryNoteInfo".equalsIgnoreCase(bizType)) {
                    return "NOTE_8";
                }
            }
        }

        return null;
    }
}
