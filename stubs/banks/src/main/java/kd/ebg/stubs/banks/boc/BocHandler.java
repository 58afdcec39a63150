// Stand-in for BOC's net-bank front-end (中国银行网银银企对接 B2E: bocb2e XML over HTTP POST, GBK), written from the
// requests and parsers of 001_net. Sign-on b2e0001 issues the token that later messages carry; a token older than
// -Dbank.tokenSeconds (default 1800) or never issued is refused with B011. Every other transaction code the BOC_NET
// classes send is answered from the draft book (DraftBook); errors come back as B + the book's code in the status.
package kd.ebg.stubs.banks.boc;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * Decodes each POSTed bocb2e request in the charset named by its XML declaration, else by the
 * Content-Type header, else GBK, and answers in that same charset. It then routes the request by
 * head/trncod to an instruction handler in records or a query builder in queries. Token lookup and
 * all work on the draft book run while holding the book's monitor, which also guards the token
 * map. Instruction handlers validate a record, apply the step through DraftBook and return a fresh
 * obssid serial. Query builders find steps by obssid or msgseq and return answer rows, paged by
 * begnum and recnum. A Fail thrown anywhere becomes a status whose rspcod is B followed by the
 * Fail's code.
 */
public class BocHandler implements StubServer.Protocol {

    static final String BOC_BANK_NO = "104100000004";
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([A-Za-z0-9_\\-]+)[\"']");

    /** transtypes of sign (b2e0700) and of the pending-step lists (b2e0686, b2e0102): the kind of step signed */
    private static final Map<String, Kind> SIGN_TYPES = kinds("A4 ACCEPT A8 RECEIVE C3 ENDORSE G1 PAYMENT");
    /** transtypes of cancel (b2e0690): the kind of step taken back */
    private static final Map<String, Kind> CANCEL_TYPES = kinds("A3 ACCEPT A7 RECEIVE C2 ENDORSE D2 DISCOUNT F2 PAYMENT");
    /** transtypes of the status queries (b2e0697, b2e0699) */
    private static final Map<String, Kind> QUERY_TYPES = kinds("001 REGISTER 002 ACCEPT 003 RECEIVE 004 REVOKE 010 ENDORSE "
            + "011 DISCOUNT 020 PAYMENT 032 CANCEL");

    private static Map<String, Kind> kinds(String spec) {
        Map<String, Kind> map = new HashMap<>();
        String[] parts = spec.split(" ");
        for (int i = 0; i < parts.length; i += 2) {
            map.put(parts[i], Kind.valueOf(parts[i + 1]));
        }
        return map;
    }

    private interface Tx {
        void run(Element rq, Element rs, String acct);
    }

    private final DraftBook book = new DraftBook(BOC_BANK_NO);
    private final Map<String, Tx> records = new HashMap<>();
    private final Map<String, Function<Element, List<Element>>> queries = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** discount interest and amount paid, by the discount's net-bank serial */
    private final Map<String, String[]> discounts = new HashMap<>();
    private final AtomicLong serial = new AtomicLong();
    private final long tokenMillis = Long.getLong("bank.tokenSeconds", 1800L) * 1000L;

    public BocHandler() {
        // instructions: one answer record per request record, each with the net-bank serial (obssid) of its step
        records.put("b2e0704", (rq, rs, acct) -> register(rq, rs, acct, "AC01"));
        records.put("b2e0685", (rq, rs, acct) -> register(rq, rs, text(rq, "drawee/actacn"), "AC02"));
        records.put("b2e0689", (rq, rs, acct) -> step(rq, rs, Kind.ACCEPT, text(rq, "actacn"), d -> d.acceptor));
        records.put("b2e0692", (rq, rs, acct) -> step(rq, rs, Kind.RECEIVE, text(rq, "actacn"), d -> d.payee));
        records.put("b2e0688", (rq, rs, acct) -> step(rq, rs, Kind.REVOKE, text(rq, "actacn"), d -> null));
        records.put("b2e0701", (rq, rs, acct) -> {
            Op op = step(rq, rs, Kind.ENDORSE, text(rq, "account/actacn"), d -> party(rq.getChild("endorseinfo"), "actacn", "actnam", "cnaps"));
            op.endorseFlag = text(rq, "transferflg").isEmpty() ? null : text(rq, "transferflg");
        });
        records.put("b2e0694", this::discount);
        records.put("b2e0695", (rq, rs, acct) -> step(rq, rs, Kind.PAYMENT, text(rq, "actacn"), d -> d.acceptor));
        records.put("b2e0690", this::cancel);
        records.put("b2e0700", this::sign);
        // queries
        queries.put("b2e0529", this::msgseq);
        queries.put("b2e0703", this::result);
        queries.put("b2e0697", rq -> status(rq, false));
        queries.put("b2e0699", rq -> status(rq, true));
        queries.put("b2e0686", rq -> list(rq, true));
        queries.put("b2e0102", rq -> list(rq, false));
        queries.put("b2e0687", rq -> detail(rq, true));
        queries.put("b2e0103", rq -> detail(rq, false));
        queries.put("b2e0702", rq -> history(rq, true));
        queries.put("b2e0104", rq -> history(rq, false));
    }

    // ---------------------------------------------------------------- HTTP and envelope

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String charset = "GBK";
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split("[;\\s]")[0];
        }
        byte[] raw = StubServer.readBody(ex);
        Matcher m = XML_ENCODING.matcher(new String(raw, 0, Math.min(raw.length, 200), StandardCharsets.ISO_8859_1).trim());
        if (m.find()) {
            charset = m.group(1);
        }
        Element answer;
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setExpandEntities(false);
            String xml = new String(raw, Charset.forName(charset)).trim().replaceFirst("^<\\?xml[^>]*\\?>", "");
            answer = answer(builder.build(new StringReader(xml)).getRootElement());
        } catch (Exception e) {
            answer = envelope(new Element("head"), "b2eerror", status("B100", "报文无法受理：" + e.getMessage()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLOutputter(Format.getRawFormat().setEncoding(charset)).output(new Document(answer), out);
        StubServer.reply(ex, 200, "text/xml; charset=" + charset, out.toByteArray());
    }

    private Element answer(Element root) {
        Element head = root.getChild("head");
        String code = text(root, "head/trncod");
        Element rqs = root.getChild("trans") == null ? null : root.getChild("trans").getChild("trn-" + code + "-rq");
        Element rsHead = new Element("head");
        for (String f : new String[]{"termid", "trnid", "custid", "cusopr", "trncod", "token"}) {
            rsHead.addContent(el(f, text(root, "head/" + f)));
        }
        if (head == null || rqs == null || !(records.containsKey(code) || queries.containsKey(code) || "b2e0001".equals(code))) {
            return envelope(rsHead, "b2eerror", status("B100", "报文无法受理：交易[" + code + "]不支持或缺少trn-" + code + "-rq"));
        }
        if ("b2e0001".equals(code)) {
            return envelope(rsHead, code, signOn(rsHead, rqs));
        }
        Element trn = new Element("trn-" + code + "-rs");
        synchronized (book) {
            Long issued = tokens.get(text(root, "head/token"));
            if (issued == null || System.currentTimeMillis() - issued > tokenMillis) {
                trn.addContent(status("B011", "令牌已失效，请重新签到"));
            } else if (records.containsKey(code)) {
                instructions(code, rqs, trn);
            } else {
                try {
                    List<Element> content = queries.get(code).apply(rqs.getChild(code + "-rq"));
                    if (!"status".equals(content.get(0).getName())) {
                        trn.addContent(status("B001", "OK"));
                    }
                    trn.addContent(content);
                } catch (Fail f) {
                    trn.removeContent();
                    trn.addContent(status("B" + f.code, f.getMessage()));
                }
            }
        }
        return envelope(rsHead, code, trn);
    }

    private static Element envelope(Element head, String code, Element trnOrStatus) {
        Element trn = trnOrStatus.getName().startsWith("trn-") ? trnOrStatus : new Element("trn-" + code + "-rs").addContent(trnOrStatus);
        Element root = new Element("bocb2e").setAttribute("version", "100").setAttribute("security", "true").setAttribute("lang", "chs");
        return root.addContent(head).addContent(new Element("trans").addContent(trn));
    }

    /** b2e0001: the operator signs on and gets a new token in the head. */
    private Element signOn(Element rsHead, Element rqs) {
        Element rq = rqs.getChild("b2e0001-rq");
        for (String f : new String[]{"custid", "cusopr"}) {
            if (text(rsHead, f).isEmpty()) {
                return status("B012", "签到失败：" + f + "为空");
            }
        }
        if (rq == null || text(rq, "oprpwd").isEmpty()) {
            return status("B012", "签到失败：操作员密码为空");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (book) {
            tokens.put(token, System.currentTimeMillis());
        }
        rsHead.getChild("token").setText(token);
        return status("B001", "签到成功");
    }

    /** Each request record is one instruction: its answer record carries its own status (B001 or the error). */
    private void instructions(String code, Element rqs, Element trn) {
        List<Element> list = rqs.getChildren(code + "-rq");
        if (list.isEmpty()) {
            trn.addContent(status("B2001", "必输项为空：" + code + "-rq"));
            return;
        }
        Element total = status("B001", "共" + list.size() + "笔，已受理");
        trn.addContent(total);
        for (Element rq : list) {
            Element rs = new Element(code + "-rs");
            trn.addContent(rs);
            try {
                rs.addContent(status("B001", "交易已提交"));
                records.get(code).run(rq, rs, text(rqs, "drawee/actacn"));
            } catch (Fail f) {
                rs.getChild("status").getChild("rspcod").setText("B" + f.code);
                rs.getChild("status").getChild("rspmsg").setText(f.getMessage());
                total.getChild("rspmsg").setText("共" + list.size() + "笔，有失败：" + f.getMessage());
                rs.removeChild("obssid");
            }
            for (String echo : new String[]{"insid", "draftno"}) {
                if (rq.getChild(echo) != null && rs.getChild(echo) == null) {
                    rs.addContent(el(echo, text(rq, echo)));
                }
            }
        }
    }

    // ---------------------------------------------------------------- instructions

    private String obssid() {
        return "OB" + LocalDate.now(DraftBook.CHINA).format(DATE) + String.format("%08d", serial.incrementAndGet());
    }

    private void register(Element rq, Element rs, String acct, String type) {
        Draft d = new Draft();
        d.type = type;
        d.index = text(rq, "insid");
        d.amount = positive(rq, "amount");
        d.issue = LocalDate.now(DraftBook.CHINA);
        d.due = date(rq, "duedate");
        if (!d.due.isAfter(d.issue)) {
            throw new Fail("2005", "到期日[" + text(rq, "duedate") + "]须晚于出票日");
        }
        d.endorseFlag = text(rq, "transferflg");
        d.split = "1".equals(text(rq, "splitable")) ? "1" : "0";
        d.drawer = new Party(req(acct, "drawee/actacn"), "", "");
        d.payee = party(rq.getChild("toactn"), "actacn", "actnam", "payeebankcnaps");
        Element a = rq.getChild("acceptor");
        d.acceptor = new Party(text(a, "actacn"), text(a, "actnam"), text(a, "acpbnk"));
        if (!text(rq, "autoacp").equals(text(rq, "autorec"))) {
            throw new Fail("2005", "自动承兑[" + text(rq, "autoacp") + "]与自动收票[" + text(rq, "autorec") + "]须一致");
        }
        book.requester(acct);
        String obssid = obssid();
        book.register(d, obssid, "1".equals(text(rq, "autoacp")));
        rs.addContent(el("obssid", obssid));
    }

    /** A step on the draft of the record: checked by the book, then started towards the counterparty. */
    private Op step(Element rq, Element rs, Kind kind, String acct, Function<Draft, Party> to) {
        Draft d = book.draft(req(text(rq, "draftno"), "draftno"));
        String amount = text(rq, "amount");
        if (!amount.isEmpty() && !"null".equals(amount) && new BigDecimal(amount).compareTo(d.amount) != 0) {
            throw new Fail("2005", "金额[" + amount + "]与票据[" + d.no + "]金额不符");
        }
        book.requester(req(acct, "actacn"));
        book.check(kind, d, acct);
        Party other = to.apply(d);
        if ((kind == Kind.ENDORSE || kind == Kind.DISCOUNT) && acct.equals(other.acct)) {
            throw new Fail("2005", "交易对手不能为申请人本身");
        }
        String obssid = obssid();
        Op op = book.apply(kind, d, acct.equals(d.holder.acct) ? d.holder : new Party(acct, "", ""), other, obssid, text(rq, "insid"));
        rs.addContent(el("obssid", obssid));
        return op;
    }

    private void discount(Element rq, Element rs, String unused) {
        BigDecimal rate = positive(rq, "rdsrat");
        LocalDate from = date(rq, "bookdate");
        Op op = step(rq, rs, Kind.DISCOUNT, text(rq, "account/actacn"), d -> party(rq.getChild("entry"), "actacn", "toname", "toibkn"));
        long days = Math.max(0, ChronoUnit.DAYS.between(from, op.draft.due));
        BigDecimal interest = op.draft.amount.multiply(rate).multiply(BigDecimal.valueOf(days))
                .divide(BigDecimal.valueOf(360), 2, RoundingMode.HALF_UP);
        discounts.put(op.trnuid, new String[]{amt(op.draft.amount.subtract(interest)), amt(interest)});
    }

    /** The pending step that msgseq names, for the account of the applicant (cancel) or of the counterparty (sign). */
    private Op pending(Element rq, String acctPath, Map<String, Kind> types, boolean applicant) {
        String acct = req(text(rq, acctPath), "actacn");
        Op op = book.op(req(text(rq, "msgseq"), "msgseq"));
        if (types.get(text(rq, "transtype")) != op.kind || op.state != 'P') {
            throw new Fail(op.state != 'P' ? "2003" : "2005", "交易[" + op.bizNo + "]不是类型[" + text(rq, "transtype") + "]的待签收业务");
        }
        Party side = applicant ? op.from : op.to;
        if (side == null || !acct.equals(side.acct)) {
            throw new Fail("2004", "账号不是交易[" + op.bizNo + "]的" + (applicant ? "申请人" : "签收人"));
        }
        return op;
    }

    /** b2e0690: the applicant takes back a pending step. */
    private void cancel(Element rq, Element rs, String unused) {
        String obssid = obssid();
        book.cancel(pending(rq, "actacn", CANCEL_TYPES, true), obssid, "");
        rs.addContent(el("obssid", obssid));
    }

    /** b2e0700: the counterparty signs (SU00) or refuses (SU01) a pending step. */
    private void sign(Element rq, Element rs, String unused) {
        Op op = pending(rq, "account/actacn", SIGN_TYPES, false);
        String flag = text(rq, "bacflg");
        if (!"SU00".equals(flag) && !"SU01".equals(flag)) {
            throw new Fail("2005", "签收标志[" + flag + "]错误，应为SU00或SU01");
        }
        String obssid = obssid();
        book.sign(op, "SU00".equals(flag), obssid, text(rq, "insid"));
        rs.addContent(el("msgseq", op.bizNo)).addContent(el("obssid", obssid)).addContent(el("draftno", op.draft.no));
    }

    // ---------------------------------------------------------------- queries

    private Op byObssid(String obssid) {
        for (Op op : book.ops()) {
            if (obssid.equals(op.trnuid)) {
                return op;
            }
        }
        return null;
    }

    /** b2e0529: the transaction number (msgseq) of the step a net-bank serial started. */
    private List<Element> msgseq(Element rq) {
        Op op = byObssid(req(text(rq, "obssid"), "obssid"));
        if (op == null || (!text(rq, "draftno").isEmpty() && !text(rq, "draftno").equals(op.draft.no))) {
            throw new Fail("2006", "网银流水[" + text(rq, "obssid") + "]无对应票据[" + text(rq, "draftno") + "]的交易");
        }
        return rows(new Element("b2e0529-rs").addContent(el("msgseq", op.bizNo)).addContent(el("draftno", op.draft.no)));
    }

    /** b2e0703: the result of the instruction a net-bank serial names: A done, B refused, 7 pending, B498 taken back. */
    private List<Element> result(Element rq) {
        Element rs = new Element("b2e0703-rs");
        Op op = byObssid(req(text(rq, "obssid"), "obssid"));
        if (op == null) {
            return rows(rs.addContent(status("B999", "未查到网银流水[" + text(rq, "obssid") + "]的指令")).addContent(el("status", "")));
        }
        book.tick(op.draft);
        String code = op.kind == Kind.SIGN || op.state == 'S' ? "A" : op.state == 'P' ? "7" : "B";
        String message = op.state == 'P' ? "已提交，待对方签收" : op.state == 'R' && op.kind != Kind.SIGN ? "对方已拒绝签收" : "处理成功";
        rs.addContent(op.state == 'C' ? status("B498", "业务已撤回") : status("B001", message)).addContent(el("status", code));
        rs.addContent(el("rsltreason", op.state == 'C' ? "申请人已撤回" : ""));
        rs.addContent(el("msgseq", op.kind == Kind.SIGN ? op.memo : op.bizNo)).addContent(el("draftno", op.draft.no));
        String[] paid = discounts.get(op.trnuid);
        if (paid != null) {
            rs.addContent(el("rdsamt", paid[0])).addContent(el("ratamt", paid[1]));
        }
        return rows(rs);
    }

    /** b2e0697 (draft status) and b2e0699 (sign status) of the step a transaction number names. */
    private List<Element> status(Element rq, boolean sign) {
        String code = sign ? "b2e0699" : "b2e0697";
        Element rs = new Element(code + "-rs");
        try {
            Op op = book.op(req(text(rq, "msgseq"), "msgseq"));
            if (QUERY_TYPES.get(text(rq, "transtype")) != op.kind) {
                throw new Fail("2005", "交易类型[" + text(rq, "transtype") + "]与交易[" + op.bizNo + "]不符");
            }
            Draft d = op.draft;
            rs.addContent(status("B001", "OK"));
            if (sign) {
                rs.addContent(el("draftstatus", DraftBook.draftStatus(d.status)));
            } else {
                rs.addContent(el("status", DraftBook.draftStatus(d.status))).addContent(el("drafttype", d.type))
                        .addContent(el("amount", amt(d.amount))).addContent(el("date", d.issue.format(DATE)))
                        .addContent(el("duedate", d.due.format(DATE))).addContent(el("memo", DraftBook.statusName(d.status)))
                        .addContent(el("scbintvl", d.range()));
            }
            rs.addContent(el("blcrclsts", DraftBook.transFlag(d.status))).addContent(el("draftno", d.no))
                    .addContent(el("transferflg", d.endorseFlag));
        } catch (Fail f) {
            rs.removeContent();
            rs.addContent(status("B" + f.code, f.getMessage()));
        }
        return rows(rs);
    }

    /** b2e0686 (new) / b2e0102 (old): steps waiting for this account's signature, or (I1) the drafts it holds. */
    private List<Element> list(Element rq, boolean newGen) {
        String acct = req(text(rq, "actacn"), "actacn");
        String type = text(rq, "querytype");
        String code = newGen ? "b2e0686" : "b2e0102";
        List<Element> rows = new ArrayList<>();
        if (!newGen && "I1".equals(type)) {
            for (Draft d : book.drafts()) {
                if (acct.equals(d.holder.acct) && (text(rq, "drafttype").isEmpty() || text(rq, "drafttype").equals(d.type))) {
                    rows.add(new Element(code + "-rs").addContent(status("B001", "OK")).addContent(el("status", d.status))
                            .addContent(el("msgseq", "")).addContent(el("draftno", d.no)));
                }
            }
        } else {
            Kind kind = SIGN_TYPES.get(type);
            if (kind == null) {
                throw new Fail("2005", "查询类型[" + type + "]不支持");
            }
            for (Op op : book.ops()) {
                Draft d = op.draft;
                if (op.kind != kind || op.state != 'P' || op.to == null || !acct.equals(op.to.acct)
                        || (!text(rq, "drafttype").isEmpty() && !text(rq, "drafttype").equals(d.type))) {
                    continue;
                }
                Element row = new Element(code + "-rs").addContent(status("B001", "OK"))
                        .addContent(el("status", newGen ? DraftBook.draftStatus(d.status) : d.status))
                        .addContent(el("msgseq", op.bizNo)).addContent(el("draftno", d.no));
                if (newGen) {
                    row.addContent(el("scbintvl", d.range())).addContent(el("totalcount", String.valueOf(endorsements(d).size())));
                }
                rows.add(row);
            }
        }
        return page(rq, rows);
    }

    /** b2e0687 (new) / b2e0103 (old): the face of one draft, with the applicant of the step msgseq names. */
    private List<Element> detail(Element rq, boolean newGen) {
        Draft d = book.draft(req(text(rq, "draftno"), "draftno"));
        String msgseq = text(rq, "msgseq");
        Op op = msgseq.isEmpty() ? d.pending : book.op(msgseq);
        Party applicant = op == null ? d.drawer : op.from;
        Element rs = new Element((newGen ? "b2e0687" : "b2e0103") + "-rs").addContent(status("B001", "OK"))
                .addContent(el("status", newGen ? DraftBook.draftStatus(d.status) : d.status))
                .addContent(el("blcrclsts", DraftBook.transFlag(d.status))).addContent(el("draftno", d.no))
                .addContent(el("drafttype", d.type)).addContent(el("amount", amt(d.amount)))
                .addContent(el("date", d.issue.format(DATE))).addContent(el("duedate", d.due.format(DATE)))
                .addContent(el("transferflg", d.endorseFlag)).addContent(el("scbintvl", d.range()))
                .addContent(face("drawee", d.drawer)).addContent(face("acceptor", d.acceptor)).addContent(face("toactn", d.payee))
                .addContent(new Element("endorseinfo").addContent(el("edpact", applicant.acct)).addContent(el("edpname", applicant.name))
                        .addContent(el("edpbkn", applicant.bank)).addContent(el("edpbknm", bankName(applicant))));
        return rows(rs);
    }

    /** b2e0702 (new, newest first) / b2e0104 (old, oldest first, paged, numbered): the draft's endorsements. */
    private List<Element> history(Element rq, boolean newGen) {
        Draft d = book.draft(req(text(rq, "draftno"), "draftno"));
        List<Element> rows = new ArrayList<>();
        int n = 0;
        for (Op op : endorsements(d)) {
            Element row = new Element((newGen ? "b2e0702" : "b2e0104") + "-rs").addContent(status("B001", "OK"))
                    .addContent(el("transtype", "001")).addContent(el("applyname", op.from.name)).addContent(el("signame", op.to.name))
                    .addContent(el("transferflg", op.endorseFlag != null ? op.endorseFlag : d.endorseFlag))
                    .addContent(el("reqdat", op.date.format(DATE))).addContent(el("seqno", String.valueOf(++n)));
            rows.add(newGen ? 0 : rows.size(), row);
        }
        if (newGen) {
            rows.add(0, el("totalnum", String.valueOf(rows.size())));
            return rows;
        }
        return page(rq, rows);
    }

    private List<Op> endorsements(Draft d) {
        List<Op> list = new ArrayList<>();
        for (Op op : book.ops()) {
            if (op.draft == d && op.kind == Kind.ENDORSE && op.state == 'S') {
                list.add(op);
            }
        }
        return list;
    }

    /** One page from begnum (from 1) of recnum rows: totalnum rows in it; B002 while more follow, B999 when none. */
    private static List<Element> page(Element rq, List<Element> rows) {
        if (rows.isEmpty()) {
            throw new Fail("999", "查询无记录");
        }
        int from = Math.max(1, Integer.parseInt(req(text(rq, "begnum"), "begnum"))) - 1;
        int to = Math.min(rows.size(), from + Integer.parseInt(req(text(rq, "recnum"), "recnum")));
        List<Element> page = new ArrayList<>(rows.subList(Math.min(from, to), to));
        page.add(0, el("totalnum", String.valueOf(page.size())));
        if (to < rows.size()) {
            page.add(0, status("B002", "还有后续记录"));
        }
        return page;
    }

    private static List<Element> rows(Element rs) {
        List<Element> list = new ArrayList<>();
        list.add(rs);
        return list;
    }

    // ---------------------------------------------------------------- helpers

    private static Element face(String tag, Party p) {
        return new Element(tag).addContent(el("actacn", p.acct)).addContent(el("actnam", p.name))
                .addContent(el("ibknum", p.bank)).addContent(el("bknm", bankName(p)));
    }

    private static String bankName(Party p) {
        return BOC_BANK_NO.equals(p.bank) ? "中国银行" : "";
    }

    private static Party party(Element e, String acctTag, String nameTag, String bankTag) {
        return new Party(req(text(e, acctTag), acctTag), text(e, nameTag), text(e, bankTag));
    }

    private static Element status(String code, String message) {
        return new Element("status").addContent(el("rspcod", code)).addContent(el("rspmsg", message));
    }

    private static BigDecimal positive(Element e, String tag) {
        try {
            BigDecimal v = new BigDecimal(req(text(e, tag), tag));
            if (v.signum() > 0) {
                return v;
            }
        } catch (NumberFormatException ex) {
            // refused below
        }
        throw new Fail("2005", tag + "[" + text(e, tag) + "]须为大于0的数字");
    }

    private static LocalDate date(Element e, String tag) {
        try {
            return LocalDate.parse(req(text(e, tag), tag), DATE);
        } catch (RuntimeException ex) {
            throw new Fail("2005", "日期" + tag + "[" + text(e, tag) + "]格式错误，应为yyyyMMdd");
        }
    }

    private static String amt(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String req(String value, String tag) {
        if (value.isEmpty() || "null".equals(value)) {
            throw new Fail("2005", "必输项[" + tag + "]为空");
        }
        return value;
    }

    private static String text(Element e, String path) {
        Element cur = e;
        for (String step : path.split("/")) {
            cur = cur == null ? null : cur.getChild(step);
        }
        return cur == null ? "" : cur.getTextTrim();
    }

    private static Element el(String name, String value) {
        return new Element(name).setText(value == null ? "" : value);
    }
}
