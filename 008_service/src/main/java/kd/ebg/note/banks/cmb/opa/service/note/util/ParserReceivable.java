/*
 * Turns the bank's JSON replies for receivable-note operations into state on NoteReceivableInfo
 * lists. Both methods reject raw replies that contain "ErrMsg" and pass the raw text through
 * MsgParser for the message and its BankResponse before reading response.body. parsePay records a
 * submission result, and a non-success response code there gives UNKNOWN instead of an exception.
 * parsePayResult requires SUC0000 and copies the refusal flag and note fields from the last
 * transaction detail onto the first info. It then maps oprStp and rstFlg to a PaymentState for the
 * whole list.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

//银承收款解析器
public class ParserReceivable {
    /**
     * Handed to each MsgParser call so extraction is logged.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserPayable.class);
    /**
     *解析银承收款提交结果
     */
    public static void parsePay(List<NoteReceivableInfo> receivableInfos,String rspStr) {


      // Substring test on the raw reply: any occurrence of "ErrMsg" throws, and the message
      // includes the raw text.
      if(rspStr.contains("ErrMsg")){
         throw EBExceiptionUtil.serviceException(String.format
                 (ResManager.loadKDString("银行返回异常：%s。","ParserReceivable_0","ebg-note-banks-cmb-opa"),rspStr));
      }

         String res = MsgParser.getReceMsg(rspStr,logger);
         //单笔实时
         BankResponse response = MsgParser.getResponse(res,logger);
        // ET3SD49 marks every info FAIL with the bank's code and message and returns without
        // reading the body.
        if("ET3SD49".equals(response.getResponseCode())){
            EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.FAIL,response.getResponseCode(),response.getResponseMessage());
            return;

        }
        // Other non-success codes do not throw here. The whole list becomes UNKNOWN with the
        // bank's code and message.
        if(!"SUC0000".equals(response.getResponseCode())){
            EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.UNKNOWN,response.getResponseCode(),response.getResponseMessage());
        } else {
            JSONObject request = JSONObject.parseObject(res);

            JSONObject resp = request.getJSONObject("response");

            JSONObject body = resp.getJSONObject("body");
            JSONArray batchBusOprZ1 = body.getJSONArray("batchBusOprZ1");
            // Only the first batch entry is read, and its result is applied to every info.
            JSONObject object = batchBusOprZ1.getJSONObject(0);
            String bchSts = object.getString("bchSts");
            String rjcCod = object.getString("rjcCod");
            String rjcRsn = object.getString("rjcRsn");
            // A reject code that is non-empty and not SUC0000 gives UNKNOWN, not FAIL. An empty or
            // SUC0000 code gives SUBMITED with bchSts as the code.
            if(!StringUtils.isEmpty(rjcCod) && !"SUC0000".equals(rjcCod)){//失败
                EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.UNKNOWN,rjcCod,rjcRsn);
            }else{
                EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.SUBMITED,bchSts,"");

            }
        }
    }
    /**
     *解析银承收款状态查询结果
     */

    public static void parsePayResult(List<NoteReceivableInfo> receivableInfos,String rspStr){
        if(rspStr.contains("ErrMsg")){
            throw EBExceiptionUtil.serviceException(String.format
                    (ResManager.loadKDString("银行返回异常：%s。","ParserReceivable_0","ebg-note-banks-cmb-opa"),rspStr));
        }
        String res = MsgParser.getReceMsg(rspStr,logger);
        //单笔实时
        BankResponse response = MsgParser.getResponse(res,logger);
        // Unlike parsePay, a non-success code throws here, carrying the bank's message.
        if(!"SUC0000".equals(response.getResponseCode())){
            throw EBExceiptionUtil.serviceException(String.format
                    (ResManager.loadKDString("银行返回异常：%s。","ParserReceivable_0","ebg-note-banks-cmb-opa"),response.getResponseMessage()));
        } else {

            JSONObject request = JSONObject.parseObject(res);
            JSONObject resp = request.getJSONObject("response");
            JSONObject body = resp.getJSONObject("body");
            JSONArray cltTrsDetailEdcOutDto = body.getJSONArray("cltTrsDetailEdcOutDto");

                // The last element of cltTrsDetailEdcOutDto and its intSrchZ1 block supply the
                // step, flag and reject fields used below.
                JSONObject DTO = cltTrsDetailEdcOutDto.getJSONObject(cltTrsDetailEdcOutDto.size()-1);
                JSONObject object = DTO.getJSONObject("intSrchZ1");
                String oprStp = object.getString("oprStp");
                String rstFlg = object.getString("rstFlg");
                String rjcCod = object.getString("rjcCod");
                String rjcRsn = object.getString("rjcRsn");

                JSONObject billFrontInfo = DTO.getJSONObject("billFrontInfoEdcDto");
                // When the detail-info block is present, hasDiv "Y" sets isRefuse to "1", and any
                // other value, including a missing key, sets "0". Without the block the flag is
                // left as it was.
                JSONObject cltTrsDetailInfoDto = DTO.getJSONObject("cltTrsDetailInfoDto");
                //退票标识
                if(cltTrsDetailInfoDto!=null){
                    String hasDiv = cltTrsDetailInfoDto.getString("hasDiv");
                    if("Y".equals(hasDiv)){
                        receivableInfos.get(0).setIsRefuse("1");
                    }else {
                        receivableInfos.get(0).setIsRefuse("0");
                    }
                }
                // When front info is present, it copies the note number, bounds, statuses and the
                // "start-end" range onto the first info only; otherwise these fields stay
                // unchanged.
                if(billFrontInfo!=null){
                    String bilNbr = billFrontInfo.getString("bilNbr");
                    receivableInfos.get(0).setBillNo(bilNbr);
                    String bilSbs = billFrontInfo.getString("bilSbs");
                    receivableInfos.get(0).setStartNo(bilSbs);
                    String bilSbe = billFrontInfo.getString("bilSbe");
                    receivableInfos.get(0).setEndNo(bilSbe);
                    String bilSts = billFrontInfo.getString("bilSts");
                    receivableInfos.get(0).setNoteStatus(bilSts);
                    String trdSts = billFrontInfo.getString("trdSts");
                    receivableInfos.get(0).setCirStatus(trdSts);
                    receivableInfos.get(0).setSubRange(bilSbs+"-"+bilSbe);
                }


                // The processing step alone chooses the path. AUT gives SUBMITED with an
                // awaiting-approval message, and OPR gives SUBMITED with rstFlg as message. FIN
                // and NTE go on to the result flag, and any other step, including null, gives
                // UNKNOWN with oprStp as code and message.
                if("AUT".equals(oprStp)){//待审批
                    EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.SUBMITED,oprStp, ResManager.loadKDString("待审批","ParserReceivable_2","ebg-note-banks-cmb-opa"));

                }else if("OPR".equals(oprStp)){//实时返回
                    EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.SUBMITED,oprStp,rstFlg);

                }else if("FIN".equals(oprStp) || "NTE".equals(oprStp)){//处理完成
                    // With an empty result flag, SUCCESS needs note_cancle with busSts "SY". Every
                    // other combination, and a missing detail block, gives SUBMITED with oprStp.
                    if(StringUtils.isEmpty(rstFlg)){
                        if(cltTrsDetailInfoDto!=null){
                            String busSts = cltTrsDetailInfoDto.getString("busSts");
                            if("note_cancle".equals(receivableInfos.get(0).getSubBizType())){
                                if("SY".equals(busSts)){
                                    EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.SUCCESS,rstFlg,"");
                                }else{
                                    EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.SUBMITED,oprStp,rstFlg);

                                }


                            }else{
                                EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.SUBMITED,oprStp,rstFlg);

                            }

                        }else{
                            EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.SUBMITED,oprStp,rstFlg);
                        }
                    }else if("S".equals(rstFlg)){
                        // Flag "S" succeeds for every sub-business type, with no check of note
                        // status.
                        EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.SUCCESS,rstFlg,"");

                    }else if("F".equals(rstFlg) || "R".equals(rstFlg)
                            || "C".equals(rstFlg)|| "T".equals(rstFlg) || "D".equals(rstFlg) ){
                        // F, R, C, T and D give FAIL with rjcCod as code and rjcRsn as message.
                        EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.FAIL,rjcCod,rjcRsn);

                    }else{//银行找回，后续再次查询
                        if(cltTrsDetailInfoDto!=null) {
                            String busSts = cltTrsDetailInfoDto.getString("busSts");
                            String ansCod = cltTrsDetailInfoDto.getString("ansCod");

                                    // Other flag values leave note_signin, note_cancle and
                                    // nonnegotiable_cancle unchanged. For the rest, ansCod "SU01"
                                    // with busSts "SA" gives FAIL, and any other pair also leaves
                                    // the state unchanged.
                                    if ("note_signin".equals(receivableInfos.get(0).getSubBizType()) || "note_cancle".equals(receivableInfos.get(0).getSubBizType()) || "nonnegotiable_cancle".equals(receivableInfos.get(0).getSubBizType())) {
                                        // 这些业务类型不改变状态
                                    }else if ("SU01".equals(ansCod)&&"SA".equals(busSts)) {
                                        EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.FAIL,rjcCod,rjcRsn);

                                    }

                        }
                    }

            }else {
                    EBGNoteReceivableUtils.setPaymentState(receivableInfos,PaymentState.UNKNOWN,oprStp,oprStp);

                }





        }
    }

}
