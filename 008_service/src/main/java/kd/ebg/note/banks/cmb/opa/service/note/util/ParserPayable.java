/*
 * Turns the bank's JSON replies for payable-note operations into state on the caller's
 * NotePayableInfo list. Each of the three parsers follows the same order. It first rejects any raw
 * reply that contains "ErrMsg". It then passes the raw text to MsgParser to get the message and
 * its BankResponse, and requires code "SUC0000" before walking response.body. parsePay records the
 * submission outcome and bank reference key, and parseBnkbilnegqry copies branch and contract
 * numbers onto the first info. parsePayResult maps the last transaction detail to a PaymentState
 * using finFlg, prcSts, rstFlg and the note's status codes.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

//银承付款解析器
public class ParserPayable {
  /**
   * Handed to every MsgParser call below.
   */
  private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ParserPayable.class);

  /**
   * 银承付款响应
   */
  @SuppressWarnings("deprecation")
  public static void parsePay(List<NotePayableInfo> notePayableInfos, String rspStr) throws EBServiceException {
    // Plain substring test on the raw text: a reply mentioning "ErrMsg" anywhere aborts before
    // parsing, and the exception message carries the whole raw reply.
    if (rspStr.contains("ErrMsg")) {
      throw EBExceiptionUtil.serviceException(String.format
              (ResManager.loadKDString("银行返回异常：%s", "ParserPayable_6", "ebg-note-banks-cmb-opa"), rspStr));
    }
    // The extracted message is used twice: once for the response code and again for JSON parsing
    // of the body.
    String res = MsgParser.getReceMsg(rspStr, logger);
    BankResponse response = MsgParser.getResponse(res, logger);

    // These two codes, WAE0009 and ET3SD49, mark the first info FAIL with the bank's code and
    // message and return normally. The caller gets a definite failure instead of the exception
    // thrown for other non-success codes.
    if ("WAE0009".equals(response.getResponseCode())) {
      EBGNotePayableUtils.setPaymentState(notePayableInfos.get(0), PaymentState.FAIL, response.getResponseCode(), response.getResponseMessage());
      return;
    }
    if ("ET3SD49".equals(response.getResponseCode())) {
      EBGNotePayableUtils.setPaymentState(notePayableInfos.get(0), PaymentState.FAIL, response.getResponseCode(), response.getResponseMessage());
      return;
    }


    // Any other code except SUC0000 throws, and no info is changed.
    if (!"SUC0000".equals(response.getResponseCode())) {
      throw EBExceiptionUtil.serviceException(String.format
              (ResManager.loadKDString("银行返回异常：%1$s。", "ParserPayable_4", "ebg-note-banks-cmb-opa"),
                      response.getResponseMessage()));
    }
    JSONObject request = JSONObject.parseObject(res);
    JSONObject resp = request.getJSONObject("response");
    JSONObject body = resp.getJSONObject("body");
    JSONArray batchBusOprZ1 = body.getJSONArray("batchBusOprZ1");
    // Only the first entry of batchBusOprZ1 is read, and its fields apply only to the first info.
    JSONObject object = batchBusOprZ1.getJSONObject(0);
    String bchSts = object.getString("bchSts");
    String rjcCod = object.getString("rjcCod");
    String rjcRsn = object.getString("rjcRsn");
    String bchKey = object.getString("bchKey");
    // The reference key is stored before the state decision, so it is kept on both branches below.
    notePayableInfos.get(0).setBankRefKey(bchKey);
    // A reject code that is non-empty and not SUC0000 gives UNKNOWN, not FAIL, with rjcCod and
    // rjcRsn. An empty or SUC0000 reject code gives SUBMITED with bchSts as the code. For example,
    // rjcCod "" with bchSts "X" records SUBMITED, "X".
    if (!StringUtils.isEmpty(rjcCod) && !"SUC0000".equals(rjcCod)) {
      EBGNotePayableUtils.setPaymentState(notePayableInfos.get(0), PaymentState.UNKNOWN, rjcCod, rjcRsn);
    } else {
      EBGNotePayableUtils.setPaymentState(notePayableInfos.get(0), PaymentState.SUBMITED, bchSts, "");
    }

  }

  /**
   * 根据票据号码查询所属机构和合同编号
   */
  public static void parseBnkbilnegqry(List<NotePayableInfo> infos, String rspStr) {
    // Same "ErrMsg" and success-code gate as parsePay, but every non-success code throws here.
    if (rspStr.contains("ErrMsg")) {
      throw EBExceiptionUtil.serviceException(String.format
              (ResManager.loadKDString("银行返回异常：%s", "ParserPayable_6", "ebg-note-banks-cmb-opa"), rspStr));
    }
    String res = MsgParser.getReceMsg(rspStr, logger);
    BankResponse response = MsgParser.getResponse(res, logger);

    if (!"SUC0000".equals(response.getResponseCode())) {
      throw EBExceiptionUtil.serviceException(String.format
              (ResManager.loadKDString("解析Bnkbilnegqry时银行返回异常：%1$s。", "ParserPayable_5", "ebg-note-banks-cmb-opa"),
                      response.getResponseMessage()));
    }
    JSONObject request = JSONObject.parseObject(res);
    JSONObject resp = request.getJSONObject("response");
    JSONObject body = resp.getJSONObject("body");
    JSONArray comQryZ1 = body.getJSONArray("comQryZ1");
    // A missing or empty comQryZ1, a missing rtnDta or an empty data array each return silently,
    // leaving infos untouched.
    if (comQryZ1 == null || comQryZ1.size() == 0) {
      return;
    }
    JSONObject object = comQryZ1.getJSONObject(0);
    JSONObject rtnDta = object.getJSONObject("rtnDta");
    if (rtnDta == null) {
      return;
    }
    JSONArray data = rtnDta.getJSONArray("data");
    if (data == null || data.size() == 0) {
      return;
    }
    JSONObject result = data.getJSONObject(0);
    // The branch number brnNbr is stored in reserved1, and textNo becomes the contract number,
    // both on the first info only.
    String orgName = result.getString("brnNbr");
    String textNo = result.getString("textNo");
    infos.get(0).setReserved1(orgName);
    infos.get(0).setContractNo(textNo);
  }


  /**
   * 银承付款状态查询响应 (交易详情)
   */
  public static void parsePayResult(List<NotePayableInfo> infos, String rspStr) throws EBServiceException {
    if (rspStr.contains("ErrMsg")) {
      throw EBExceiptionUtil.serviceException(String.format
              (ResManager.loadKDString("银行返回异常：%s", "ParserPayable_6", "ebg-note-banks-cmb-opa"), rspStr));
    }
    String res = MsgParser.getReceMsg(rspStr, logger);
    BankResponse response = MsgParser.getResponse(res, logger);

    if (!"SUC0000".equals(response.getResponseCode())) {
      throw EBExceiptionUtil.serviceException(String.format
              (ResManager.loadKDString("银行返回异常：%1$s。", "ParserPayable_4", "ebg-note-banks-cmb-opa"),
                      response.getResponseMessage()));
    }
    JSONObject request = JSONObject.parseObject(res);
    JSONObject resp = request.getJSONObject("response");
    JSONObject body = resp.getJSONObject("body");
    JSONArray cltTrsDetailEdcOutDto = body.getJSONArray("cltTrsDetailEdcOutDto");
    // No detail records gives UNKNOWN with empty code and message on every info, without throwing.
    if (cltTrsDetailEdcOutDto == null || cltTrsDetailEdcOutDto.size() == 0) {
      EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", "");
      return;
    }
    // The last element of the detail array is the one that decides the state.
    JSONObject DTO = cltTrsDetailEdcOutDto.getJSONObject(cltTrsDetailEdcOutDto.size() - 1);
    JSONObject intSrchZ1 = DTO.getJSONObject("intSrchZ1");
    if (intSrchZ1 == null) {
      EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", "");
      return;
    }
    String oprStp = intSrchZ1.getString("oprStp");
    String rstFlg = intSrchZ1.getString("rstFlg");
    String rjcCod = intSrchZ1.getString("rjcCod");
    String rjcRsn = intSrchZ1.getString("rjcRsn");
    String finFlg = intSrchZ1.getString("finFlg");
    String busSts = intSrchZ1.getString("busSts");
    String prcSts = intSrchZ1.getString("prcSts");
    // finFlg "N" means not finished: SUBMITED with oprStp as code, decided before the note fields
    // are read.
    if ("N".equals(finFlg)) {
      EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, ResManager.loadKDString("交易处理中", "ParserPayable_7", "ebg-note-banks-cmb-opa"));
      return;
    }

    JSONObject billFrontInfo = DTO.getJSONObject("billFrontInfoEdcDto");
    // Without the note front info the outcome cannot be judged, so every info becomes UNKNOWN.
    if (billFrontInfo == null) {

      EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, oprStp, ResManager.loadKDString("billFrontInfoEdcDto为空，交易状态未知", "ParserPayable_9", "ebg-note-banks-cmb-opa"));
      return;

    }
    // Copies the note number, sub-range bounds, note status and circulation status onto the first
    // info. The range text joins the bounds with "-", so start "1" and end "100" give "1-100"; a
    // missing bound appears as "null" through string concatenation.
    String bilNbr = billFrontInfo.getString("bilNbr");
    infos.get(0).setBillNo(bilNbr);
    String bilSbs = billFrontInfo.getString("bilSbs");
    infos.get(0).setStartNo(bilSbs);
    String bilSbe = billFrontInfo.getString("bilSbe");
    infos.get(0).setEndNo(bilSbe);
    String bilSts = billFrontInfo.getString("bilSts");
    infos.get(0).setNoteStatus(bilSts);
    String trdSts = billFrontInfo.getString("trdSts");
    infos.get(0).setCirStatus(trdSts);
    infos.get(0).setSubRange(bilSbs + "-" + bilSbe);
    // Each of the four process statuses OPR, AUT, NTE and BNK ends here in SUBMITED; the branches
    // only pick the message. remit_cancle gets the generic processing message, and the five
    // bilSts/trdSts pairs name the note's current stage. For example, CS02 with TF0302 gives
    // message ParserPayable_13, and unmatched pairs fall back to the generic message.
    if ("OPR".equals(prcSts) || "AUT".equals(prcSts) || "NTE".equals(prcSts) || "BNK".equals(prcSts)) {
      if ("remit_cancle".equals(infos.get(0).getSubBizType())) {//查询，初始状态
        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, ResManager.loadKDString("交易处理中", "ParserPayable_7", "ebg-note-banks-cmb-opa"));
        return;
      } else if ("CS01".equals(bilSts) && "TF0302".equals(trdSts)) {
        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, ResManager.loadKDString("当前票据状态：提示承兑待签收。三联动出票，请继续同步票据状态", "ParserPayable_10", "ebg-note-banks-cmb-opa"));
        return;
      } else if ("CS01".equals(bilSts) && "TF0101".equals(trdSts)) {
        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, ResManager.loadKDString("当前票据状态：出票已登记。三联动出票，请继续同步票据状态", "ParserPayable_11", "ebg-note-banks-cmb-opa"));
        return;
      } else if ("CS02".equals(bilSts) && "TF0101".equals(trdSts)) {
        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, ResManager.loadKDString("当前票据状态：提示承兑已签收。三联动出票，请继续同步票据状态", "ParserPayable_12", "ebg-note-banks-cmb-opa"));
        return;
      } else if ("CS02".equals(bilSts) && "TF0302".equals(trdSts)) {
        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, ResManager.loadKDString("当前票据状态：提示收票待签收。三联动出票，请继续同步票据状态", "ParserPayable_13", "ebg-note-banks-cmb-opa"));
        return;
      } else if ("CS03".equals(bilSts) && "TF0301".equals(trdSts)) {
        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, ResManager.loadKDString("当前票据状态：提示收票已签收。三联动出票，请继续同步票据状态", "ParserPayable_14", "ebg-note-banks-cmb-opa"));
        return;
      } else {
        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, ResManager.loadKDString("交易处理中", "ParserPayable_7", "ebg-note-banks-cmb-opa"));
        return;
      }

    }

    //处理完成
    if (StringUtils.isEmpty(rstFlg)) {
      // Reached with an empty result flag. If the detail-info block is present, only remit_cancle
      // with busSts "SY" sets circulation status TF0301 and SUCCESS, and every other case leaves
      // the state unchanged. A missing block gives SUBMITED with oprStp.
      JSONObject cltTrsDetailInfoDto = DTO.getJSONObject("cltTrsDetailInfoDto");
      if (cltTrsDetailInfoDto != null) {
        String busSts2 = cltTrsDetailInfoDto.getString("busSts");
        if ("remit_cancle".equals(infos.get(0).getSubBizType())) {
          if ("SY".equals(busSts2)) {
            infos.get(0).setCirStatus("TF0301");
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rstFlg, "");
            return;
          }
        }
      } else {
        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, oprStp, rstFlg);

        return;
      }
    } else if ("S".equals(rstFlg)) {
      // For flag "S", remit_register succeeds only once the note shows CS03 with TF0301, and any
      // other note status leaves the state unchanged. All other sub-business types succeed at
      // once.
      if ("remit_register".equals(infos.get(0).getSubBizType())) {
        if ("CS03".equals(bilSts) && "TF0301".equals(trdSts)) {
          EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rstFlg, "");
          return;
        }
      } else {
        EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rstFlg, "");
        return;
      }

    } else if ("F".equals(rstFlg) || "R".equals(rstFlg) || "C".equals(rstFlg) || "T".equals(rstFlg) || "D".equals(rstFlg)) {
      // The flags F, R, C, T and D all mean FAIL, recorded with the flag itself as code and rjcRsn
      // as message.
      EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rstFlg, rjcRsn);
      return;

    } else {//银行找回
      // Any other flag value changes state only for remit_register when ansCod is "SU01" and
      // busSts is "SA", giving FAIL with the reject code and reason. Everything else, including a
      // missing detail-info block, leaves the state as it was.
      JSONObject cltTrsDetailInfoDto = DTO.getJSONObject("cltTrsDetailInfoDto");
      if (cltTrsDetailInfoDto != null) {
        String busSts2 = cltTrsDetailInfoDto.getString("busSts");
        String ansCod = cltTrsDetailInfoDto.getString("ansCod");
        if ("remit_register".equals(infos.get(0).getSubBizType())) {
          if ("SU01".equals(ansCod) && "SA".equals(busSts2)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rjcCod, rjcRsn);
            return;
          }
        }
      }
    }
  }
}
