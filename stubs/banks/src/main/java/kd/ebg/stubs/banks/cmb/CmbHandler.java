// Stand-in for CMB's open API (招商银行云直连 cdcserver/api/v2, and its front-end processor in 有前置机 mode), written from the
// requests and parsers of 008_service: form posts UID / FUNCODE / ALG / DATA (multipart with the file for FILUPLOD), DATA is
// the JSON {request:{head,body},signature}; with ALG (SM or AES) it is encrypted with the user's symmetric key and signed, and
// the answer is signed with the bank's key and encrypted (keys: -Dbank.cmb.symKey, -Dbank.cmb.userPublicKey,
// -Dbank.cmb.bankPrivateKey); without ALG (the front-end processor's side) both are plain. Every funcode the CMB_OPA classes
// send is answered from the draft book (DraftBook); a refused request comes back as {ErrCode, ErrMsg}.
package kd.ebg.stubs.banks.cmb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.ebg.stubs.banks.DraftBook;
import kd.ebg.stubs.banks.DraftBook.Draft;
import kd.ebg.stubs.banks.DraftBook.Fail;
import kd.ebg.stubs.banks.DraftBook.Kind;
import kd.ebg.stubs.banks.DraftBook.Op;
import kd.ebg.stubs.banks.DraftBook.Party;
import kd.ebg.stubs.banks.StubServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CmbHandler implements StubServer.Protocol {

    static final String CMB_BANK_NO = "308584000013";
    static final String CMB_NAME = "招商银行股份有限公司";
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
    private static final String PLACEHOLDER = "__signature_sigdat__";
    private static final Provider BC = new BouncyCastleProvider();
    /** a refusal the bank makes before it takes the batch (the parsers fail the draft at once on it) */
    private static final String REFUSED = "ET3SD49";
    /** a batch whose channel reference the bank already holds */
    private static final String DUPLICATE = "WAE0009";

    /** One business the bank took under a channel reference: its step, or the reason the bank rejected it. */
    private static final class Txn {
        Draft draft;
        Op op;
        boolean chain;
        String rjcCod;
        String rjcRsn;
    }

    private final DraftBook book = new DraftBook(CMB_BANK_NO);
    private final Map<String, BiFunction<JSONObject, String, JSONObject>> funcodes = new HashMap<>();
    private final Map<String, Txn> txns = new ConcurrentHashMap<>();
    private final Map<String, String> files = new ConcurrentHashMap<>();

    public CmbHandler() {
        funcodes.put("bnkbilnegqry", (b, file) -> agreement(b));
        funcodes.put("billregister", (b, file) -> register(b));
        funcodes.put("combusapply", (b, file) -> apply(b));
        funcodes.put("combuscancel", (b, file) -> cancel(b));
        funcodes.put("combuscanqry", (b, file) -> cancellable(b));
        funcodes.put("clttrsdetailqry", (b, file) -> trsDetail(b));
        funcodes.put("cltbilinfoqry", (b, file) -> bills(b));
        funcodes.put("bilinfqry", (b, file) -> history(b));
        funcodes.put("FILUPLOD", (b, file) -> upload(file));
    }

    // ---------------------------------------------------------------- HTTP, keys

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] raw = StubServer.readBody(ex);
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> form = contentType.startsWith("multipart/") ? multipart(raw, contentType) : form(new String(raw, StandardCharsets.UTF_8));
        String alg = form.getOrDefault("ALG", "");
        String uid = form.getOrDefault("UID", "");
        String answer;
        try {
            String data = form.get("DATA");
            if (data == null || !funcodes.containsKey(form.get("FUNCODE"))) {
                throw new Fail("CDCPRM01", "请求参数错误或接口[" + form.get("FUNCODE") + "]不存在");
            }
            if (!alg.isEmpty()) {
                data = crypt(Cipher.DECRYPT_MODE, alg, uid, data);
                verify(alg, data);
            }
            JSONObject request = JSON.parseObject(data).getJSONObject("request");
            JSONObject head = request.getJSONObject("head");
            if (!form.get("FUNCODE").equals(head.getString("funcode")) || !uid.equals(head.getString("userid"))) {
                throw new Fail("CDCPRM02", "报文头的接口或用户与请求参数不符");
            }
            answer = answer(head, request.getJSONObject("body"), form.get("file"), alg, uid);
        } catch (Fail f) {
            JSONObject err = new JSONObject();
            err.put("ErrCode", f.code);
            err.put("ErrMsg", f.getMessage());
            answer = err.toJSONString();
        } catch (RuntimeException e) {
            answer = "{\"ErrCode\":\"CDCSYS01\",\"ErrMsg\":\"" + String.valueOf(e).replace('"', '\'') + "\"}";
        }
        StubServer.reply(ex, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(JSONObject head, JSONObject body, String file, String alg, String uid) {
        JSONObject rspHead = new JSONObject();
        rspHead.put("funcode", head.getString("funcode"));
        rspHead.put("reqid", head.getString("reqid"));
        rspHead.put("rspid", "R" + head.getString("reqid"));
        JSONObject rspBody;
        try {
            rspBody = funcodes.get(head.getString("funcode")).apply(body, file);
            rspHead.put("resultcode", "SUC0000");
            rspHead.put("resultmsg", "");
        } catch (Fail f) {
            rspBody = new JSONObject();
            rspHead.put("resultcode", f.code);
            rspHead.put("resultmsg", f.getMessage());
        }
        JSONObject response = new JSONObject();
        response.put("head", rspHead);
        response.put("body", rspBody);
        JSONObject signature = new JSONObject();
        signature.put("sigdat", PLACEHOLDER);
        signature.put("sigtim", LocalDate.now(DraftBook.CHINA).format(DATE));
        JSONObject root = new JSONObject();
        root.put("response", response);
        root.put("signature", signature);
        String text = JSON.toJSONString(root, SerializerFeature.MapSortField);
        if (alg.isEmpty()) {
            return text;
        }
        try {
            Signature signer = Signature.getInstance(signAlgorithm(alg), BC);
            signer.initSign(keyFactory(alg).generatePrivate(new PKCS8EncodedKeySpec(key("bank.cmb.bankPrivateKey"))));
            signer.update(text.getBytes(StandardCharsets.UTF_8));
            text = text.replace(PLACEHOLDER, Base64.getEncoder().encodeToString(signer.sign()));
        } catch (GeneralSecurityException e) {
            throw new Fail("CDCSGN02", "银行签名失败：" + e.getMessage());
        }
        return crypt(Cipher.ENCRYPT_MODE, alg, uid, text);
    }

    /** the user's signature covers the request with sigdat set to the placeholder and without the platform's paltsigdat */
    private static void verify(String alg, String data) {
        JSONObject signature = JSON.parseObject(data).getJSONObject("signature");
        String source = data.replace("\"sigdat\":\"" + signature.getString("sigdat") + "\"", "\"sigdat\":\"" + PLACEHOLDER + "\"");
        if (signature.containsKey("paltsigdat")) {
            source = source.replace(",\"paltsigdat\":\"" + signature.getString("paltsigdat") + "\"", "");
        }
        try {
            Signature verifier = Signature.getInstance(signAlgorithm(alg), BC);
            verifier.initVerify(keyFactory(alg).generatePublic(new X509EncodedKeySpec(key("bank.cmb.userPublicKey"))));
            verifier.update(source.getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.getDecoder().decode(signature.getString("sigdat")))) {
                return;
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fail("CDCSGN01", "验签失败：" + e.getMessage());
        }
        throw new Fail("CDCSGN01", "验签失败");
    }

    private static String signAlgorithm(String alg) {
        return "SM".equals(alg) ? "SM3withSM2" : "SHA256withRSA";
    }

    private static KeyFactory keyFactory(String alg) throws GeneralSecurityException {
        return "SM".equals(alg) ? KeyFactory.getInstance("EC", BC) : KeyFactory.getInstance("RSA");
    }

    private static byte[] key(String property) {
        String key = System.getProperty(property);
        if (key == null) {
            throw new Fail("CDCKEY01", "银行未登记该用户的密钥(" + property + ")");
        }
        return Base64.getMimeDecoder().decode(key);
    }

    /** SM4 or AES, CBC, the IV is the UID padded with 0 to 16 characters */
    private static String crypt(int mode, String alg, String uid, String data) {
        String symKey = System.getProperty("bank.cmb.symKey");
        if (symKey == null) {
            throw new Fail("CDCKEY01", "银行未登记该用户的密钥(bank.cmb.symKey)");
        }
        try {
            String name = "SM".equals(alg) ? "SM4" : "AES";
            Cipher cipher = Cipher.getInstance(name + "/CBC/PKCS5Padding", BC);
            cipher.init(mode, new SecretKeySpec(symKey.getBytes(StandardCharsets.UTF_8), name),
                    new IvParameterSpec((uid + "0000000000000000").substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fail("CDCDEC01", "报文解密失败：" + e.getMessage());
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** the text parts by name; the file part's bytes as ISO-8859-1 text under "file" */
    private static Map<String, String> multipart(byte[] raw, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4, part.length() - 2);
            form.put(name, "file".equals(name) ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---------------------------------------------------------------- requests

    private static JSONObject first(JSONObject body, String key) {
        JSONArray array = body.getJSONArray(key);
        if (array == null || array.isEmpty()) {
            throw new Fail(REFUSED, "缺少" + key);
        }
        return array.getJSONObject(0);
    }

    private static String req(JSONObject o, String key) {
        String v = o.getString(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail(REFUSED, "必输字段" + key + "为空");
        }
        return v.trim();
    }

    private static JSONObject list(String key, List<JSONObject> rows) {
        JSONObject body = new JSONObject();
        body.put(key, new JSONArray(new ArrayList<>(rows)));
        return body;
    }

    /** the agreement for bank acceptances (银承合作协议) that the bank holds for the account */
    private JSONObject agreement(JSONObject body) {
        String acct = req(first(body, "comQryX1"), "eacNbr");
        JSONObject row = new JSONObject();
        row.put("brnNbr", "755");
        row.put("textNo", agreementNo(acct));
        JSONObject rtnDta = new JSONObject();
        rtnDta.put("data", new JSONArray(new ArrayList<>(Collections.singletonList(row))));
        JSONObject comQryZ1 = new JSONObject();
        comQryZ1.put("rtnDta", rtnDta);
        return list("comQryZ1", Collections.singletonList(comQryZ1));
    }

    private static String agreementNo(String acct) {
        return "YC755" + acct.substring(Math.max(0, acct.length() - 8));
    }

    /** an unknown draft or business number is refused before the bank takes the batch */
    private static <T> T known(Supplier<T> lookup) {
        try {
            return lookup.get();
        } catch (Fail f) {
            throw new Fail(REFUSED, f.getMessage());
        }
    }

    private String newTxn(String cnlRef, Txn txn) {
        if (txns.putIfAbsent(cnlRef, txn) != null) {
            throw new Fail(DUPLICATE, "渠道流水号[" + cnlRef + "]重复");
        }
        return cnlRef;
    }

    /** 三联动出票: registers the draft; the bank accepts its own acceptances (AC01) at once, then asks the payee to sign */
    private JSONObject register(JSONObject body) {
        JSONObject opr = first(body, "batchBusOprX1");
        JSONObject x2 = first(body, "BillRegisterApplyX2");
        JSONObject bill = first(first(body, "batchDetail").getJSONObject("sceneDataMap"), "BillRegisterApplyBillX1");
        String cnlRef = req(opr, "cnlRef");
        Draft d = new Draft();
        d.type = req(bill, "bilTyp");
        d.amount = new BigDecimal(req(bill, "bilAmt"));
        d.issue = LocalDate.parse(req(bill, "issDat"), DATE);
        d.due = LocalDate.parse(req(bill, "dueDat"), DATE);
        d.endorseFlag = req(bill, "bilTrf");
        d.split = "Y".equals(bill.getString("divFlg")) ? "1" : "0";
        d.index = req(bill, "cltRef");
        d.drawer = new Party(req(bill, "drwEac"), req(bill, "drwNam"), bill.getString("drwBrd"));
        d.payee = new Party(req(bill, "pyeEac"), req(bill, "pyeNam"), req(bill, "pyeBrd"));
        boolean bankAcceptance = "AC01".equals(d.type);
        d.acceptor = bankAcceptance ? new Party("", CMB_NAME, CMB_BANK_NO) : new Party(req(bill, "acpEac"), bill.getString("acpNam"), bill.getString("acpBrd"));
        if (!d.drawer.acct.equals(req(opr, "sndEac"))) {
            throw new Fail(REFUSED, "经办账号与出票人账号不符");
        }
        if (d.amount.signum() <= 0 || !d.due.isAfter(d.issue)) {
            throw new Fail(REFUSED, "票据金额须大于零且到期日须晚于出票日");
        }
        if (bankAcceptance && !agreementNo(d.drawer.acct).equals(x2.getString("lmtBnr"))) {
            throw new Fail(REFUSED, "银承合作协议[" + x2.getString("lmtBnr") + "]不存在");
        }
        JSONArray attachments = body.getJSONArray("batchObjStoFilX1");
        for (int i = 0; attachments != null && i < attachments.size(); i++) {
            if (!files.containsKey(String.valueOf(attachments.getJSONObject(i).getString("xFilNbr")))) {
                throw new Fail(REFUSED, "附件[" + attachments.getJSONObject(i).getString("xFilNbr") + "]不存在");
            }
        }
        Txn txn = new Txn();
        txn.draft = d;
        txn.chain = true;
        newTxn(cnlRef, txn);
        book.requester(d.drawer.acct);
        book.register(d, cnlRef, true);
        if (bankAcceptance) {
            book.sign(d.pending, true, cnlRef, d.index);
        }
        return submitted(cnlRef, txn);
    }

    /** a business applied on a held draft (BusinessApplyX1.busCod): revoke, endorse, discount, pledge, payment or a sign */
    private JSONObject apply(JSONObject body) {
        String cnlRef = req(first(body, "batchBusOprX1"), "cnlRef");
        JSONObject x1 = first(first(body, "batchDetail").getJSONObject("sceneDataMap"), "BusinessApplyX1");
        String acct = req(x1, "appEac");
        Draft d = known(() -> book.draft(req(x1, "bilNbr")));
        book.requester(acct);
        Txn txn = new Txn();
        txn.draft = d;
        newTxn(cnlRef, txn);
        try {
            String busCod = req(x1, "busCod");
            if ("SD92".equals(busCod)) {
                Op pending = d.pending;
                if (pending == null || !pending.kind.newType.equals(x1.getString("orgCod")) || !acct.equals(pending.to.acct)) {
                    throw new Fail("ET3SG01", "票据[" + d.no + "]没有发给账号[" + acct + "]的待签收业务[" + x1.getString("orgCod") + "]");
                }
                txn.op = book.sign(pending, !"SU01".equals(x1.getString("sgnFlg")), cnlRef, x1.getString("cltRef"));
                txn.op.state = 'S';
                return submitted(cnlRef, txn);
            }
            Kind kind = Kind.byNew(busCod);
            if (kind == null) {
                throw new Fail("ET3BC01", "不支持的业务代码[" + busCod + "]");
            }
            book.check(kind, d, acct);
            Party to = kind == Kind.PAYMENT ? d.acceptor : kind == Kind.REVOKE ? d.drawer : new Party(req(x1, "rcvEac"), x1.getString("rcvNam"), x1.getString("rcvBrd"));
            if (kind == Kind.DISCOUNT && new BigDecimal(req(x1, "dscRat")).signum() <= 0) {
                throw new Fail("ET3DS01", "贴现利率须大于零");
            }
            Op op = book.apply(kind, d, d.holder, to, cnlRef, x1.getString("cltRef"));
            op.endorseFlag = x1.getString("bilTrf");
            txn.op = op;
        } catch (Fail f) {
            txn.rjcCod = f.code;
            txn.rjcRsn = f.getMessage();
        }
        return submitted(cnlRef, txn);
    }

    /** 通用撤销: the applicant takes back its business (BusinessCancelApplyX2.orgBus) that the other side has not signed */
    private JSONObject cancel(JSONObject body) {
        String cnlRef = req(first(body, "batchBusOprX1"), "cnlRef");
        JSONObject sceneDataMap = first(body, "batchDetail").getJSONObject("sceneDataMap");
        String acct = req(first(sceneDataMap, "BusinessCancelApplyX1"), "appEac");
        Op target = known(() -> book.op(req(first(sceneDataMap, "BusinessCancelApplyX2"), "orgBus")));
        Txn txn = new Txn();
        txn.draft = target.draft;
        newTxn(cnlRef, txn);
        if (target.state != 'P' || !acct.equals(target.from.acct)) {
            txn.rjcCod = "ET3CN01";
            txn.rjcRsn = "业务[" + target.bizNo + "]不是账号[" + acct + "]待对方签收的业务，不能撤销";
        } else {
            txn.op = book.cancel(target, cnlRef, null);
        }
        return submitted(cnlRef, txn);
    }

    private static JSONObject submitted(String cnlRef, Txn txn) {
        JSONObject z1 = new JSONObject();
        z1.put("bchKey", cnlRef);
        z1.put("bchSts", txn.rjcCod == null ? "OPR" : "FIN");
        z1.put("rjcCod", txn.rjcCod == null ? "SUC0000" : txn.rjcCod);
        z1.put("rjcRsn", txn.rjcRsn == null ? "" : txn.rjcRsn);
        return list("batchBusOprZ1", Collections.singletonList(z1));
    }

    /** the business of the account on the draft that it may still take back */
    private JSONObject cancellable(JSONObject body) {
        JSONObject in = first(body, "busCanQryX1");
        Draft d = book.draft(req(in, "bilNbr"));
        List<JSONObject> rows = new ArrayList<>();
        Op p = d.pending;
        if (p != null && p.from.acct.equals(req(in, "cltEac")) && p.kind.newType.equals(in.getString("busCod"))) {
            JSONObject row = new JSONObject();
            row.put("busSeq", p.bizNo);
            row.put("innNbr", p.trnuid);
            row.put("busCod", p.kind.newType);
            rows.add(row);
        }
        return list("busCanQryZ1", rows);
    }

    /** 交易详情: the business under the channel reference; a look lets outside counterparties sign (DraftBook.tick) */
    private JSONObject trsDetail(JSONObject body) {
        Txn txn = txns.get(req(first(body, "cltTrsDetailEdcInpDto"), "cnlRef"));
        List<JSONObject> rows = new ArrayList<>();
        if (txn != null) {
            char state = 'F';
            if (txn.rjcCod == null) {
                book.tick(txn.draft);
                state = txn.chain ? chainState(txn.draft) : txn.op.state;
            }
            JSONObject search = new JSONObject();
            search.put("finFlg", "Y");
            search.put("prcSts", state == 'P' ? "NTE" : "FIN");
            search.put("oprStp", state == 'P' ? "NTE" : "FIN");
            // a finished 撤销 has no result flag: its business status SY tells
            search.put("rstFlg", state == 'P' || state == 'S' && txn.op != null && txn.op.kind == Kind.CANCEL ? "" : String.valueOf(state));
            search.put("rjcCod", state == 'R' ? "SU01" : txn.rjcCod == null ? "" : txn.rjcCod);
            search.put("rjcRsn", state == 'R' ? "对方拒绝签收" : state == 'C' ? "申请人已撤销" : txn.rjcRsn == null ? "" : txn.rjcRsn);
            JSONObject info = new JSONObject();
            info.put("busSts", state == 'P' ? "SA" : "SY");
            info.put("ansCod", state == 'R' ? "SU01" : "SU00");
            info.put("hasDiv", "1".equals(txn.draft.split) ? "Y" : "N");
            JSONObject row = new JSONObject();
            row.put("intSrchZ1", search);
            row.put("cltTrsDetailInfoDto", info);
            row.put("billFrontInfoEdcDto", front(txn.draft));
            rows.add(row);
        }
        return list("cltTrsDetailEdcOutDto", rows);
    }

    /** 三联动出票 is done once the payee holds the draft; pending while a step of its chain waits; else its last step's end */
    private char chainState(Draft d) {
        if (d.pending != null) {
            return 'P';
        }
        if (!d.holder.acct.equals(d.drawer.acct) || "030006".equals(d.status)) {
            return 'S';
        }
        Op last = null;
        for (Op op : book.ops()) {
            if (op.draft == d && (op.kind == Kind.ACCEPT || op.kind == Kind.RECEIVE)) {
                last = op;
            }
        }
        return last == null || last.state == 'S' ? 'S' : last.state;
    }

    /** 客户票据信息: OWN the drafts the account holds (or the one draft asked for, of which it is a party), SGN the drafts waiting for its signature; pages of pageSize */
    private JSONObject bills(JSONObject body) {
        JSONObject in = first(body, "cltBillInfoQueryInpDto");
        String acct = req(in, "cltEac");
        boolean awaiting = "SGN".equals(in.getString("qryTyp"));
        List<JSONObject> all = new ArrayList<>();
        for (Draft d : book.drafts()) {
            Op p = d.pending;
            boolean listed = awaiting ? p != null && p.to.acct.equals(acct) && (in.getString("busCod") == null || p.kind.newType.equals(in.getString("busCod")))
                    : in.getString("bilNbr") == null ? d.holder.acct.equals(acct) : d.no.equals(in.getString("bilNbr")) && party(d, acct);
            if (listed && (in.getString("bilTyp") == null || d.type.equals(in.getString("bilTyp")))) {
                JSONObject info = new JSONObject();
                info.put("innNbr", p != null ? p.bizNo : d.no);
                info.put("busCod", p != null ? p.kind.newType : "");
                JSONObject row = new JSONObject();
                row.put("billFrontInfoEdcDto", front(d));
                row.put("cltBilInfoDto", info);
                all.add(row);
            }
        }
        int size = Integer.parseInt(req(in, "pageSize"));
        int page = Integer.parseInt(req(in, "pageNum"));
        JSONObject body2 = list("cltBillInfoQueryOutDto", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        JSONObject pages = new JSONObject();
        pages.put("pages", String.valueOf((all.size() + size - 1) / size));
        pages.put("total", String.valueOf(all.size()));
        body2.put("srchPageZ1", new JSONArray(new ArrayList<>(Collections.singletonList(pages))));
        return body2;
    }

    /** the account drew, was named payee of, or holds the draft */
    private static boolean party(Draft d, String acct) {
        return d.drawer.acct.equals(acct) || d.payee.acct.equals(acct) || d.holder.acct.equals(acct);
    }

    /** 票据背面: the transfers by endorsement (ET01) signed on the draft, the latest first */
    private JSONObject history(JSONObject body) {
        Draft d = book.draft(req(first(body, "BillQueryEdcInpDto"), "bilNbr"));
        JSONArray behind = new JSONArray();
        for (Op op : book.ops()) {
            if (op.draft == d && op.state == 'S' && (op.kind == Kind.ENDORSE || op.kind == Kind.DISCOUNT)) {
                JSONObject row = new JSONObject();
                row.put("sndAcc", op.from.acct);
                row.put("sndAcn", op.from.name);
                row.put("rcvAcc", op.to.acct);
                row.put("rcvAcn", op.to.name);
                row.put("edrDat", op.date.format(DATE));
                row.put("edrTyp", "ET01");
                behind.add(0, row);
            }
        }
        JSONObject row = new JSONObject();
        row.put("billFrontInfoEdcDto", front(d));
        row.put("billBehindInfoEdcDto", behind);
        return list("billQueryEdcOutDto", Collections.singletonList(row));
    }

    private JSONObject upload(String file) {
        if (file == null || file.isEmpty()) {
            throw new Fail(REFUSED, "上传的文件为空");
        }
        String key = "F" + LocalDate.now(DraftBook.CHINA).format(DATE) + String.format("%08d", files.size() + 1);
        files.put(key, file);
        JSONObject body = new JSONObject();
        body.put("filkey", key);
        return body;
    }

    /** 票据正面 */
    private static JSONObject front(Draft d) {
        JSONObject f = new JSONObject();
        String[] range = "1".equals(d.split) ? d.range().split(",") : new String[]{"000000000000", "000000000000"};
        f.put("bilNbr", d.no);
        f.put("bilSbs", range[0]);
        f.put("bilSbe", range[1]);
        f.put("bilSts", DraftBook.draftStatus(d.status));
        f.put("trdSts", d.pending != null ? "TF0302" : DraftBook.transFlag(d.status));
        f.put("divFlg", "1".equals(d.split) ? "Y" : "N");
        f.put("bilTyp", d.type);
        f.put("isuDat", d.issue.format(DATE));
        f.put("dueDat", d.due.format(DATE));
        f.put("bilAmt", d.amount.toPlainString());
        f.put("bilTrf", d.endorseFlag);
        f.put("bilRmk", "");
        f.put("drwAcc", d.drawer.acct);
        f.put("drwAcn", d.drawer.name);
        f.put("drwBdn", d.drawer.bank);
        f.put("acpAcc", d.acceptor.acct);
        f.put("acpAcn", d.acceptor.name);
        f.put("acpBrd", d.acceptor.bank);
        f.put("acpBdn", d.acceptor.bank);
        f.put("pyeAcc", d.payee.acct);
        f.put("pyeAcn", d.payee.name);
        f.put("pyeBrd", d.payee.bank);
        f.put("pyeBdn", d.payee.bank);
        return f;
    }
}
