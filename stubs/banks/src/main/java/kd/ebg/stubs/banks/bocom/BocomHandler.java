// Stand-in for BOCOM's direct-link front-end processor (交通银行银企直连前置机: ap/head/body XML over HTTP POST, GBK),
// written from the requests and parsers of 002_service; both draft generations send the same transaction codes.
// The steps live in the shared DraftBook; each step submitted is kept by its req_no for 420105, a refused one too.
// The book opens with drafts that an outside company issued and BOCOM accepted (number 5 301290000007 20260706 0000000nn):
// nn 01-32 presented for receipt to the demo account 310066726018800012345, nn 41-42 endorsed to it by their payee.
package kd.ebg.stubs.banks.bocom;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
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

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class BocomHandler implements StubServer.Protocol {

    static final String BANK_NO = "301290000007";
    static final String ACCOUNT = "310066726018800012345";
    private static final Charset GBK = Charset.forName("GBK");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** ZL421107 draws a page of this many drafts */
    private static final int PAGE = 10;
    /** ZL421107 QryOptType: the kind of step that waits for the account's signature */
    private static final Map<String, Kind> AWAITING = new HashMap<>();
    /** ZL420102 history: the bank's business type of the steps it lists (payment, receipt, endorsement, pledge) */
    private static final Map<Kind, String> HISTORY = new EnumMap<>(Kind.class);

    static {
        AWAITING.put("SR01", Kind.RECEIVE);
        AWAITING.put("SR02", Kind.ACCEPT);
        AWAITING.put("SR04", Kind.ENDORSE);
        AWAITING.put("SR05", Kind.PAYMENT);
        AWAITING.put("SR08", Kind.PLEDGE);
        AWAITING.put("SR12", Kind.RELEASE);
        HISTORY.put(Kind.PAYMENT, "BZ0101");
        HISTORY.put(Kind.RECEIVE, "BZ0301");
        HISTORY.put(Kind.ENDORSE, "BZ0401");
        HISTORY.put(Kind.PLEDGE, "BZ0501");
    }

    private interface Tx {
        Element run(String reqNo, Element body);
    }

    /** A submitted step: the draft, and the step it started or the error that refused it. */
    private static final class Req {
        String billNo;
        Op op;
        String code;
        String msg;
    }

    private final DraftBook book = new DraftBook(BANK_NO);
    private final Map<String, Tx> txs = new HashMap<>();
    private final Map<String, Req> requests = new HashMap<>();

    public BocomHandler() {
        for (int n = 1; n <= 42; n++) {
            if (n <= 32 || n > 40) {
                seed(n, n > 40);
            }
        }
        txs.put("420301", (r, b) -> submit("420301", r, b, d -> sign(d, b, r)));
        txs.put("420302", (r, b) -> submit("420302", r, b, d -> step(Kind.ENDORSE, d, b, party(b, "EeAcctId", "EeNm", "EeAcctSvcr"), r)));
        txs.put("420303", (r, b) -> submit("420303", r, b, d -> {
            String rate = req(b, "IntrstRate");
            if (!rate.matches("\\d+(\\.\\d{1,6})?") || new BigDecimal(rate).signum() <= 0) { // a decimal of 6 places at most
                throw new Fail("9151", "贴现利率[" + rate + "]非法");
            }
            return step(Kind.DISCOUNT, d, b, party(b, "DscntBkAcctId", "DscntBkNm", "DscntBkAcctSvcr"), r);
        }));
        txs.put("420304", (r, b) -> submit("420304", r, b, d -> step(Kind.PAYMENT, d, b, d.acceptor, r)));
        txs.put("420305", (r, b) -> submit("420305", r, b, d -> step(Kind.PLEDGE, d, b, text(b, "PawneeName").isEmpty()
                ? new Party(BANK_NO, "交通银行", BANK_NO) : new Party(req(b, "PawneeAcctSvcr"), text(b, "PawneeName"), text(b, "PawneeAcctSvcr")), r)));
        txs.put("420105", (r, b) -> result(b));
        txs.put("420102", (r, b) -> face(b, false));
        txs.put("ZL420102", (r, b) -> face(b, true));
        txs.put("421101", (r, b) -> holdings(b));
        txs.put("ZL421107", (r, b) -> awaiting(b));
    }

    /** A draft an outside company issued, accepted by BOCOM and presented to the demo account (or endorsed to it by its payee). */
    private void seed(int n, boolean endorsed) {
        Draft d = new Draft();
        d.no = "5" + BANK_NO + "20260706" + String.format("%09d", n);
        d.type = "AC01";
        d.amount = new BigDecimal(10000 * n).setScale(2);
        d.issue = LocalDate.of(2026, 7, 6);
        d.due = LocalDate.of(2027, 1, 6);
        d.endorseFlag = "EM00";
        d.split = "1";
        d.drawer = new Party("1001234509000012345", "北京示例贸易有限公司", "102100099996");
        d.acceptor = new Party(BANK_NO, "交通银行上海分行", BANK_NO);
        Party us = new Party(ACCOUNT, "示例科技有限公司", BANK_NO);
        d.payee = endorsed ? new Party("310066726018800067890", "上海示例物流有限公司", BANK_NO) : us;
        book.register(d, "seed", true);
        book.sign(d.pending, true, "seed", "");
        if (endorsed) {
            book.sign(d.pending, true, "seed", "");
            book.apply(Kind.ENDORSE, d, d.holder, us, "seed", "");
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String trCode = "";
        String reqNo = "";
        String code = "0000";
        String msg = "交易成功";
        Element body = new Element("body");
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setExpandEntities(false);
            String xml = new String(StubServer.readBody(ex), GBK).trim().replaceFirst("^<\\?xml[^>]*\\?>", "");
            Element root = builder.build(new StringReader(xml)).getRootElement();
            Element head = root.getChild("head");
            trCode = text(head, "tr_code");
            reqNo = text(head, "req_no");
            if (text(head, "corp_no").isEmpty() || text(head, "user_no").isEmpty()) {
                throw new Fail("E002", "企业客户号或企业用户号为空");
            }
            Tx tx = txs.get(trCode);
            if (tx == null) {
                throw new Fail("E999", "不支持的交易[" + trCode + "]");
            }
            if (root.getChild("body") == null) {
                throw new Fail("E001", "必输项[body]为空");
            }
            synchronized (book) {
                body = tx.run(reqNo, root.getChild("body"));
            }
        } catch (Fail f) {
            code = code(f, trCode);
            msg = f.getMessage();
        } catch (Exception e) {
            code = "E001";
            msg = "报文格式错误：" + e.getMessage();
        }
        LocalDateTime now = LocalDateTime.now(DraftBook.CHINA);
        Element head = new Element("head").addContent(el("tr_code", trCode)).addContent(el("req_no", reqNo))
                .addContent(el("serial_no", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"))))
                .addContent(el("tr_acdt", now.format(DAY))).addContent(el("tr_time", now.format(DateTimeFormatter.ofPattern("HHmmss"))))
                .addContent(el("ans_code", "0000".equals(code) ? "0" : "1")).addContent(el("particular_code", code))
                .addContent(el("particular_info", msg));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLOutputter(Format.getRawFormat().setEncoding("GBK")).output(new Document(new Element("ap").addContent(head).addContent(body)), out);
        StubServer.reply(ex, 200, "text/xml; charset=GBK", out.toByteArray());
    }

    /** The draft book's errors in BOCOM's codes: no such draft E014, a step the draft or account may not take E042 (9150 for discount). */
    private static String code(Fail f, String trCode) {
        if (!f.code.startsWith("2")) {
            return f.code;
        }
        return "2002".equals(f.code) ? "E014" : "420303".equals(trCode) ? "9150" : "E042";
    }

    // ---------------------------------------------------------------- steps on drafts

    /** A step on the draft IdNb, kept under its req_no (a refused one with its error) for 420105. */
    private Element submit(String trCode, String reqNo, Element b, Function<Draft, Op> step) {
        if (reqNo.isEmpty()) {
            throw new Fail("E001", "必输项[req_no]为空");
        }
        if (requests.containsKey(reqNo)) {
            throw new Fail("E043", "请求流水号[" + reqNo + "]重复");
        }
        Req r = new Req();
        r.billNo = text(b, "IdNb");
        requests.put(reqNo, r);
        try {
            r.op = step.apply(book.draft(req(b, "IdNb")));
        } catch (Fail f) {
            r.code = code(f, trCode);
            r.msg = f.getMessage();
            throw new Fail(r.code, r.msg);
        }
        return new Element("body");
    }

    /** 420301: the account signs (SU00) or refuses (SU01) the step that waits for it on the draft. */
    private Op sign(Draft d, Element b, String reqNo) {
        String acct = actor(b);
        String mark = text(b, "SignMk");
        if (!"SU00".equals(mark) && !"SU01".equals(mark)) {
            throw new Fail("E001", "签收标志[" + mark + "]非法");
        }
        if (d.pending == null || !acct.equals(d.pending.to.acct)) {
            throw new Fail("E042", "票据[" + d.no + "]没有待账号[" + acct + "]签收的业务");
        }
        return book.sign(d.pending, "SU00".equals(mark), reqNo, "");
    }

    /** 420302-420305: endorse, discount, payment, pledge by the holder QryAcct, waiting for the counterparty to sign. */
    private Op step(Kind kind, Draft d, Element b, Party to, String reqNo) {
        String acct = actor(b);
        book.check(kind, d, acct);
        if (acct.equals(to.acct)) {
            throw new Fail("E042", "交易对手不能为申请人本身");
        }
        Op op = book.apply(kind, d, d.holder, to, reqNo, "");
        if (kind == Kind.ENDORSE && !text(b, "BanEndrsmtMk").isEmpty()) {
            op.endorseFlag = text(b, "BanEndrsmtMk");
        }
        return op;
    }

    // ---------------------------------------------------------------- queries

    /**
     * 420105: the result of the step submitted under qry_no. prccd PE1I0000 once the step is at the draft exchange, with
     * prcmsg A1 waiting for the counterparty, S1 signed, R1 refused, C1 taken back; a refused request gives its error code.
     * Each look lets an outside counterparty sign in time (DraftBook.tick).
     */
    private Element result(Element b) {
        Req r = requests.get(req(b, "qry_no"));
        if (r == null) {
            throw new Fail("E014", "无此交易记录");
        }
        Element body = new Element("body");
        if (r.op == null) {
            return body.addContent(el("prccd", r.code)).addContent(el("prcmsg", r.msg)).addContent(el("IdNb", r.billNo));
        }
        Draft d = r.op.draft;
        book.tick(d);
        String prcmsg = r.op.state == 'P' ? "A1|待对方签收" : r.op.state == 'S' ? "S1|已签收" : r.op.state == 'R' ? "R1|已拒收" : "C1|已撤回";
        String[] range = d.range().split(",");
        return body.addContent(el("prccd", "PE1I0000")).addContent(el("prcmsg", prcmsg)).addContent(el("IdNb", d.no))
                .addContent(el("NoteStart", range[0])).addContent(el("NoteEnd", range[range.length - 1]));
    }

    /** 420102 the draft's face with its endorsements (list), ZL420102 with the steps of its history (tran); newest first. */
    private Element face(Element b, boolean zl) {
        actor(b);
        Draft d = book.draft(req(b, "IdNb"));
        Element body = fields(new Element("body"), d).addContent(el("DrwrNm", d.drawer.name)).addContent(el("NoteFlag", text(b, "NoteFlag")));
        Element list = new Element(zl ? "tran" : "list");
        for (Op op : book.ops()) {
            if (op.draft != d || op.state != 'S') {
                continue;
            }
            if (zl && HISTORY.containsKey(op.kind)) {
                list.addContent(0, new Element("rcd").addContent(el("bankHisBizType", HISTORY.get(op.kind)))
                        .addContent(el("reqName", op.from.name)).addContent(el("reqAcctNo", op.from.acct))
                        .addContent(el("rspName", op.to.name)).addContent(el("rspAcctNo", op.to.acct)).addContent(el("dt", op.date.format(DAY))));
            } else if (!zl && op.kind == Kind.ENDORSE) {
                list.addContent(0, new Element("rcd").addContent(el("EndrsrNm", op.from.name)).addContent(el("EndrsrAcctId", op.from.acct))
                        .addContent(el("EndrseeNm", op.to.name)).addContent(el("EndrseeAcctId", op.to.acct)).addContent(el("EndrsmtDt", op.date.format(DAY))));
            }
        }
        return body.addContent(list);
    }

    /** 421101 (Role 3): the drafts the account holds, of type Tp (0000 all). */
    private Element holdings(Element b) {
        String acct = actor(b);
        Element tran = new Element("tran");
        for (Draft d : book.drafts()) {
            if (acct.equals(d.holder.acct) && ofType(d, b)) {
                tran.addContent(fields(new Element("rcd"), d));
            }
        }
        if (tran.getChildren().isEmpty()) {
            throw new Fail("E014", "查询无记录");
        }
        return new Element("body").addContent(tran);
    }

    /** ZL421107: the drafts whose step of the kind QryOptType names waits for the account's signature, page PagIdx. */
    private Element awaiting(Element b) {
        String acct = actor(b);
        Kind kind = AWAITING.get(text(b, "QryOptType"));
        if (kind == null) {
            throw new Fail("E001", "查询类型[" + text(b, "QryOptType") + "]非法");
        }
        List<Draft> found = new ArrayList<>();
        for (Draft d : book.drafts()) {
            if (d.pending != null && d.pending.kind == kind && acct.equals(d.pending.to.acct) && ofType(d, b)) {
                found.add(d);
            }
        }
        int pages = (found.size() + PAGE - 1) / PAGE;
        int page = Integer.parseInt(req(b, "PagIdx"));
        if (page < 1 || page > pages) {
            throw new Fail("E014", "查询无记录");
        }
        Element list = new Element("list");
        for (Draft d : found.subList((page - 1) * PAGE, Math.min(page * PAGE, found.size()))) {
            list.addContent(fields(new Element("rcd"), d));
        }
        return new Element("body").addContent(el("totalPage", String.valueOf(pages))).addContent(list);
    }

    private static boolean ofType(Draft d, Element b) {
        String tp = text(b, "Tp");
        return tp.isEmpty() || "0000".equals(tp) || tp.equals(d.type);
    }

    /** The draft's face as the bank's lists give it. */
    private static Element fields(Element e, Draft d) {
        String[] range = d.range().split(",");
        String[][] f = {{"IdNb", d.no}, {"Tp", d.type}, {"IsseAmt", d.amount.toPlainString()}, {"Ccy", "CNY"},
                {"IsseDt", d.issue.format(DAY)}, {"DueDt", d.due.format(DAY)}, {"BanEndrsmtMk", d.endorseFlag},
                {"Sts", DraftBook.draftStatus(d.status)}, {"FlowFlag", DraftBook.transFlag(d.status)}, {"IfRoam", d.split},
                {"NoteStart", range[0]}, {"NoteEnd", range[range.length - 1]},
                {"DrwrAcctId", d.drawer.acct}, {"DrwrAcctNm", d.drawer.name}, {"DrwrAcctSvcr", d.drawer.bank},
                {"PyeeAcctId", d.payee.acct}, {"PyeeAcctNm", d.payee.name}, {"PyeeAcctSvcr", d.payee.bank},
                {"AccptrAcctId", d.acceptor.acct}, {"AccptrNm", d.acceptor.name}, {"AccptrAcctSvcr", d.acceptor.bank},
                {"HldrAcctId", d.holder.acct}, {"HldrNm", d.holder.name}, {"HldrAcctSvcr", d.holder.bank}};
        for (String[] kv : f) {
            e.addContent(el(kv[0], kv[1]));
        }
        return e;
    }

    // ---------------------------------------------------------------- helpers

    /** QryAcct, the account that asks: it signs its steps itself. */
    private String actor(Element b) {
        String acct = req(b, "QryAcct");
        book.requester(acct);
        return acct;
    }

    private static Party party(Element b, String acct, String name, String bank) {
        return new Party(req(b, acct), text(b, name), text(b, bank));
    }

    private static String text(Element e, String name) {
        String t = e == null ? null : e.getChildTextTrim(name);
        return t == null ? "" : t;
    }

    private static String req(Element e, String name) {
        String t = text(e, name);
        if (t.isEmpty()) {
            throw new Fail("E001", "必输项[" + name + "]为空");
        }
        return t;
    }

    private static Element el(String name, String value) {
        return new Element(name).setText(value == null ? "" : value);
    }
}
