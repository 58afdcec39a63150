/*
 * Builds every request this module sends to the bank. Callers build a body with busBody
 * (applications) or qryBody (queries), pack adds a head carrying the function code and a new
 * sequence number, and getSendMsg signs, encrypts and form-encodes the result. algorithm() drives
 * signAlgorithm, keyFactory and crypt together, so the client signature and the encryption use one
 * family. MsgParser reuses these helpers and the shared provider to read replies.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.CmbOpaMetaDataImpl;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 招行开放平台报文组装: 请求 JSON 按键排序串行化; 标准模式/SAAS 模式用客户私钥签名(SAAS 另加平台签名)、
 * 用客户对称密钥加密(国密 SM2/SM4 或 RSA/AES, 按登录配置 sign_type); 有前置机模式由前置机签名加密, 发明文.
 * 发送格式: UID=用户名&FUNCODE=接口&ALG=算法&DATA=报文.
 */
public class MsgPacker {

    /**
     * One provider instance shared by signing, encryption and MsgParser's verification; it
     * supplies SM2, SM3 and SM4, and every Signature and Cipher here is requested from it.
     */
    static final Provider BC = new BouncyCastleProvider();

    /**
     * Maps operation codes to bank business codes: seven entries in a map sized 8, filled once in
     * the static block and only read afterwards.
     */
    private static final Map<String, String> BUS_CODES = new HashMap<>(8);

    static {
        BUS_CODES.put("02", "BC02");
        BUS_CODES.put("03", "BC03");
        BUS_CODES.put("10", "BC07");
        BUS_CODES.put("11", "BC08");
        BUS_CODES.put("18", "BC11");
        BUS_CODES.put("19", "BC12");
        BUS_CODES.put("20", "BC13");
    }

    public static String getSendMsg(JSONObject request, EBGLogger logger, String funcode) {
        // The login name is both the UID form field and, through crypt, the basis of the
        // initialization vector.
        String uid = RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.LGNNAM);
        String alg = "";
        String data;
        // alg stays empty on this path, which later skips encryption and leaves ALG= blank in the
        // form.
        if (BankBusinessConfig.isPreCloud()) {
            data = JsonUtil.serialJsonOrdered(request);
        } else {
            alg = algorithm();
            // MsgParser verifies replies with the same getOrigStr call, so both directions must
            // build the signing source the same way.
            String source = JsonUtil.getOrigStr(request, null);
            String sigdat = sign(alg, source, GetStore.getRSA());
            if (BankBusinessConfig.isSaasCloud()) {
                // SAAS mode adds a second signature with the platform key. Passing SIGN_TYPE_AES
                // makes it SHA256withRSA with an RSA key, whichever algorithm the client signature
                // uses.
                data = JsonUtil.getPlateFromFinallyStr(request, sigdat, sign(CmbOpaMetaDataImpl.SIGN_TYPE_AES, source, GetStore.getPlateFormRSA()));
            } else {
                data = JsonUtil.getFinallyStr(request, sigdat);
            }
        }
        // Logged before encryption, so the log holds the signed plain message.
        logger.info("招行请求报文[{}]：{}", funcode, data);
        // Encryption happens only when alg was set, that is outside the front-end machine mode;
        // the Base64 ciphertext then replaces data.
        if (!alg.isEmpty()) {
            data = crypt(Cipher.ENCRYPT_MODE, alg, uid, data);
        }
        // uid, funcode and data are URL-encoded; ALG is not, and is either empty or the configured
        // algorithm constant.
        return "UID=" + encode(uid) + "&FUNCODE=" + encode(funcode) + "&ALG=" + alg + "&DATA=" + encode(data);
    }

    /**
     * 组装并签名加密一个接口的报文
     */
    public static String pack(String funcode, JSONObject body, EBGLogger logger) {
        // Each call generates a new sequence number, so repacking the same body gives a different
        // head.
        return getSendMsg(JsonUtil.getrequest(JsonUtil.getHead(funcode, Sequence.genSequence()), body), logger, funcode);
    }

    /**
     * 交易结果查询(按渠道流水号): 应付、应收各业务的同步共用
     */
    public static String trsQuery(String accNo, String bankBatchSeqId, EBGLogger logger) {
        JSONObject input = new JSONObject();
        // The batch serial goes through SaasUtil.getRnlRef, the same mapping busBody uses for
        // cnlRef, so the query names the channel reference of the earlier application.
        input.put("cnlRef", SaasUtil.getRnlRef(bankBatchSeqId));
        input.put("oprAcc", accNo);
        return pack("clttrsdetailqry", qryBody(accNo, "cltTrsDetailEdcInpDto", input), logger);
    }

    /**
     * 操作码(接入方的票据业务类型)对应的招行业务代码: 02 提示承兑, 03 提示收票, 10 背书, 11 贴现, 18 质押, 19 解除质押, 20 提示付款
     */
    public static String busCod(String operationCode) {
        // A null or unlisted code misses the map and throws below, so an unsupported business
        // fails before any message is built.
        String busCod = BUS_CODES.get(operationCode);
        if (busCod == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持的业务类型：%s。", "MsgPacker_2",
                    "ebg-note-banks-cmb-opa"), operationCode));
        }
        return busCod;
    }

    /**
     * 业务申请报文(通用撤销之外的背书、贴现、质押、提示付款、签收、撤票...): 交易头、批次经办信息、场景数据(业务代码 busCod 与票据)
     */
    public static JSONObject busBody(Object draft, String busCod, JSONObject scene) {
        // fastjson turns the bean into a JSONObject through its getters, so fields are read by
        // property name; any object with these property names works.
        JSONObject info = (JSONObject) JSON.toJSON(draft);
        String accNo = info.getString("drawerAccNo");
        JSONObject trxHdr = new JSONObject();
        String cltNbr = RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.CLTNBR);
        // Without a configured client number, the first 10 characters of the account are used; an
        // account shorter than 10 characters makes substring throw.
        trxHdr.put("cltNbr", StringUtils.isEmpty(cltNbr) ? accNo.substring(0, 10) : cltNbr);
        // The business mode is looked up per account and is mandatory; an empty value stops the
        // packing with a service exception.
        String flwCod = BankBusinessConfig.getBusMod(accNo);
        if (StringUtils.isEmpty(flwCod)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在账号配置的附加属性中维护。",
                    "RegisterNotePayableImpl_5", "ebg-note-banks-cmb-opa"));
        }
        JSONObject busOpr = new JSONObject();
        busOpr.put("cnlRef", SaasUtil.getRnlRef(info.getString("bankBatchSeqId")));
        busOpr.put("flwTyp", "ND0010");
        busOpr.put("flwCod", flwCod);
        busOpr.put("busTyp", "DB");
        busOpr.put("busSty", busCod);
        busOpr.put("busStr", info.getString("draftType"));
        // The operating date is today's date at packing time, not a date taken from the note.
        busOpr.put("oprDat", DateUtil.formatDate(new Date()));
        busOpr.put("sndEac", accNo);
        busOpr.put("trsAmt", info.getString("amount"));
        busOpr.put("ccyNbr", "10");
        busOpr.put("bchCnt", "1");
        busOpr.put("bchTyp", "OPR");
        // These keys are written after the caller's keys, so a caller value under the same key is
        // overwritten; the caller's scene object is changed in place.
        scene.put("busCod", busCod);
        scene.put("appEac", accNo);
        scene.put("appSrc", "CS02");
        scene.put("busCnl", "EDC");
        scene.put("bilNbr", info.getString("billNo"));
        // Empty or missing sub-range bounds become 0; for example, a note without startNo and
        // endNo is sent with 0 and 0.
        scene.put("bilSbs", StringUtils.isEmpty(info.getString("startNo")) ? "0" : info.getString("startNo"));
        scene.put("bilSbe", StringUtils.isEmpty(info.getString("endNo")) ? "0" : info.getString("endNo"));
        scene.put("busAmt", info.getString("amount"));
        scene.put("cltRef", info.getString("bankDetailSeqId"));
        JSONObject sceneDataMap = new JSONObject();
        // busOpr appears both in batchBusOprX1 and inside the detail as busOprIpt, as the same
        // object, and every list holds a single element.
        sceneDataMap.put("BusinessApplyX1", array(scene));
        JSONObject detail = new JSONObject();
        detail.put("busOprIpt", busOpr);
        detail.put("sceneDataMap", sceneDataMap);
        JSONObject body = new JSONObject();
        body.put("trxHdr", array(trxHdr));
        body.put("batchBusOprX1", array(busOpr));
        body.put("batchDetail", array(detail));
        return body;
    }

    /**
     * 查询报文: 查询头(流程类型、客户号、操作账号)与一条查询条件
     */
    public static JSONObject qryBody(String accNo, String key, JSONObject input) {
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        String cltNbr = RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.CLTNBR);
        // Uses the same client-number fallback as busBody: the first 10 characters of the account
        // when none is configured.
        qryHdr.put("cltNbr", StringUtils.isEmpty(cltNbr) ? accNo.substring(0, 10) : cltNbr);
        qryHdr.put("oprAcc", accNo);
        JSONObject body = new JSONObject();
        body.put("qryHdr", array(qryHdr));
        // The query condition goes under the caller-chosen key, for example busCanQryX1 or
        // comQryX1, as a one-element array.
        body.put(key, array(input));
        return body;
    }

    public static JSONArray array(JSONObject object) {
        JSONArray array = new JSONArray();
        array.add(object);
        return array;
    }

    static String algorithm() {
        String signType = RequestContextUtils.getBankParameterValue(CmbOpaMetaDataImpl.signType);
        // Only an exact match of SIGN_TYPE_AES selects RSA/AES; any other value, including a
        // missing one, selects the SM family.
        return CmbOpaMetaDataImpl.SIGN_TYPE_AES.equals(signType) ? CmbOpaMetaDataImpl.SIGN_TYPE_AES : CmbOpaMetaDataImpl.SIGN_TYPE_SM;
    }

    static String signAlgorithm(String alg) {
        // Anything other than SIGN_TYPE_SM, including an empty alg, gets SHA256withRSA.
        return CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(alg) ? "SM3withSM2" : "SHA256withRSA";
    }

    static KeyFactory keyFactory(String alg) throws GeneralSecurityException {
        // SM2 keys are loaded as EC keys from the shared provider; RSA keys use the default
        // provider.
        return CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(alg) ? KeyFactory.getInstance("EC", BC) : KeyFactory.getInstance("RSA");
    }

    /**
     * 私钥(PKCS#8, Base64)签名, 返回 Base64
     */
    static String sign(String alg, String source, String privateKey) {
        try {
            Signature signature = Signature.getInstance(signAlgorithm(alg), BC);
            // The key is trimmed and decoded with the MIME decoder, which skips line breaks inside
            // the stored Base64; a malformed string raises IllegalArgumentException, which is
            // caught below.
            signature.initSign(keyFactory(alg).generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(privateKey.trim()))));
            // Signs the UTF-8 bytes of the source; MsgParser verifies with the same encoding.
            signature.update(source.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文签名失败：%s。", "MsgPacker_0",
                    "ebg-note-banks-cmb-opa"), e.getMessage()), e);
        }
    }

    /**
     * 对称加解密(SM4 或 AES, CBC, 向量为用户名补 0 取 16 位); 加密返回 Base64, 解密输入 Base64
     */
    static String crypt(int mode, String alg, String uid, String data) {
        try {
            String name = CmbOpaMetaDataImpl.SIGN_TYPE_SM.equals(alg) ? "SM4" : "AES";
            Cipher cipher = Cipher.getInstance(name + "/CBC/PKCS5Padding", BC);
            // The vector is the login name padded with zeros and cut to 16 characters; for
            // example, AB12 gives AB12000000000000, and a longer name is truncated. A character
            // outside ASCII makes the byte array longer than 16, so init fails and is wrapped
            // below.
            byte[] iv = (uid + "0000000000000000").substring(0, 16).getBytes(StandardCharsets.UTF_8);
            // The stored key's trimmed UTF-8 bytes are used directly, so their length must be a
            // valid key size: 16 bytes for SM4, or 16, 24 or 32 for AES.
            cipher.init(mode, new SecretKeySpec(GetStore.getAES().trim().getBytes(StandardCharsets.UTF_8), name), new IvParameterSpec(iv));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
            }
            // Decryption expects Base64 text, trimmed and MIME-decoded, and returns UTF-8
            // plaintext; padding failures are GeneralSecurityExceptions and are wrapped below.
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("报文加解密失败：%s。", "MsgPacker_1",
                    "ebg-note-banks-cmb-opa"), e.getMessage()), e);
        }
    }

    private static String encode(String value) {
        try {
            // null is sent as an empty value. UTF-8 is a charset every Java runtime must support,
            // so the catch exists only for the checked exception.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
