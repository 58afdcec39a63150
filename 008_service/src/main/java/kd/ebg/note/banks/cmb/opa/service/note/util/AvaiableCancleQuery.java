/*
 * Looks up a revocable business on a note for one account. getmsg builds the query condition,
 * packs it with function code combuscanqry and sends it with PostUtil.sendMsg. MsgParser.getBody
 * then unwraps the reply and throws on a gateway error or a non-success result code. Only the
 * first listed entry is returned, as a map of three strings.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.log.EBGLogger;

/**
 * 可撤销业务查询: 账号在该票据上可以撤销的业务(业务代码 busCod 的待签收申请), 取其业务编号、内部交易号、业务代码;
 * 银行没有可撤销的业务时返回 null
 */
public class AvaiableCancleQuery {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AvaiableCancleQuery.class);

    public Map<String, String> getmsg(String accNo, String busCod, String billNo, String startNo, String endNo) {
        JSONObject input = new JSONObject();
        input.put("cltEac", accNo);
        input.put("busCod", busCod);
        input.put("bilNbr", billNo);
        // Only null start and end sub-numbers default to 0; an empty string is sent as it is,
        // whereas busBody also replaces empty values.
        input.put("bilSbs", startNo == null ? "0" : startNo);
        input.put("bilSbe", endNo == null ? "0" : endNo);
        String rsp = PostUtil.sendMsg(MsgPacker.pack("combuscanqry", MsgPacker.qryBody(accNo, "busCanQryX1", input), logger));
        JSONObject body = MsgParser.getBody(rsp, logger);
        JSONArray list = body.getJSONArray("busCanQryZ1");
        if (list == null || list.isEmpty()) {
            return null;
        }
        // When the bank lists several entries, the rest are ignored.
        JSONObject bus = list.getJSONObject(0);
        Map<String, String> result = new HashMap<>(4);
        result.put("busSeq", bus.getString("busSeq"));
        result.put("innNbr", bus.getString("innNbr"));
        result.put("busCod", bus.getString("busCod"));
        return result;
    }
}
