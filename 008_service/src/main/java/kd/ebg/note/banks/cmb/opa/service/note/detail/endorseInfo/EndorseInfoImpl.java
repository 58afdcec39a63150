/*
 * Queries the bank for one note's endorsement history and turns each returned endorsement record
 * into a NoteSidesInfo entry. getmessage runs the whole flow: packNoteInfoRequest builds a
 * "bilinfqry" message from the account and the note's number and package range, PostUtil sends it,
 * and parserNoteInfoResponse reads the reply. Parsing rejects a reply that contains "ErrMsg" or
 * whose response code is not SUC0000. It reads only the first bill in the reply and keeps only
 * endorsement types that map to a business code.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail.endorseInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgParser;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseInfoImpl {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * The body holds two single-element arrays, qryHdr and BillQueryEdcInpDto. JsonUtil wraps the
     * body with a head tagged "bilinfqry" and a new sequence number, and MsgPacker packs it under
     * the same tag.
     */
    public String packNoteInfoRequest(Detail info, BankAcnt ancAcnt) {
        JSONObject body = new JSONObject();
        BankBusinessConfig.getBusMod((ancAcnt.getAccNo()));

        //查询

        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp","ND0010");
        // A configured cltNbr bank parameter takes priority. Otherwise the first ten characters of
        // the account number are used, so an account number shorter than ten characters makes
        // substring throw.
        String cltNbr=RequestContextUtils.getBankParameterValue("cltNbr");
        if(!StringUtils.isEmpty(cltNbr))
            qryHdr.put("cltNbr", cltNbr);
        else
            qryHdr.put("cltNbr", ancAcnt.getAccNo().substring(0, 10));
        qryHdr.put("oprAcc", ancAcnt.getAccNo());
        array1.add(qryHdr);
        body.put("qryHdr", array1);

        JSONArray array2 = new JSONArray();
        JSONObject BillQueryEdcInpDto = new JSONObject();

        BillQueryEdcInpDto.put("cltEac", ancAcnt.getAccNo()); //票据出票账号
        BillQueryEdcInpDto.put("bilNbr", info.getNoteNo()); //票号
        BillQueryEdcInpDto.put("bilSbs", info.getStartNo()); //票据包起始号
        BillQueryEdcInpDto.put("bilSbe", info.getEndNo());//票据包截止号
        array2.add(BillQueryEdcInpDto);
        body.put("BillQueryEdcInpDto", array2);

        JSONObject head = JsonUtil.getHead("bilinfqry", Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, "bilinfqry");
    }

    public List<NoteSidesInfo> getmessage(Detail info, BankAcnt ancAcnt){
        List<NoteSidesInfo> list = new ArrayList<>(16);
        try {
            // 请求字符串
            String rqstStr = this.packNoteInfoRequest(info, ancAcnt);
            // 获取响应字符串
            String rspStr = PostUtil.sendMsgForPay(rqstStr);
            // 解析响应字符串
            list = this.parserNoteInfoResponse(rspStr);
        } catch (Exception e) {
            // Any failure from packing, sending or parsing is rethrown through serviceException,
            // including the service exceptions that parsing raises itself.
            throw EBExceiptionUtil.serviceException(e);
        }
        return list;
    }



    public List<NoteSidesInfo> parserNoteInfoResponse(String rspStr) {
        List<NoteSidesInfo> result = new ArrayList<>(16);
        // This check runs on the raw text before MsgParser touches it, so the whole response
        // string is put into the error message.
        if (rspStr.contains("ErrMsg")) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "EndorseInfoImpl_1", "ebg-note-banks-cmb-opa", new Object[0]), rspStr));
        }

        String res = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(res, logger);

        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "EndorseInfoImpl_1", "ebg-note-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }

        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        JSONObject result1 = resp.getJSONObject("body");
        // An absent or empty billQueryEdcOutDto array gives an empty list. When there are several
        // bills, only the first one is read.
        JSONArray BillQueryEdcOutDto = result1.getJSONArray("billQueryEdcOutDto");
        if (BillQueryEdcOutDto == null || BillQueryEdcOutDto.size() == 0)
            return result;
        JSONObject object = BillQueryEdcOutDto.getJSONObject(0);
        JSONArray billBehindInfoEdcDto = object.getJSONArray("billBehindInfoEdcDto");

        for (int i = 0; i < billBehindInfoEdcDto.size(); i++) {
            JSONObject obiect = billBehindInfoEdcDto.getJSONObject(i);
            NoteSidesInfo detail = new NoteSidesInfo();
            String sndAcc = obiect.getString("sndAcc");
            detail.setInitiatorAcNo(sndAcc);//背书人账号

            String sndAcn = obiect.getString("sndAcn");
            detail.setInitiatorName(sndAcn);// 背书人名称

            String rcvAcc = obiect.getString("rcvAcc");
            detail.setOpponentAcNo(rcvAcc);// 被背书人账号

            String rcvAcn = obiect.getString("rcvAcn");
            detail.setOpponentName(rcvAcn);// 被背书人名称

            String edrDat = obiect.getString("edrDat");
            detail.setSignDate(edrDat);// 签收日期
            /**
             * 记录顺序
             */
            detail.setResv1(billBehindInfoEdcDto.size() - i + "");

            String edrTyp = obiect.getString("edrTyp");
            // Only ET01, ET03, ET04 and ET05 create entries, with codes 02, 18, 19 and 10. Other
            // types are dropped, but they still count toward the Resv1 numbers. For example, if
            // the records are ET01, ET02, ET01, the kept entries get "3" and "1".
            if ("ET01".equals(edrTyp)) {
                // 背书转让
                detail.setBusinessCode("02");
                result.add(detail);
            } else if ("ET03".equals(edrTyp)) {
                // 保证
                detail.setBusinessCode("18");
                result.add(detail);
            } else if ("ET04".equals(edrTyp)) {
                // 保证与背书转让
                detail.setBusinessCode("19");
                result.add(detail);
            } else if ("ET05".equals(edrTyp)) {
                // 限制背书
                detail.setBusinessCode("10");
                result.add(detail);
            }
        }
        // This logs the number of kept entries, not the number of raw records.
        logger.info("获取到的背面数量："+result.size());
        return result;
    }
}
