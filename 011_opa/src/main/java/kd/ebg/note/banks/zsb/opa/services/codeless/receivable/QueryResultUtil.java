/*
 * Reads the JSON reply of a trade-detail query and sets a payment state, and sometimes note and
 * circulation statuses, on note entries. parser marks every entry UNKNOWN when the result code is
 * not "000000" or the page is empty. Otherwise it takes the first detail row, stores its range
 * start and end on the first entry, and maps the row's status code using one of three code sets:
 * cancellation, sign-in, or all other types. Every branch except the sign-in and general success
 * branches calls dealStaus, which looks up live statuses from the drawer account, bill number and
 * stored range. parserCommon maps only the top-level result code.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.receivable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.zsb.opa.services.utils.NoteStatus;
import kd.ebg.note.banks.zsb.opa.services.utils.QueryStatusImpl;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 交易详情查询结果解析
 */
public class QueryResultUtil {


    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryResultUtil.class);


    /**
     * 解析返回状态
     */
    public static void parser(List<NoteReceivableInfo> infos, String rspStr) {
        // Only this first entry receives detail-row values, while the early returns below set the
        // state on every entry in the list.
        NoteReceivableInfo info = infos.get(0);
        JSONObject root = JSONObject.parseObject(rspStr);
        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");
        if (!"000000".equalsIgnoreCase(statusCode)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, statusCode, statusDesc);
            return;
        }
        JSONObject jsonBody = root.getJSONObject("body");
        JSONObject PageResponse = jsonBody.getJSONObject("pageResponse");
        // getInteger returns an Integer, so a missing totalRows or totalPages throws
        // NullPointerException when unboxed into int.
        int totalRows = PageResponse.getInteger("totalRows");
        int totalPages = PageResponse.getInteger("totalPages");

        // A zero in either count means nothing matched. For example, totalRows 0 marks all entries
        // UNKNOWN with code "000000" and the empty-data message.
        if(totalRows==0||totalPages==0){
            //没有数据未知
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, statusCode,
                    ResManager.loadKDString("银行返回数据为空，无法判断交易结果。","QueryResultUtil_0","ebg-note-banks-zsb-opa",new Object[0]));
            return;
        }

        JSONArray TradeDetailInfoYqtOutBean = jsonBody.getJSONArray("tradeDetailInfoYqtOutBeanslist");
        if(TradeDetailInfoYqtOutBean != null && TradeDetailInfoYqtOutBean.size()>0){
            // Only row 0 is used, even when totalRows is greater than 1.
            JSONObject element=TradeDetailInfoYqtOutBean.getJSONObject(0);
            String status = element.getString("status");
            String failReason = element.getString("failReason" );
            //获取起始号
            String rangeStart=element.getString("rangeStart");
            // The range must be stored before any dealStaus call, because dealStaus sends
            // getStartNo and getEndNo to the status lookup.
            info.setStartNo(rangeStart);
            //获取终止号
            String rangeEnd=element.getString("rangeEnd");
            info.setEndNo(rangeEnd);

            //作废
            if("note_cancle".equals(info.getSubBizType())){
                // Cancellation codes: TS21 or TS02 means in progress, TS22 success, TS23 failure,
                // and anything else is UNKNOWN with failReason as the message.
                if("TS21".equals(status) || "TS02".equals(status)){
                    //处理中
                    dealStaus(info);
                    // dealStaus runs before setPaymentState here. If the lookup fails, its UNKNOWN
                    // state is then overwritten by SUBMITED.
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED,status, ResManager.loadKDString("交易处理中","QueryResultUtil_1","ebg-note-banks-zsb-opa",new Object[0]));
                }else if( "TS22".equals(status)){
                    //交易成功
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, status,ResManager.loadKDString("交易成功","QueryResultUtil_2","ebg-note-banks-zsb-opa",new Object[0]));
                    // Here the order is reversed, so a failed lookup replaces SUCCESS with
                    // UNKNOWN.
                    dealStaus(info);
                }else if("TS23".equals(status)){
                    //交易失败
                    dealStaus(info);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, status,failReason);
                }else{
                    //状态未知
                    dealStaus(info);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
                }
            }else if("note_signin".equals(info.getSubBizType())){
                // Sign-in codes: TS11 or TS02 means in progress, TS12 success, TS13 failure, and
                // anything else is UNKNOWN.
                if("TS11".equals(status) || "TS02".equals(status)){
                    //处理中
                    dealStaus(info);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED,status, ResManager.loadKDString("交易处理中","QueryResultUtil_1","ebg-note-banks-zsb-opa",new Object[0]));
                }else if( "TS12".equals(status)){
                    //交易成功
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, status,ResManager.loadKDString("交易成功","QueryResultUtil_2","ebg-note-banks-zsb-opa",new Object[0]));
                    //成功更新状态
                    if("02".equals(info.getOperationCode())){
                        //CS02 持票  TF0101:可背书，可质押   可拆票
                        info.setNoteStatus("CS02");
                        // A successful sign-in sets fixed statuses instead of calling dealStaus.
                        // Operation code "02" gives CS02/TF0101, and any other code, including
                        // null, gives CS03/TF0301.
                        info.setCirStatus("TF0101");
                    }else{
                        //CS03 已签收  TF0301:可背书，不可质押   不可拆票
                        info.setNoteStatus("CS03");
                        info.setCirStatus("TF0301");
                    }
                }else if( "TS13".equals(status)){
                    //交易失败
                    dealStaus(info);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, status,failReason);
                }else{
                    //状态未知
                    dealStaus(info);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
                }
            }else{
                // Endorsement, discount, pledge, presentment and any unmatched sub-type share
                // these codes: TS01 or TS02 means in progress, TS12 success, TS03 failure.
                if("TS01".equals(status) || "TS02".equals(status)){
                    //处理中
                    dealStaus(info);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED,status, ResManager.loadKDString("交易处理中","QueryResultUtil_1","ebg-note-banks-zsb-opa",new Object[0]));
                }else if( "TS12".equals(status)){
                    //交易成功
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, status,ResManager.loadKDString("交易成功","QueryResultUtil_2","ebg-note-banks-zsb-opa",new Object[0]));
                    //成功更新状态
                    if("note_endorse".equals(info.getSubBizType())){
                        //CS03 已签收  TF0301:可背书，不可质押   不可拆票
                        info.setNoteStatus("CS03");
                        info.setCirStatus("TF0301");
                    }else if("pledge_note".equals(info.getSubBizType())){
                        //CS03  TF0304
                        info.setNoteStatus("CS03");
                        info.setCirStatus("TF0304");
                    }else if("note_discount".equals(info.getSubBizType())){
                        //CS03  TF0304
                        info.setNoteStatus("CS03");
                        info.setCirStatus("TF0304");
                    }else if("present_payment".equals(info.getSubBizType())){
                        //CS06  TF0501
                        info.setNoteStatus("CS06");
                        // A TS12 success for a sub-type not listed here sets SUCCESS but leaves
                        // the note and circulation statuses untouched.
                        info.setCirStatus("TF0501");
                    }
                }else if( "TS03".equals(status)){
                    //交易失败
                    dealStaus(info);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, status,failReason);
                }else{
                    //状态未知
                    dealStaus(info);
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, status, failReason);
                }
            }
        }else{
            // A null or empty detail list marks only the first entry UNKNOWN, with an empty code,
            // unlike the earlier returns that mark all entries.
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN,"", ResManager.loadKDString("查询票据状态未返回数据。","QueryResultUtil_4","ebg-note-banks-zsb-opa",new Object[0]));
        }
    }


    /**
     * 解析通用返回状态
     */
    public static void parserCommon(List<NoteReceivableInfo> infos, String rspStr) {
        JSONObject root = JSONObject.parseObject(rspStr);
        String statusCode = root.getString("resultcode");
        String statusDesc = root.getString("resultdesc");
        // "000000" maps to SUBMITED, never SUCCESS. Any other code, including a missing one
        // (null), maps to UNKNOWN with the bank's code and description.
        if (!"000000".equalsIgnoreCase(statusCode)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, statusCode, statusDesc);
        } else {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, statusCode, statusDesc);
        }
    }

    /**
     * Replaces the note and circulation statuses with the results of QueryStatusImpl.getMessage.
     * Any exception, including a null result from the lookup, is caught. It sets the payment state
     * to UNKNOWN with an empty code and leaves the earlier statuses in place.
     */
    public static void dealStaus(NoteReceivableInfo noteReceivableInfo) {
        try {

            QueryStatusImpl util = new QueryStatusImpl();
            NoteStatus status = util.getMessage(noteReceivableInfo.getDrawerAccNo(), noteReceivableInfo.getBillNo(), noteReceivableInfo.getStartNo(), noteReceivableInfo.getEndNo());
            //持票状态
            noteReceivableInfo.setNoteStatus(status.getNoteStatus());
            //流通状态
            noteReceivableInfo.setCirStatus(status.getCircus());
        }catch (Exception e){
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.UNKNOWN,"", ResManager.loadKDString("查询票据状态异常","QueryResultUtil_3","ebg-note-banks-zsb-opa",new Object[0]));
        }
    }
}
