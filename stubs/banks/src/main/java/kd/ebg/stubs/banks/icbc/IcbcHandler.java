// Stand-in for ICBC's open platform (工商银行开放平台, its API gateway and the mybank.enterprise.bill.* draft interfaces),
// written from the requests and parsers of 010_service: the biz content as JSON (UTF-8) POSTed to
// .../mybank/enterprise/bill/<name>/V1, answered with JSON: returnCode (0 = success) and returnMsg, then the interface's fields.
// Every interface the ICBC_OPA classes call is answered from the draft book (DraftBook); a request the bank refuses
// (an unknown draft, a state or an account that does not allow the step, a missing field) gets a positive returnCode.
// Instruction results (instrResult) that QBILLINS gives: 7 submitted / awaiting the counterparty, 15 done, 16 taken back,
// 17 refusal signed, 22 refused by the counterparty.
package kd.ebg.stubs.banks.icbc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import kd.ebg.stubs.banks.DraftBook;
import kd.ebg.stubs.banks.DraftBook.Draft;
import kd.ebg.stubs.banks.DraftBook.Fail;
import kd.ebg.stubs.banks.DraftBook.Kind;
import kd.ebg.stubs.banks.DraftBook.Op;
import kd.ebg.stubs.banks.DraftBook.Party;
import kd.ebg.stubs.banks.StubServer;

public class IcbcHandler implements StubServer.Protocol {

    static final String ICBC_BANK_NO = "102100099996";
    static final String ICBC_NAME = "中国工商银行";
    /** drafts a page of QSTOCKBILL / QSIGNBILL */
    static final int PAGE = 10;
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;

    /** one rd of a submit: checks it and returns the step that applies it once every rd passed */
    private interface Step {
        Supplier<Op> plan(JSONObject biz, JSONObject rd, String seq);
    }

    private final DraftBook book = new DraftBook(ICBC_BANK_NO);
    private final Map<String, Function<JSONObject, JSONObject>> apis = new HashMap<>();
    /** instructions by their fSeqNo: trans code and the step of each rd */
    private final Map<String, String> instrCodes = new HashMap<>();
    private final Map<String, List<Op>> instrOps = new HashMap<>();

    public IcbcHandler() {
        apis.put("BIAPPLY", b -> submit(b, (biz, rd, seq) -> register(biz, rd, seq, false)));
        apis.put("BSDRAWBILL", b -> submit(b, (biz, rd, seq) -> register(biz, rd, seq, true)));
        apis.put("ACEPTBILL", b -> submit(b, (biz, rd, seq) -> step(Kind.ACCEPT, rd, req(rd, "drwrAcctNo"), seq, d -> d.acceptor)));
        apis.put("COLBIAPPLY", b -> submit(b, (biz, rd, seq) -> step(Kind.RECEIVE, rd, req(rd, "drawerAcctNo"), seq, d -> d.payee)));
        apis.put("ADSTBILL", b -> submit(b, (biz, rd, seq) -> step(Kind.REVOKE, rd, req(rd, "drwrAcctId"), seq, d -> null)));
        apis.put("PSAPPLY", b -> submit(b, (biz, rd, seq) -> step(Kind.PAYMENT, rd, req(rd, "holderAcctNo"), seq, d -> d.acceptor)));
        apis.put("ENDTBILAPP", b -> submit(b, (biz, rd, seq) -> step(Kind.ENDORSE, rd, req(rd, "endrsrAcctId"), seq,
                d -> party(rd, "endrseeAcctId", "endrseeName", "endrseeIsIcbc", "endrseeAcctSvcr"))));
        apis.put("DSCTBILAPP", b -> submit(b, (biz, rd, seq) -> {
            positive(rd, "tradeRate");
            return step(Kind.DISCOUNT, rd, req(biz, "holderAcctId"), seq, d -> party(biz, "dscntBkAcc", null, "ifDscntIcbc", "dscntBkBakno"));
        }));
        apis.put("PLDEAPPLY", b -> submit(b, (biz, rd, seq) -> step(Kind.PLEDGE, rd, req(rd, "pledgorAcctId"), seq,
                d -> party(rd, "pledgeeAcctId", "pledgeeAcctName", "pledgeeIsIcbc", "pledgeeAcctsvcr"))));
        apis.put("REVOBILL", b -> submit(b, (biz, rd, seq) -> answer(rd, "holderAcctId", "businessType", seq, true)));
        apis.put("SIGCMTBILL", b -> submit(b, (biz, rd, seq) -> answer(rd, "signAcctNo", "busiType", seq, false)));
        apis.put("QBILLINS", this::instruction);
        apis.put("QBASICBILL", this::basic);
        apis.put("QSTOCKBILL", b -> page(b, d -> req(b, "holderAcctId").equals(d.holder.acct)));
        apis.put("QSIGNBILL", b -> {
            Kind kind = kind(req(b, "busiType"));
            return page(b, d -> d.pending != null && d.pending.kind == kind && req(b, "holderAcctId").equals(d.pending.to.acct));
        });
        apis.put("INTCLAPPLY", this::interest);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String name = path.length < 2 ? "" : path[path.length - 2].toUpperCase();
        JSONObject answer;
        try {
            JSONObject biz = JSON.parseObject(new String(StubServer.readBody(ex), StandardCharsets.UTF_8));
            if (!apis.containsKey(name) || biz == null) {
                throw new Fail("1001", "接口[" + ex.getRequestURI().getPath() + "]不存在");
            }
            if (!name.equals(biz.getString("transCode"))) {
                throw new Fail("1002", "交易代码[" + biz.getString("transCode") + "]与接口[" + name + "]不符");
            }
            synchronized (book) {
                answer = apis.get(name).apply(biz);
            }
            answer.put("returnCode", 0);
            answer.put("returnMsg", "交易成功");
        } catch (Fail f) {
            answer = new JSONObject();
            answer.put("returnCode", Integer.parseInt(f.code));
            answer.put("returnMsg", f.getMessage());
        } catch (com.alibaba.fastjson.JSONException | NumberFormatException e) {
            answer = new JSONObject();
            answer.put("returnCode", 1001);
            answer.put("returnMsg", "报文格式错误：" + e.getMessage());
        }
        StubServer.reply(ex, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- submits

    /** Checks every rd, then applies them all and keeps the instruction under its fSeqNo. */
    private JSONObject submit(JSONObject biz, Step step) {
        String seq = req(biz, "fSeqNo");
        JSONArray rds = biz.getJSONArray("rd");
        if (rds == null || rds.isEmpty()) {
            throw new Fail("2001", "必输项[rd]为空");
        }
        List<Supplier<Op>> plan = new ArrayList<>();
        for (int i = 0; i < rds.size(); i++) {
            plan.add(step.plan(biz, rds.getJSONObject(i), seq));
        }
        List<Op> ops = new ArrayList<>();
        for (Supplier<Op> p : plan) {
            ops.add(p.get());
        }
        instrCodes.put(seq, biz.getString("transCode"));
        instrOps.put(seq, ops);
        JSONObject a = new JSONObject();
        a.put("result", "7");
        a.put("batSerialNo", ops.get(0).bizNo);
        a.put("batSerialNoOut", ops.get(0).bizNo);
        return a;
    }

    /** 出票: BIAPPLY (bank acceptance, AC01) or BSDRAWBILL (commercial acceptance, AC02); each rd a new draft. */
    private Supplier<Op> register(JSONObject biz, JSONObject rd, String seq, boolean commercial) {
        String acct = req(biz, "drawerAcctNo");
        book.requester(acct);
        Draft d = new Draft();
        d.type = commercial ? "AC02" : "AC01";
        d.amount = new BigDecimal(req(rd, "billAmount")).movePointLeft(2);
        d.issue = date(biz, "drawDate");
        d.due = date(rd, commercial ? "billDueDate" : "dueDate");
        if (d.amount.signum() <= 0 || !d.due.isAfter(d.issue)) {
            throw new Fail("2001", "票据金额须大于0，到期日须晚于出票日");
        }
        d.endorseFlag = "1".equals(rd.getString("notNegotiableFlag")) ? "EM01" : "EM00";
        d.split = "1".equals(rd.getString("billSplitFlag")) ? "1" : "0";
        d.drawer = new Party(acct, "", ICBC_BANK_NO);
        boolean selfAccept = "1".equals(biz.getString("acceptType"));
        boolean chain;
        if (commercial) {
            d.payee = party(rd, "payeeAcctNo", "payeeName", "payeeIsIcbc", "payeeSvcr");
            d.acceptor = selfAccept ? d.drawer : party(biz, "acceptAcctNo", "acceptName", "acceptIsIcbc", "acceptSvcr");
            chain = "1".equals(biz.getString("applyAcceptFlag"));
        } else {
            d.payee = party(rd, "payeeAcctNo", "payeeAcctName", "payeeIcbcFlag", "payeeBankCode");
            String bank = selfAccept ? ICBC_BANK_NO : req(biz, "acceptBankNo");
            d.acceptor = new Party(bank, selfAccept ? ICBC_NAME : biz.getString("acceptName"), bank);
            chain = "1".equals(biz.getString("autoAcceptFlag")) && "1".equals(biz.getString("autoFlag"));
        }
        boolean autoAccept = commercial && selfAccept && "1".equals(biz.getString("autoAcceptFlag"));
        return () -> {
            book.register(d, seq, chain);
            if (chain && autoAccept) {
                book.sign(d.pending, true, seq, "");
            }
            for (Op op : book.ops()) {
                if (op.draft == d && op.kind == Kind.REGISTER) {
                    return op;
                }
            }
            throw new IllegalStateException("no register step of " + d.no);
        };
    }

    /** A step the account starts on a draft, to the counterparty that `to` names (null: none). */
    private Supplier<Op> step(Kind kind, JSONObject rd, String acct, String seq, Function<Draft, Party> to) {
        book.requester(acct);
        Draft d = book.draft(req(rd, "packNo"));
        book.check(kind, d, acct);
        Party other = to.apply(d);
        if (other != null && acct.equals(other.acct)) {
            throw new Fail("2005", "交易对手不能为申请人本身");
        }
        String flag = rd.getString("notNegotiableFlag");
        return () -> {
            Op op = book.apply(kind, d, d.holder, other, seq, "");
            if (kind == Kind.ENDORSE && flag != null) {
                op.endorseFlag = flag;
            }
            return op;
        };
    }

    /** REVOBILL (the applicant takes its pending step back) or SIGCMTBILL (the counterparty signs or refuses it, CP06). */
    private Supplier<Op> answer(JSONObject rd, String acctKey, String typeKey, String seq, boolean takeBack) {
        String acct = req(rd, acctKey);
        book.requester(acct);
        Draft d = book.draft(req(rd, "packNo"));
        Kind kind = kind(req(rd, typeKey));
        Op p = d.pending;
        if (p == null || p.kind != kind) {
            throw new Fail("2003", "票据[" + d.no + "]没有待签收的[" + rd.getString(typeKey) + "]业务");
        }
        if (!acct.equals(takeBack ? p.from.acct : p.to.acct)) {
            throw new Fail("2004", "账号不是业务[" + p.bizNo + "]的" + (takeBack ? "申请人" : "签收人"));
        }
        boolean agree = !"CP06".equals(rd.getString("signResult"));
        return () -> takeBack ? book.cancel(p, seq, "") : book.sign(p, agree, seq, "");
    }

    // ---------------------------------------------------------------- queries

    /** QBILLINS: the result of each step of an earlier instruction (a look lets outside counterparties sign). */
    private JSONObject instruction(JSONObject biz) {
        String seq = req(biz, "qryfSeqno");
        if (!req(biz, "qryTransCode").equals(instrCodes.get(seq))) {
            throw new Fail("3001", "查询无此指令：流水号[" + seq + "]交易代码[" + biz.getString("qryTransCode") + "]");
        }
        JSONArray rd = new JSONArray();
        for (Op op : instrOps.get(seq)) {
            book.tick(op.draft);
            String result = op.kind == Kind.REGISTER || op.state == 'P' ? "7"
                    : op.state == 'R' ? (op.kind == Kind.SIGN ? "17" : "22") : op.state == 'C' ? "16" : "15";
            JSONObject r = range(op.draft);
            r.put("instrResult", result);
            r.put("rangeAmt", cents(op.draft.amount));
            r.put("bankRem", ("7".equals(result) ? "指令已提交" : "15".equals(result) ? "交易成功" : "16".equals(result) ? "已撤回"
                    : "17".equals(result) ? "已拒绝签收" : "对方已拒绝") + "：" + DraftBook.statusName(op.draft.status));
            rd.add(r);
        }
        JSONObject a = new JSONObject();
        a.put("rd", rd);
        return a;
    }

    /** QBASICBILL: a draft's face and its history (endorse, discount, pledge, release). */
    private JSONObject basic(JSONObject biz) {
        JSONArray rds = biz.getJSONArray("rd");
        Draft d = book.draft(req(rds == null || rds.isEmpty() ? new JSONObject() : rds.getJSONObject(0), "packNo"));
        JSONObject r = range(d);
        r.put("rangeAmt", String.valueOf(cents(d.amount)));
        r.put("cdTp", d.type);
        r.put("issueDate", d.issue.format(DATE));
        r.put("dueDate", d.due.format(DATE));
        put(r, "drawer", d.drawer, "AcctNo", "AcctName", "Svcr");
        put(r, "accept", d.acceptor, "AccNo", "CustomerName", "Svcr");
        put(r, "payee", d.payee, "AcctNo", "AcctName", "Svcr");
        put(r, "holder", d.holder, "AcctNo", "AcctName", "Svcr");
        r.put("billStatus", DraftBook.draftStatus(d.status));
        r.put("rangeStage", DraftBook.transFlag(d.status));
        r.put("notNegotiableFlag", d.endorseFlag);
        r.put("billTypeFlag", "1".equals(d.split) ? "BF01" : "BF02");
        JSONArray rs = new JSONArray();
        for (Op op : book.ops()) {
            if (op.draft == d && op.kind.behave != null && op.state == 'S') {
                JSONObject e = new JSONObject();
                e.put("endorType", op.kind.behave);
                put(e, "apply", op.from, "AcctNo", "Name", "Svcr");
                put(e, "reply", op.to, "AcctNo", "AcctName", null);
                e.put("actDate", op.date.format(DATE));
                e.put("notNegotiablendor", op.endorseFlag == null ? d.endorseFlag : op.endorseFlag);
                rs.add(e);
            }
        }
        r.put("rs", rs);
        JSONArray rd = new JSONArray();
        rd.add(r);
        JSONObject a = new JSONObject();
        a.put("rd", rd);
        return a;
    }

    /** QSTOCKBILL / QSIGNBILL: a page of the drafts that pass, of type cdTp (if given); nextTag "" is the first page. */
    private JSONObject page(JSONObject biz, Predicate<Draft> which) {
        String cdTp = biz.getString("cdTp");
        List<Draft> all = new ArrayList<>();
        for (Draft d : book.drafts()) {
            if (which.test(d) && (cdTp == null || cdTp.isEmpty() || cdTp.equals(d.type))) {
                all.add(d);
            }
        }
        String tag = biz.getString("nextTag");
        int page = tag == null || tag.isEmpty() ? 0 : Integer.parseInt(tag);
        JSONArray rd = new JSONArray();
        for (Draft d : all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), (page + 1) * PAGE))) {
            rd.add(range(d));
        }
        JSONObject a = new JSONObject();
        a.put("rd", rd);
        a.put("nextTag", all.size() > (page + 1) * PAGE ? String.valueOf(page + 1) : "");
        return a;
    }

    /** INTCLAPPLY: discount interest of each draft at the given annual rate (%) to its due date, days / 360, in cents. */
    private JSONObject interest(JSONObject biz) {
        JSONArray rd = new JSONArray();
        JSONArray rds = biz.getJSONArray("rd");
        for (int i = 0; rds != null && i < rds.size(); i++) {
            JSONObject q = rds.getJSONObject(i);
            JSONObject r = new JSONObject();
            r.put("packNo", q.getString("packNo"));
            r.put("rangeBgn", q.getString("rangeBgn"));
            r.put("rangeEnd", q.getString("rangeEnd"));
            try {
                book.draft(req(q, "packNo"));
                positive(q, "dscntRate");
                long days = ChronoUnit.DAYS.between(LocalDate.now(DraftBook.CHINA), date(q, "dueDate"));
                if (days <= 0) {
                    throw new Fail("2003", "票据已到期，不能贴现");
                }
                r.put("dscntInterest", new BigDecimal(req(q, "cdAmt")).multiply(new BigDecimal(q.getString("dscntRate")))
                        .multiply(BigDecimal.valueOf(days)).divide(BigDecimal.valueOf(36000), 0, RoundingMode.HALF_UP).toPlainString());
            } catch (Fail | NumberFormatException e) {
                r.put("failMsg", e.getMessage());
            }
            rd.add(r);
        }
        JSONObject a = new JSONObject();
        a.put("rd", rd);
        return a;
    }

    // ---------------------------------------------------------------- helpers

    private static String req(JSONObject o, String key) {
        String v = o.getString(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail("2001", "必输项[" + key + "]为空");
        }
        return v.trim();
    }

    private static void positive(JSONObject o, String key) {
        if (new BigDecimal(req(o, key)).signum() <= 0) {
            throw new Fail("2001", "[" + key + "]须大于0");
        }
    }

    private static LocalDate date(JSONObject o, String key) {
        try {
            return LocalDate.parse(req(o, key).replaceAll("[^0-9]", ""), DATE);
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail("2001", "日期[" + key + "]格式错误");
        }
    }

    /** ICBC's business type (NES_AC_01, NES_RB_02, CPR_PS_02, ...) -> the kind of step */
    private static Kind kind(String type) {
        String k = type.length() >= 6 ? type.substring(4, 6) : "";
        switch (k) {
            case "AC": return Kind.ACCEPT;
            case "RB": return Kind.RECEIVE;
            case "ED": return Kind.ENDORSE;
            case "DI": return Kind.DISCOUNT;
            case "PD": return Kind.PLEDGE;
            case "PS": return Kind.PAYMENT;
            default: throw new Fail("2005", "业务类型[" + type + "]错误");
        }
    }

    /** a counterparty: its account, name and bank number (ICBC's when the is-ICBC flag is 1) */
    private static Party party(JSONObject o, String acct, String name, String isIcbc, String bank) {
        return new Party(req(o, acct), name == null ? "" : o.getString(name), "1".equals(o.getString(isIcbc)) ? ICBC_BANK_NO : o.getString(bank));
    }

    private static void put(JSONObject o, String prefix, Party p, String acct, String name, String bank) {
        o.put(prefix + acct, p == null ? "" : p.acct);
        o.put(prefix + name, p == null ? "" : p.name);
        if (bank != null) {
            o.put(prefix + bank, p == null ? "" : p.bank);
        }
    }

    private static JSONObject range(Draft d) {
        String[] range = "1".equals(d.split) ? d.range().split(",") : new String[]{"0", "0"};
        JSONObject r = new JSONObject();
        r.put("packNo", d.no);
        r.put("rangeBgn", range[0]);
        r.put("rangeEnd", range[1]);
        return r;
    }

    private static long cents(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
    }
}
