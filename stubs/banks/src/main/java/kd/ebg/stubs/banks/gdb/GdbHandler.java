// Stand-in for GDB's (广发银行) direct-link front-end processor for drafts: POST /CGBClient/BankAction, JSON in the charset
// of the request's Content-Type, written from the messages of 009_dc. The gateway's codeless engine packs each of them as
// {"Head":{structId, bizName, pageTag, cst_no, OPERATOR, PASSWORD, APP_ID, MAC_ADD}, "Body":{"Record":[draft fields]}}.
// The operator's password comes SM2-encrypted (C1C3C2, hex) with the bank's public key: this stand-in holds the private key
// of the key pair made for the example's input and the operator's password. Every answer is computed from the draft book.
//   B060_<business>  a step on each Record's draft (Register, Accept, Receive, Revoke, Signin, Endorse, Discount, Pledge,
//                    Payment, Cancel); the Record's bankDetailSeqId is the client serial of the step
//   B070_<business>  the result of the step sent under each Record's bankDetailSeqId
//   A069_D, A092, A092_I, A070  drafts awaiting the account's signature, drafts it holds, a draft's face, its endorsements
// Answer: Head code/msg for the exchange (0000 passed); per Record (mirrored in Body when one) code 0000 done, 0001 waiting
// for the counterparty, 0002 not known, 0003 refused by the counterparty, else the bank's error; query rows paged by
// Head pageTag (0 or 1 the first page) with Body lastPageFlag Y on the last page.
package kd.ebg.stubs.banks.gdb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.ebg.stubs.banks.DraftBook;
import kd.ebg.stubs.banks.DraftBook.Draft;
import kd.ebg.stubs.banks.DraftBook.Fail;
import kd.ebg.stubs.banks.DraftBook.Kind;
import kd.ebg.stubs.banks.DraftBook.Op;
import kd.ebg.stubs.banks.DraftBook.Party;
import kd.ebg.stubs.banks.StubServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;

public class GdbHandler implements StubServer.Protocol {

    static final String GDB_BANK_NO = "306581000003";
    /** the bank's SM2 private key, of the key pair made for the example's input (whose public_key holds the public key) */
    private static final String PRIVATE_KEY = "FFC5EA84CDF9B30AF8F15356C6475579FE1B48CAD7931603366D1C2F850819DA";
    /** operators of the bank's enterprise customers: cst_no/OPERATOR -> password */
    private static final Map<String, String> OPERATORS = new HashMap<>();
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
    /** the gateway's operation codes of the steps that wait for a signature */
    private static final Map<String, Kind> OPERATIONS = new HashMap<>();
    /** draft fields an answer to a step gives back */
    private static final String[] ECHO = {"bankRefKey", "bankRefDate", "billNo", "startNo", "endNo", "subRange", "noteStatus",
            "cirStatus", "rspserialno"};

    static {
        OPERATORS.put("1001286537/gdb01", "Gdb2026pwd");
        OPERATIONS.put("02", Kind.ACCEPT);
        OPERATIONS.put("03", Kind.RECEIVE);
        OPERATIONS.put("10", Kind.ENDORSE);
        OPERATIONS.put("11", Kind.DISCOUNT);
        OPERATIONS.put("18", Kind.PLEDGE);
        OPERATIONS.put("20", Kind.PAYMENT);
    }

    private final DraftBook book = new DraftBook(GDB_BANK_NO);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String charset = "UTF-8";
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("charset=")) {
            charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split("[;\\s]")[0];
        }
        JSONObject answer;
        try {
            answer = answer(JSON.parseObject(new String(StubServer.readBody(ex), charset), Feature.OrderedField));
        } catch (RuntimeException e) {
            answer = message("", "E0001", "报文格式错误：" + e.getMessage());
        }
        StubServer.reply(ex, 200, "application/json;charset=" + charset, answer.toJSONString().getBytes(charset));
    }

    private JSONObject answer(JSONObject rq) {
        JSONObject head = rq.getJSONObject("Head");
        JSONArray records = rq.getJSONObject("Body").getJSONArray("Record");
        String structId = head.getString("structId");
        String refused = signOn(head);
        if (refused != null) {
            return message(structId, "E1001", refused);
        }
        if (records == null || records.isEmpty()) {
            return message(structId, "E0001", "必输项[Body/Record]为空");
        }
        List<JSONObject> rows = new ArrayList<>();
        synchronized (book) {
            if (structId.startsWith("B060_") || structId.startsWith("B070_")) {
                for (Object r : records) {
                    rows.add(result(structId, (JSONObject) r));
                }
                return rows(structId, rows, null);
            }
            JSONObject r = records.getJSONObject(0);
            try {
                String acct = need(r, "accno");
                if ("A069_D".equals(structId)) {
                    awaiting(acct, r, rows);
                } else if ("A092".equals(structId)) {
                    for (Draft d : book.drafts()) {
                        if (acct.equals(d.holder.acct) && generation(r, d)) {
                            rows.add(row(d));
                        }
                    }
                } else if ("A092_I".equals(structId)) {
                    rows.add(row(book.draft(need(r, "noteNo"))));
                } else if ("A070".equals(structId)) {
                    endorsements(book.draft(need(r, "noteNo")), rows);
                } else {
                    return message(structId, "E0002", "不支持的交易[" + structId + "]");
                }
            } catch (Fail f) {
                return message(structId, f.code, f.getMessage());
            }
        }
        return rows(structId, rows, head.getString("pageTag"));
    }

    /** null when the customer's operator and the password (decrypted with the bank's private key) are right */
    private static String signOn(JSONObject head) {
        String password = OPERATORS.get(head.getString("cst_no") + "/" + head.getString("OPERATOR"));
        if (password == null) {
            return "客户号[" + head.getString("cst_no") + "]下无操作员[" + head.getString("OPERATOR") + "]";
        }
        try {
            byte[] cipher = Hex.decode(head.getString("PASSWORD"));
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(PRIVATE_KEY, 16), new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"))));
            if (password.equals(new String(engine.processBlock(cipher, 0, cipher.length), StandardCharsets.UTF_8))) {
                return null;
            }
        } catch (Exception e) {
            return "操作员密码解密失败：" + e.getMessage();
        }
        return "操作员密码错误";
    }

    // ---------------------------------------------------------------- steps and their results

    /** One Record of a step (B060_) or of a result query (B070_): the step's code and message, the draft's fields. */
    private JSONObject result(String structId, JSONObject r) {
        JSONObject out = new JSONObject(true);
        out.put("bankDetailSeqId", r.getString("bankDetailSeqId"));
        for (String f : ECHO) {
            out.put(f, r.getString(f));
        }
        try {
            String ref = need(r, "bankDetailSeqId");
            Op op;
            if (structId.startsWith("B060_")) {
                String acct = need(r, "drawerAccNo");
                book.requester(acct);
                op = step(structId.substring(5), r, acct, ref);
            } else {
                op = null;
                for (Op o : book.ops()) {
                    op = op == null && ref.equals(o.trnuid) ? o : op;
                }
                if (op == null) {
                    out.put("code", "0002");
                    out.put("msg", "未查到流水[" + ref + "]的交易");
                    return out;
                }
                book.tick(op.draft);
            }
            Draft d = op.draft;
            out.put("billNo", d.no);
            state(out, d);
            out.put("rspserialno", op.bizNo);
            boolean signOrTakeBack = op.kind == Kind.SIGN || op.kind == Kind.CANCEL;
            String[] codeMsg = op.state == 'P' ? new String[]{"0001", "已提交，待对方签收"}
                    : op.state == 'C' ? new String[]{"2007", "申请人已撤回"}
                    : op.state == 'R' && !signOrTakeBack ? new String[]{"0003", "对方已拒绝签收"}
                    : new String[]{"0000", op.kind.awaitsSign() ? "对方已签收" : op.state == 'R' ? "已拒绝签收" : "交易成功"};
            out.put("code", codeMsg[0]);
            out.put("msg", codeMsg[1] + "，票据状态：" + DraftBook.statusName(d.status));
        } catch (Fail f) {
            out.put("code", f.code);
            out.put("msg", f.getMessage());
        }
        return out;
    }

    private Op step(String business, JSONObject r, String acct, String ref) {
        switch (business) {
            case "Register":
                return register(r, acct, ref);
            case "Accept":
                return apply(Kind.ACCEPT, r, acct, ref, d -> d.acceptor);
            case "Receive":
                return apply(Kind.RECEIVE, r, acct, ref, d -> d.payee);
            case "Revoke":
                return apply(Kind.REVOKE, r, acct, ref, d -> d.drawer);
            case "Endorse":
                Op op = apply(Kind.ENDORSE, r, acct, ref, d -> counterparty(r, acct));
                op.endorseFlag = r.getString("transferFlag");
                return op;
            case "Discount":
                return apply(Kind.DISCOUNT, r, acct, ref, d -> counterparty(r, acct));
            case "Pledge":
                return apply(Kind.PLEDGE, r, acct, ref, d -> counterparty(r, acct));
            case "Payment":
                return apply(Kind.PAYMENT, r, acct, ref, d -> d.acceptor);
            case "Signin":
            case "Cancel":
                Draft d = book.draft(need(r, "billNo"));
                Kind kind = OPERATIONS.get(need(r, "operationCode"));
                Op target = d.pending;
                if (kind == null || target == null || target.kind != kind) {
                    throw new Fail("2003", "票据[" + d.no + "]没有操作码[" + r.getString("operationCode") + "]的待签收业务");
                }
                if ("Cancel".equals(business)) {
                    if (!acct.equals(target.from.acct)) {
                        throw new Fail("2004", "账号不是业务[" + target.bizNo + "]的申请人");
                    }
                    return book.cancel(target, ref, ref);
                }
                String flag = r.getString("otherInfo");
                if (!acct.equals(target.to.acct) || !("SU00".equals(flag) || "SU01".equals(flag))) {
                    throw new Fail("2004", "账号不是业务[" + target.bizNo + "]的签收人，或签收标志[" + flag + "]不是SU00/SU01");
                }
                return book.sign(target, "SU00".equals(flag), ref, ref);
            default:
                throw new Fail("2005", "不支持的业务[" + business + "]");
        }
    }

    private Op register(JSONObject r, String acct, String ref) {
        Draft d = new Draft();
        d.type = need(r, "draftType");
        if (!"AC01".equals(d.type) && !"AC02".equals(d.type)) {
            throw new Fail("2005", "票据类型[" + d.type + "]错误");
        }
        d.amount = new BigDecimal(need(r, "amount"));
        d.issue = LocalDate.now(DraftBook.CHINA);
        d.due = LocalDate.parse(need(r, "dueDate"), DATE);
        if (d.amount.signum() <= 0 || !d.due.isAfter(d.issue)) {
            throw new Fail("2005", "票据金额须大于零，到期日须晚于出票日");
        }
        d.endorseFlag = r.getString("transferFlag");
        d.split = "0".equals(r.getString("isNewECDS")) ? "1" : "0";
        d.drawer = new Party(acct, r.getString("drawerAccName"), r.getString("drawerBankCnaps"));
        d.payee = new Party(need(r, "payeeAccNo"), r.getString("payeeAccName"), r.getString("payeeBankCnaps"));
        d.acceptor = new Party(need(r, "acceptorAccNo"), r.getString("acceptorAccName"), r.getString("acceptorBankCnaps"));
        d.index = ref;
        book.register(d, ref, false);
        return book.ops().get(book.ops().size() - 1);
    }

    private Op apply(Kind kind, JSONObject r, String acct, String ref, Function<Draft, Party> to) {
        Draft d = book.draft(need(r, "billNo"));
        book.check(kind, d, acct);
        Party from = acct.equals(d.holder.acct) ? d.holder : new Party(acct, "", "");
        return book.apply(kind, d, from, to.apply(d), ref, ref);
    }

    private static Party counterparty(JSONObject r, String acct) {
        Party p = new Party(need(r, "payeeAccNo"), r.getString("payeeAccName"), r.getString("payeeBankCnaps"));
        if (acct.equals(p.acct)) {
            throw new Fail("2005", "交易对手不能为申请人本身");
        }
        return p;
    }

    // ---------------------------------------------------------------- queries

    /** Steps of the kind named by tranType that wait for this account's signature (可经办). */
    private void awaiting(String acct, JSONObject r, List<JSONObject> rows) {
        Kind kind = OPERATIONS.get(need(r, "tranType"));
        if (kind == null) {
            throw new Fail("2005", "业务类型[" + r.getString("tranType") + "]错误");
        }
        for (Op op : book.ops()) {
            if (op.kind == kind && op.state == 'P' && acct.equals(op.to.acct) && generation(r, op.draft)) {
                JSONObject row = row(op.draft);
                party(row, op.from, "applicantAcNo", "applicantAcName", "applicantBankCnaps");
                row.put("applicationDate", op.date.format(DATE));
                row.put("bankRefKey", op.bizNo);
                rows.add(row);
            }
        }
    }

    /** The draft's signed steps that carry an ECDS behaviour type (背书、贴现、质押...), newest first. */
    private void endorsements(Draft d, List<JSONObject> rows) {
        for (Op op : book.ops()) {
            if (op.draft == d && op.state == 'S' && op.kind.behave != null) {
                JSONObject row = new JSONObject(true);
                row.put("resv2", op.kind.behave);
                party(row, op.from, "initiatorAcNo", "initiatorName", "initiatorBankCnaps");
                party(row, op.to, "opponentAcNo", "opponentName", "opponentBankCnaps");
                row.put("signDate", op.date.format(DATE));
                row.put("transferFlag", op.endorseFlag != null && !op.endorseFlag.isEmpty() ? op.endorseFlag : d.endorseFlag);
                row.put("amount", op.amount.toPlainString());
                rows.add(0, row);
            }
        }
    }

    /** whether the draft is of the generation the query asks for (isNewECDS 0: the new one, with sub-ranges) */
    private static boolean generation(JSONObject r, Draft d) {
        return "1".equals(d.split) == "0".equals(r.getString("isNewECDS"));
    }

    private static JSONObject row(Draft d) {
        JSONObject row = new JSONObject(true);
        row.put("noteNo", d.no);
        row.put("isNewECDS", "1".equals(d.split) ? "0" : "1");
        row.put("draftType", d.type);
        row.put("amount", d.amount.toPlainString());
        row.put("issueDate", d.issue.format(DATE));
        row.put("dueDate", d.due.format(DATE));
        party(row, d.drawer, "drawerAccNo", "drawerAccName", "drawerCnapsCode");
        party(row, d.payee, "payeeAccNo", "payeeAccName", "payeeCnapsCode");
        party(row, d.acceptor, "acceptorAccNo", "acceptorAccName", "acceptorCnapsCode");
        row.put("holderAccNo", d.holder.acct);
        row.put("transferFlag", d.endorseFlag);
        row.put("grdBag", "1".equals(d.split) ? "1" : "0");
        state(row, d);
        return row;
    }

    /** the draft's ECDS status, circulation flag and sub-range (startNo, endNo) */
    private static void state(JSONObject row, Draft d) {
        String range = d.range();
        row.put("noteStatus", DraftBook.draftStatus(d.status));
        row.put("cirStatus", DraftBook.transFlag(d.status));
        row.put("subRange", range);
        row.put("startNo", range.split(",")[0]);
        row.put("endNo", range.contains(",") ? range.split(",")[1] : "0");
    }

    private static void party(JSONObject row, Party p, String acct, String name, String bank) {
        row.put(acct, p.acct);
        row.put(name, p.name);
        row.put(bank, p.bank);
    }

    // ---------------------------------------------------------------- message

    /** The rows of one page (pageTag null: all), a single row mirrored into Body. */
    private static JSONObject rows(String structId, List<JSONObject> rows, String pageTag) {
        int from = 0;
        int to = rows.size();
        if (pageTag != null) {
            int page = pageTag.trim().matches("\\d+") ? Math.max(1, Integer.parseInt(pageTag.trim())) : 1;
            from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
            to = Math.min(rows.size(), from + PAGE_SIZE);
        }
        JSONObject answer = message(structId, "0000", "交易成功");
        JSONObject body = answer.getJSONObject("Body");
        List<JSONObject> page = rows.subList(from, to);
        if (pageTag == null && page.size() == 1) {
            body.putAll(page.get(0));
        }
        body.put("Record", page);
        body.put("totalCount", String.valueOf(rows.size()));
        body.put("lastPageFlag", to >= rows.size() ? "Y" : "N");
        return answer;
    }

    private static JSONObject message(String structId, String code, String msg) {
        JSONObject head = new JSONObject(true);
        head.put("structId", structId);
        head.put("code", code);
        head.put("msg", msg);
        JSONObject answer = new JSONObject(true);
        answer.put("Head", head);
        answer.put("Body", new JSONObject(true));
        return answer;
    }

    private static String need(JSONObject r, String field) {
        String value = r.getString(field);
        if (value == null || value.trim().isEmpty()) {
            throw new Fail("2001", "必输项[" + field + "]为空");
        }
        return value.trim();
    }
}
