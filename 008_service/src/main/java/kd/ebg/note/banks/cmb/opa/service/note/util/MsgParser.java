/*
 * Reads replies in the reverse order of MsgPacker. getBody first rejects a gateway error,
 * getReceMsg decrypts and verifies the signature, and getResponse takes the result code and
 * message from the response head; getBody then returns the response body. Both directions call
 * MsgPacker.algorithm on the same configuration, so a reply is read with the family the request
 * used.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.CmbOpaMetaDataImpl;

/**
 * 招行开放平台报文解析: 解密、用银行公钥验签(有前置机模式由前置机处理, 收到即明文), 取响应头的结果码.
 */
public class MsgParser {

    public static String getReceMsg(String rsp, EBGLogger logger) {
        // In front-end machine mode the reply is returned untouched, neither decrypted nor
        // verified.
        if (BankBusinessConfig.isPreCloud()) {
            return rsp;
        }
        String alg = MsgPacker.algorithm();
        String res = MsgPacker.crypt(Cipher.DECRYPT_MODE, alg, RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.LGNNAM), rsp);
        if (logger != null) {
            logger.info("招行响应明文：{}", res);
        }
        JSONObject json = JSONObject.parseObject(res);
        // The signature comes from the decrypted JSON's signature object, and the signed source is
        // rebuilt from that same JSON with getOrigStr.
        String sigdat = json.getJSONObject("signature").getString("sigdat");
        boolean verified;
        try {
            Signature signature = Signature.getInstance(MsgPacker.signAlgorithm(alg), MsgPacker.BC);
            // Verifies with the bank's X.509 public key from GetStore, decoded with the MIME
            // decoder like the private key.
            signature.initVerify(MsgPacker.keyFactory(alg).generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(GetStore.getBank().trim()))));
            signature.update(JsonUtil.getOrigStr(json, null).getBytes(StandardCharsets.UTF_8));
            verified = signature.verify(Base64.getMimeDecoder().decode(sigdat));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应验签失败：%s。", "MsgParser_0",
                    "ebg-note-banks-cmb-opa"), e.getMessage()), e);
        }
        // A well-formed signature that does not match also throws; the message then carries sigdat
        // instead of an exception text.
        if (!verified) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应验签失败：%s。", "MsgParser_0",
                    "ebg-note-banks-cmb-opa"), sigdat));
        }
        return res;
    }

    public static BankResponse getResponse(String res, EBGLogger logger) {
        JSONObject head;
        try {
            // Any runtime failure, including a missing response or head object, is reported as an
            // unparseable reply together with the raw text.
            head = JSONObject.parseObject(res).getJSONObject("response").getJSONObject("head");
        } catch (RuntimeException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行响应无法解析：%s", "MsgParser_1",
                    "ebg-note-banks-cmb-opa"), res), e);
        }
        BankResponse response = new BankResponse();
        response.setResponseCode(head.getString("resultcode"));
        response.setResponseMessage(head.getString("resultmsg"));
        return response;
    }

    /**
     * 查询响应的 body: 银行网关拒绝(ErrMsg)或结果码不是 SUC0000 时抛出
     */
    public static JSONObject getBody(String rsp, EBGLogger logger) {
        // Checked on the raw text before any decryption, so a gateway refusal is reported exactly
        // as received.
        if (rsp.contains("ErrMsg")) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "MsgParser_2",
                    "ebg-note-banks-cmb-opa"), rsp));
        }
        String res = getReceMsg(rsp, logger);
        BankResponse response = getResponse(res, logger);
        // Anything but SUC0000 throws, with the bank's code and message joined by a space.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "MsgParser_2",
                    "ebg-note-banks-cmb-opa"), response.getResponseCode() + " " + response.getResponseMessage()));
        }
        // Parses the verified plaintext again and returns response.body; a reply without a body
        // yields null.
        return JSONObject.parseObject(res).getJSONObject("response").getJSONObject("body");
    }
}
