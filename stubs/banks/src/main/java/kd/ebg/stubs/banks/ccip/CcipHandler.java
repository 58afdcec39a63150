// Stand-in for CCB's CCIP front end: the 金蝶前置机(建行) that relays the gateway's XML Transaction messages (HTTP POST, in
// the charset of the message's XML declaration) to CCB's enterprise cash management (建行企业现金管理) and answers
// <Front><RETCODE/><RETMSG/><BANKMSG>the bank's Transaction</BANKMSG></Front>, and its file port's /upload of batch files.
// Written from the requests and parsers of 003_service: every transaction code its classes send is answered from the shared
// DraftBook; errors of a whole message come back in the bank's header (SYS_TX_STATUS 01), errors of one draft in its row
// (TRN_ST_CD 22). Bank-acceptance agreements (承兑协议, signed at CCB's counter) are read from -Dbank.agreements=
// "<agreementNo>,<drawer acct>,<drawer name>,<payee acct>,<payee name>,<payee bank no>,<amount>,<due yyyyMMdd>;..."
// (one bill each; the bills of an agreement are numbered <agreementNo>-1, -2, ...).
package kd.ebg.stubs.banks.ccip;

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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

public class CcipHandler implements StubServer.Protocol {

    static final String CCB_BANK_NO = "105100000017";
    static final String CCB_NAME = "中国建设银行股份有限公司";
    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([A-Za-z0-9_\\-]+)[\"']");
    private static final Charset FILE_CHARSET = Charset.forName("GBK");
    private static final String NO_BILL = "000000000000000000000000000000";
    /** Bl_Ansr_TpCd: the kind of step that is answered (signed) or taken back */
    private static final String[] ANSWER_TYPES = {"0001", "ACCEPT", "0002", "RECEIVE", "0003", "ENDORSE", "0012", "PLEDGE",
            "0013", "RELEASE", "0014", "PAYMENT"};

    private interface Tx {
        void run(Element rq, Element header, Element rs);
    }

    /** One draft of a submitted batch: what was asked, and the step it started or why the bank refused it. */
    private static final class Row {
        String sn;
        String billNo;
        String amount;
        String signTo;
        String start;
        String end;
        String agreementBill;
        Draft draft;
        Op op;
        Fail error;
    }

    /** One bill of a bank-acceptance agreement, registered at most once. */
    private static final class Bill {
        String agreement;
        String no;
        Party drawer;
        Party payee;
        BigDecimal amount;
        LocalDate due;
        String draftNo;
    }

    private final DraftBook book = new DraftBook(CCB_BANK_NO);
    private final Map<String, Tx> txs = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, List<Row>> batches = new HashMap<>();
    private final Set<String> oldDrafts = new HashSet<>();
    private final Map<String, Bill> bills = new LinkedHashMap<>();
    private long seq;
    /** TOTAL_PAGE of the list being answered (null: not a paged list) */
    private Integer totalPage;

    public CcipHandler() {
        agreements(System.getProperty("bank.agreements", ""));
        txs.put("P1OPME001", (rq, h, rs) -> sessions.add(req(h, "CHNL_CUST_NO") + "/" + req(h, "TXN_STFF_ID") + "/" + req(rq, "Cst_ID")));
        // new generation (新一代票据)
        txs.put("P1CPEQ501", (rq, h, rs) -> agreementBills(rq, rs));
        txs.put("P1CPEN020", (rq, h, rs) -> register(rq, rs, true));
        txs.put("P1CPEN021", (rq, h, rs) -> register(rq, rs, false));
        txs.put("P1CPEN006", (rq, h, rs) -> submit(rq, rs, Kind.ACCEPT, true));
        txs.put("P1CPEN008", (rq, h, rs) -> submit(rq, rs, Kind.REVOKE, true));
        txs.put("P1CPEN010", (rq, h, rs) -> submit(rq, rs, Kind.RECEIVE, true));
        txs.put("P1CPEN012", (rq, h, rs) -> submit(rq, rs, Kind.ENDORSE, true));
        txs.put("P1CPEN014", (rq, h, rs) -> submit(rq, rs, Kind.PLEDGE, true));
        txs.put("P1CPEN018", (rq, h, rs) -> submit(rq, rs, Kind.DISCOUNT, true));
        txs.put("P1CPEN022", (rq, h, rs) -> submit(rq, rs, Kind.SIGN, true));
        txs.put("P1CPEN028", (rq, h, rs) -> submit(rq, rs, Kind.PAYMENT, true));
        txs.put("P1CPEN030", (rq, h, rs) -> submit(rq, rs, Kind.CANCEL, true));
        txs.put("P1CPEQ504", (rq, h, rs) -> results(rq, rs, "Rslt_GRP", true));
        txs.put("P1CPEQ506", (rq, h, rs) -> {
            if (text(rq, "Btch_No").isEmpty()) {
                steps(rq, rs, "Rslt_GRP", Kind.ACCEPT, true);
            } else {
                results(rq, rs, "Rslt_GRP", true);
            }
        });
        txs.put("P1CPEQ508", (rq, h, rs) -> steps(rq, rs, "BkPjxx_GRP", Kind.REVOKE, false));
        txs.put("P1CPEQ510", (rq, h, rs) -> results(rq, rs, "BkPjxx_GRP", true));
        txs.put("P1CPEQ512", (rq, h, rs) -> results(rq, rs, "BkPjxx_GRP", true));
        txs.put("P1CPEQ514", (rq, h, rs) -> results(rq, rs, "BkPjxx_GRP", true));
        txs.put("P1CPEQ518", (rq, h, rs) -> results(rq, rs, "Rslt_GRP", true));
        txs.put("P1CPEQ522", (rq, h, rs) -> results(rq, rs, "BkPjxx_GRP", true));
        txs.put("P1CPEQ528", (rq, h, rs) -> steps(rq, rs, "Rslt_GRP", Kind.PAYMENT, false));
        txs.put("P1CPEQ530", (rq, h, rs) -> results(rq, rs, "Rslt_GRP", true));
        txs.put("P1CPEQ521", (rq, h, rs) -> page(rq, h, rs, awaiting(rq, true)));
        txs.put("P1CPEQ566", (rq, h, rs) -> page(rq, h, rs, holdings(rq, true)));
        txs.put("P1CPEQ502", (rq, h, rs) -> face(rs, draft(req(rq, "Bill_No"), true), true));
        txs.put("P1CPEQ503", (rq, h, rs) -> rs.addContent(history(draft(req(rq, "Bill_No"), true), "BkPjxx_GRP")));
        txs.put("P1CPEQ540", (rq, h, rs) -> trial(rq, rs, true));
        // old generation (电票一代)
        txs.put("P1CPEN101", (rq, h, rs) -> oldRegister(rq, rs));
        txs.put("P1CPEN102", (rq, h, rs) -> submit(rq, rs, Kind.ACCEPT, false));
        txs.put("P1CPEN103", (rq, h, rs) -> submit(rq, rs, Kind.RECEIVE, false));
        txs.put("P1CPEQ600", (rq, h, rs) -> results(rq, rs, "Rslt_GRP", false));
        txs.put("P1CPEQ620", (rq, h, rs) -> oldList(rq, h, rs));
        txs.put("P1CPEQ640", (rq, h, rs) -> trial(rq, rs, false));
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        byte[] raw = StubServer.readBody(ex);
        if (ex.getRequestURI().getPath().endsWith("/upload")) {
            upload(ex, raw);
            return;
        }
        String charset = "UTF-8";
        Matcher m = XML_ENCODING.matcher(new String(raw, 0, Math.min(raw.length, 200), StandardCharsets.ISO_8859_1).trim());
        if (m.find()) {
            charset = m.group(1);
        }
        Element front;
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setExpandEntities(false);
            String xml = new String(raw, charset).trim().replaceFirst("^<\\?xml[^>]*\\?>", "");
            Element bank = transact(builder.build(new StringReader(xml)).getRootElement());
            front = front("0000", "成功", xml(bank, charset));
        } catch (Exception e) {
            front = front("9001", "前置机无法解析报文：" + e.getMessage(), "");
        }
        StubServer.reply(ex, 200, "text/xml; charset=" + charset, xml(front, charset).getBytes(charset));
    }

    /** A batch file on the file port: kept under a name of the front's, which the register message then names. */
    private void upload(HttpExchange ex, byte[] raw) throws IOException {
        String name = StubServer.queryParam(ex.getRequestURI().getRawQuery(), "fileName", "UTF-8");
        Element front;
        if (name == null || name.trim().isEmpty() || raw.length == 0) {
            front = front("9002", "empty file or file name", "");
        } else {
            String stored = "CCIP" + (++seq) + "_" + name.trim();
            files.put(stored, raw);
            front = front("0000", "OK", stored);
        }
        StubServer.reply(ex, 200, "text/xml; charset=UTF-8", xml(front, "UTF-8").getBytes(StandardCharsets.UTF_8));
    }

    private static Element front(String code, String msg, String bankMsg) {
        return new Element("Front").addContent(el("RETCODE", code)).addContent(el("RETMSG", msg)).addContent(el("BANKMSG", bankMsg));
    }

    private static String xml(Element root, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLOutputter(Format.getRawFormat().setEncoding(charset)).output(new Document(root), out);
        return new String(out.toByteArray(), charset);
    }

    /** The bank's answer to one Transaction: its header says 00 (done) or 01 (refused, with the reason). */
    private Element transact(Element root) {
        Element header = root.getChild("Transaction_Header");
        Element rq = root.getChild("Transaction_Body") == null ? null : root.getChild("Transaction_Body").getChild("request");
        String code = header == null ? "" : text(header, "SYS_TX_CODE");
        Element rs = new Element("response");
        String[] status = {"00", "000000000000", "交易成功"};
        totalPage = null;
        try {
            Tx tx = txs.get(code);
            if (rq == null || tx == null) {
                throw new Fail("1001", rq == null ? "报文缺少Transaction_Header或Transaction_Body/request" : "交易码[" + code + "]不存在");
            }
            String operator = text(header, "CHNL_CUST_NO") + "/" + text(header, "TXN_STFF_ID") + "/" + text(rq, "Cst_ID");
            if (!"P1OPME001".equals(code) && !sessions.contains(operator)) {
                throw new Fail("1002", "操作员[" + operator + "]未签到");
            }
            tx.run(rq, header, rs);
        } catch (Fail f) {
            status = new String[]{"01", f.code, f.getMessage()};
            rs = new Element("response");
            totalPage = null;
        }
        Element h = new Element("Transaction_Header").addContent(el("SYS_TX_CODE", code)).addContent(el("SYS_TX_STATUS", status[0]))
                .addContent(el("SYS_RESP_CODE", status[1])).addContent(el("SYS_RESP_DESC", status[2]))
                .addContent(el("TOTAL_PAGE", String.valueOf(totalPage == null ? 1 : totalPage)));
        return new Element("Transaction").addContent(h).addContent(new Element("Transaction_Body").addContent(rs));
    }

    // ---------------------------------------------------------------- register

    /** P1CPEN020 (bank acceptance, bills of an agreement) / P1CPEN021 (commercial): the rows of the uploaded file. */
    private void register(Element rq, Element rs, boolean bankAcceptance) {
        Element info = rq.getChild("FILE_LIST_PACK") == null ? null : rq.getChild("FILE_LIST_PACK").getChild("FILE_INFO");
        String name = info == null ? "" : req(info, "FILE_NAME");
        byte[] file = files.get(name);
        if (file == null) {
            throw new Fail("1004", "文件[" + name + "]不存在");
        }
        if (!DraftBook.md5(file).equalsIgnoreCase(req(rq, "MD5_Val"))) {
            throw new Fail("1004", "文件[" + name + "]MD5校验失败");
        }
        String[] lines = new String(file, FILE_CHARSET).split("\r\n");
        if (!String.valueOf(lines.length - 1).equals(req(rq, "Txn_Tdnum"))) {
            throw new Fail("2005", "笔数Txn_Tdnum[" + text(rq, "Txn_Tdnum") + "]与文件明细笔数[" + (lines.length - 1) + "]不符");
        }
        String agreement = bankAcceptance ? req(rq, "Bl_Acpt_Agrm_ID_Inf") : null;
        String batch = batchNo();
        List<Row> rows = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            String[] f = lines[i].split("\\|", -1);
            Row r = new Row();
            r.sn = f[0];
            try {
                if (f.length < (bankAcceptance ? 9 : 24)) {
                    throw new Fail("2005", "第" + i + "行字段数[" + f.length + "]不足");
                }
                Draft d = new Draft();
                d.index = f[0];
                if (bankAcceptance) {
                    r.agreementBill = f[1];
                    Bill bill = bills.get(f[1]);
                    if (bill == null || !bill.agreement.equals(agreement) || bill.draftNo != null) {
                        throw new Fail("2007", "承兑协议[" + agreement + "]下没有待出票登记的票号[" + f[1] + "]");
                    }
                    r.amount = amt(bill.amount);
                    r.signTo = bill.payee.acct;
                    fill(d, "AC01", r.amount, f[2], f[3], f[6], f[5]);
                    if (!d.due.equals(bill.due)) {
                        throw new Fail("2005", "到期日[" + f[3] + "]与承兑协议不符");
                    }
                    d.drawer = bill.drawer;
                    d.acceptor = new Party(CCB_BANK_NO, CCB_NAME, CCB_BANK_NO);
                    d.payee = bill.payee;
                    bill.draftNo = registered(r, d, batch, true).no;
                } else {
                    r.amount = f[2];
                    r.signTo = f[18];
                    fill(d, "AC02", f[2], f[3], f[4], f[5], f[6]);
                    d.drawer = party(f[8], f[7], f[9]);
                    d.acceptor = party(f[14], f[13], f[15]);
                    d.payee = party(f[18], f[17], f[19]);
                    registered(r, d, batch, "0001".equals(f[21]));
                }
            } catch (Fail e) {
                r.error = e;
            }
            rows.add(r);
        }
        batches.put(batch, rows);
        rs.addContent(el("Btch_No", batch));
    }

    /** P1CPEN101 old-generation register: one BkPjxx_GRP of the draft's face a draft, no prompt for acceptance. */
    private void oldRegister(Element rq, Element rs) {
        String type = req(rq, "ExgBill_Plc_Bl_CtCd");
        book.requester(req(rq, "Aply_Psn_AccNo"));
        String batch = batchNo();
        List<Row> rows = new ArrayList<>();
        for (Element g : groups(rq)) {
            Row r = row(g);
            r.signTo = text(g, "RcvPymtPs_AccNo");
            try {
                Draft d = new Draft();
                d.index = r.sn;
                fill(d, type, r.amount, text(g, "IssuOfPpr_Dt"), text(g, "Bill_ExDat"), text(g, "EBillFrbdTrsferMarkCd"), "0");
                d.drawer = party(text(g, "Rmtr_AcNoInf"), text(g, "Bl_Rmtr_AccNm"), text(g, "Rmtr_DepBnk_BrNo"));
                d.acceptor = party(text(g, "Acptr_AcNoInf"), text(g, "Bl_Acptr_AccNm"), text(g, "Acptr_DepBnk_BrNo"));
                d.payee = party(r.signTo, text(g, "Bl_RcvPymtPs_AccNm"), text(g, "RPPDBnk_BrNo"));
                oldDrafts.add(registered(r, d, batch, false).no);
            } catch (Fail e) {
                r.error = e;
            }
            rows.add(r);
        }
        batches.put(batch, rows);
        rs.addContent(el("Btch_No", batch));
    }

    private static void fill(Draft d, String type, String amount, String issue, String due, String endorseFlag, String split) {
        d.type = type;
        d.amount = positive(amount, "汇票金额");
        d.issue = date(issue, "出票日期");
        d.due = date(due, "到期日期");
        if (!d.due.isAfter(d.issue)) {
            throw new Fail("2005", "到期日[" + due + "]须晚于出票日[" + issue + "]");
        }
        d.endorseFlag = endorseFlag;
        d.split = "1".equals(split) ? "1" : "0";
    }

    private Draft registered(Row r, Draft d, String batch, boolean promptAccept) {
        book.requester(d.drawer.acct);
        r.draft = book.register(d, batch, false);
        if (promptAccept) {
            book.apply(Kind.ACCEPT, d, d.drawer, d.acceptor, batch, r.sn);
        }
        return d;
    }

    /** P1CPEQ501: the account's agreement bills not registered yet (optionally of one agreement). */
    private void agreementBills(Element rq, Element rs) {
        String acct = req(rq, "BkAcctQuery_GRP/Rltv_AccNo");
        String agreement = text(rq, "Bl_Acpt_Agrm_ID_Inf");
        for (Bill b : bills.values()) {
            if (b.drawer.acct.equals(acct) && b.draftNo == null && (agreement.isEmpty() || agreement.equals(b.agreement))) {
                Element g = new Element("BkPjxx_GRP").addContent(el("Bl_Acpt_Agrm_ID_Inf", b.agreement))
                        .addContent(el("Bl_Acpt_Agrm_Bl_No", b.no)).addContent(el("ExgBill_Plc_Bl_CtCd", "AC01"))
                        .addContent(el("ExgBill_Plc_Bl_Amt", amt(b.amount)))
                        .addContent(el("Bill_ExDat", b.due.format(DateTimeFormatter.BASIC_ISO_DATE)));
                parties(g, b.drawer, new Party(CCB_BANK_NO, CCB_NAME, CCB_BANK_NO), b.payee, null);
                rs.addContent(g);
            }
        }
    }

    private void agreements(String spec) {
        Map<String, Integer> counts = new HashMap<>();
        for (String entry : spec.split(";")) {
            String[] f = entry.trim().split(",", -1);
            if (f.length == 8) {
                Bill b = new Bill();
                b.agreement = f[0].trim();
                b.no = b.agreement + "-" + counts.merge(b.agreement, 1, Integer::sum);
                b.drawer = new Party(f[1].trim(), f[2].trim(), CCB_BANK_NO);
                b.payee = new Party(f[3].trim(), f[4].trim(), f[5].trim());
                b.amount = new BigDecimal(f[6].trim());
                b.due = date(f[7], "到期日");
                bills.put(b.no, b);
            }
        }
    }

    // ---------------------------------------------------------------- steps on drafts

    /** A batch (or, for revoke and payment, one draft) of steps: each row's step is started, or the row keeps the bank's refusal. */
    private void submit(Element rq, Element rs, Kind kind, boolean newGen) {
        String acct = req(rq, "Aply_Psn_AccNo");
        book.requester(acct);
        List<Element> groups = groups(rq);
        if (!String.valueOf(groups.size()).equals(text(rq, "Txn_Tdnum"))) {
            throw new Fail("2005", "笔数Txn_Tdnum[" + text(rq, "Txn_Tdnum") + "]与明细笔数[" + groups.size() + "]不符");
        }
        Kind target = kind == Kind.SIGN || kind == Kind.CANCEL ? answerKind(req(rq, "Bl_Ansr_TpCd")) : null;
        boolean single = kind == Kind.REVOKE || kind == Kind.PAYMENT;
        if (single && groups.size() != 1) {
            throw new Fail("2005", "本交易一笔只能有一张票据");
        }
        String batch = batchNo();
        List<Row> rows = new ArrayList<>();
        for (Element g : groups) {
            Row r = row(g);
            r.signTo = text(g, "SignToAcpt_Psn_AccNo");
            try {
                r.draft = draft(r.billNo, newGen);
                r.op = step(kind, target, g, r, acct, batch);
            } catch (Fail e) {
                r.error = e;
            }
            rows.add(r);
        }
        if (single && rows.get(0).error != null) {
            throw rows.get(0).error;
        }
        batches.put(batch, rows);
        rs.addContent(el("Btch_No", batch));
        if (single) {
            rs.addContent(el("TxnSrlNo", rows.get(0).op.bizNo));
        }
    }

    private Op step(Kind kind, Kind target, Element g, Row r, String acct, String batch) {
        Draft d = r.draft;
        if (!r.amount.isEmpty() && "0".equals(d.range()) && positive(r.amount, "TxnAmt").compareTo(d.amount) != 0) {
            throw new Fail("2005", "金额[" + r.amount + "]与票据[" + d.no + "]金额[" + amt(d.amount) + "]不符");
        }
        Op p = d.pending;
        if (kind == Kind.SIGN || kind == Kind.CANCEL) {
            boolean sign = kind == Kind.SIGN;
            if (p == null || p.kind != target || !(sign ? p.to : p.from).acct.equals(acct)) {
                throw new Fail("2003", "票据[" + d.no + "]没有" + (sign ? "待本账号签收" : "本账号可撤回") + "的" + target + "业务");
            }
            return sign ? book.sign(p, !"SU01".equals(text(g, "Bl_Ansr_IDCd")), batch, r.sn) : book.cancel(p, batch, r.sn);
        }
        book.check(kind, d, acct);
        Party to;
        switch (kind) {
            case ACCEPT:
            case PAYMENT:
                to = d.acceptor;
                break;
            case RECEIVE:
                to = d.payee;
                break;
            case REVOKE:
                to = d.drawer;
                break;
            default:
                if (kind == Kind.DISCOUNT) {
                    positive(text(g, "Dscnt_IntRt"), "贴现利率");
                }
                to = party(r.signTo, text(g, "BlSignToAcptPsn_AccNm"), text(g, "SignToAcptPsnDBnkBrNo"));
        }
        Op op = book.apply(kind, d, kind == Kind.ACCEPT || kind == Kind.RECEIVE || kind == Kind.REVOKE ? d.drawer : d.holder, to, batch, r.sn);
        if (kind == Kind.ENDORSE && !text(g, "EBillFrbdTrsferMarkCd").isEmpty()) {
            op.endorseFlag = text(g, "EBillFrbdTrsferMarkCd");
        }
        return op;
    }

    private static Kind answerKind(String code) {
        for (int i = 0; i < ANSWER_TYPES.length; i += 2) {
            if (ANSWER_TYPES[i].equals(code)) {
                return Kind.valueOf(ANSWER_TYPES[i + 1]);
            }
        }
        throw new Fail("2005", "应答类型Bl_Ansr_TpCd[" + code + "]错误");
    }

    // ---------------------------------------------------------------- results

    /** The rows of a submitted batch with their state now; a status query is a look at the drafts (see DraftBook.tick). */
    private void results(Element rq, Element rs, String group, boolean newGen) {
        List<Row> rows = batches.get(req(rq, "Btch_No"));
        if (rows == null) {
            throw new Fail("1003", "批次[" + text(rq, "Btch_No") + "]不存在");
        }
        for (Row r : rows) {
            if (r.draft != null) {
                book.tick(r.draft);
            }
            rs.addContent(result(group, r, newGen));
        }
    }

    /** The steps of one kind on a draft (by Bill_No): its revokes or payments, or its latest prompt for acceptance. */
    private void steps(Element rq, Element rs, String group, Kind kind, boolean latest) {
        Draft d = draft(req(rq, "Bill_No"), true);
        book.tick(d);
        List<Element> found = new ArrayList<>();
        for (Op op : book.ops()) {
            if (op.draft == d && op.kind == kind) {
                Row r = new Row();
                r.sn = op.index;
                r.billNo = d.no;
                r.amount = amt(op.amount);
                r.signTo = op.to.acct;
                r.draft = d;
                r.op = op;
                if (latest) {
                    found.clear();
                }
                found.add(result(group, r, true));
            }
        }
        rs.addContent(found);
    }

    private Element result(String group, Row r, boolean newGen) {
        Draft d = r.draft;
        String trn;
        String note;
        if (r.error != null) {
            trn = "22";
            note = r.error.code + " " + r.error.getMessage();
        } else if (r.op == null) {
            trn = "12";
            note = "出票已登记";
        } else {
            trn = trnStatus(r.op);
            note = r.op.state == 'P' ? "待签收" : r.op.state == 'R' && r.op.kind != Kind.SIGN ? "对方拒绝签收"
                    : r.op.state == 'C' ? "已撤回" : "处理成功";
        }
        Element g = new Element(group).addContent(el("Txn_SN", r.sn))
                .addContent(el("Bill_No", d != null ? d.no : r.agreementBill != null || r.billNo == null ? NO_BILL : r.billNo))
                .addContent(el("Bl_Acpt_Agrm_Bl_No", r.agreementBill)).addContent(el("TRN_ST_CD", trn))
                .addContent(el("Txn_Rslt_TpCd", r.error == null ? "0002" : "0001")).addContent(el("Txn_RsltCmnt", note))
                .addContent(el("FalRs", note)).addContent(el("TxnAmt", r.amount)).addContent(el("SignToAcpt_Psn_AccNo", r.signTo))
                .addContent(el("ExgBill_Plc_Bl_Amt", d != null ? amt(d.amount) : r.amount))
                .addContent(el("RcvPymtPs_AccNo", d != null ? d.payee.acct : r.signTo));
        String[] range = r.start != null ? new String[]{r.start, r.end} : d != null ? range(d) : new String[]{"0", "0"};
        g.addContent(el("SbBll_Rng_Strt_SN", range[0])).addContent(el("SbBll_Rng_End_SN", range[1]));
        if (d != null) {
            g.addContent(el("EBill_Bl_StCd", newGen ? DraftBook.draftStatus(d.status) : d.status))
                    .addContent(el("EBill_Bl_Crcl_IndCd", newGen ? DraftBook.transFlag(d.status) : ""))
                    .addContent(el("Acptr_DepBnk_BrNo", d.acceptor.bank));
        }
        if (r.op != null) {
            String date = r.op.date.format(DateTimeFormatter.BASIC_ISO_DATE);
            g.addContent(el("Pltfrm_Dt", date)).addContent(el("SignToAcpt_Dt", date)).addContent(el("TxnSrlNo", r.op.bizNo))
                    .addContent(el("Pltfrm_Txn_Tms", r.op.bizNo));
        }
        return g;
    }

    /** TRN_ST_CD of a step: 04 awaiting sign, 15 refused, 21 taken back; done: 17 settled (discount, payment), 14 signed, 12 processed */
    private static String trnStatus(Op op) {
        if (op.state == 'S') {
            return op.kind == Kind.DISCOUNT || op.kind == Kind.PAYMENT ? "17" : op.kind.awaitsSign() ? "14" : "12";
        }
        return op.state == 'P' ? "04" : op.state == 'C' ? "21" : op.kind == Kind.SIGN ? "12" : "15";
    }

    // ---------------------------------------------------------------- lists

    /** Drafts awaiting the account's answer to a step of the kind Bl_Ansr_TpCd names. */
    private List<Element> awaiting(Element rq, boolean newGen) {
        String acct = req(rq, "BkAcctQuery_GRP/Rltv_AccNo");
        Kind kind = answerKind(req(rq, "Bl_Ansr_TpCd"));
        List<Element> rows = new ArrayList<>();
        for (Draft d : book.drafts()) {
            Op p = d.pending;
            if (p != null && p.kind == kind && p.to.acct.equals(acct) && oldDrafts.contains(d.no) != newGen) {
                Element g = face(new Element("BkPjxx_GRP"), d, newGen).addContent(el("Bl_Aply_Psn_AccNm", p.from.name))
                        .addContent(el("Aply_Psn_AccNo", p.from.acct)).addContent(el("Aply_Psn_DepBnk_BrNo", p.from.bank))
                        .addContent(el("TxnSrlNo", p.bizNo)).addContent(el("Pltfrm_Dt", p.date.format(DateTimeFormatter.BASIC_ISO_DATE)))
                        .addContent(el("SignToAcpt_Psn_AccNo", p.to.acct)).addContent(el("SignToAcptPsnDBnkBrNo", p.to.bank))
                        .addContent(el("TxnAmt", amt(p.amount)));
                rows.add(g);
            }
        }
        return rows;
    }

    private List<Element> holdings(Element rq, boolean newGen) {
        String acct = req(rq, "BkAcctQuery_GRP/Rltv_AccNo");
        List<Element> rows = new ArrayList<>();
        for (Draft d : book.drafts()) {
            if (d.holder.acct.equals(acct) && oldDrafts.contains(d.no) != newGen) {
                rows.add(face(new Element("BkPjxx_GRP"), d, newGen));
            }
        }
        return rows;
    }

    /** P1CPEQ620 old generation: Qry_Tp 1 holdings, 2 awaiting sign, 3 one draft; each with its history (Hist_GRP). */
    private void oldList(Element rq, Element header, Element rs) {
        String type = req(rq, "Qry_Tp");
        List<Element> rows;
        if ("1".equals(type)) {
            rows = holdings(rq, false);
        } else if ("2".equals(type)) {
            rows = awaiting(rq, false);
        } else if ("3".equals(type)) {
            rows = new ArrayList<>();
            rows.add(face(new Element("BkPjxx_GRP"), draft(req(rq, "Bill_No"), false), false));
        } else {
            throw new Fail("2005", "查询类型Qry_Tp[" + type + "]错误");
        }
        for (Element row : rows) {
            row.addContent(history(book.draft(text(row, "Bill_No")), "Hist_GRP"));
        }
        page(rq, header, rs, rows);
    }

    /** Rec_In_Page rows of page PAGE_JUMP; TOTAL_PAGE goes into the header. */
    private void page(Element rq, Element header, Element rs, List<Element> rows) {
        int size = Math.max(1, number(text(rq, "Rec_In_Page"), 200));
        int page = Math.max(1, number(text(header, "PAGE_JUMP"), 1));
        totalPage = (rows.size() + size - 1) / size;
        rs.addContent(new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))));
    }

    /** The answered endorsements, discounts, pledges and releases of a draft, oldest first. */
    private List<Element> history(Draft d, String group) {
        List<Element> rows = new ArrayList<>();
        for (Op op : book.ops()) {
            if (op.draft == d && op.kind.behave != null && (op.state == 'S' || op.state == 'R')) {
                rows.add(new Element(group).addContent(el("EBill_Hist_Bhvr_TpCd", op.kind.behave))
                        .addContent(el("Bl_Ansr_Dt", op.date.format(DateTimeFormatter.BASIC_ISO_DATE)))
                        .addContent(el("EBillFrbdTrsferMarkCd", op.endorseFlag == null ? d.endorseFlag : op.endorseFlag))
                        .addContent(el("Bl_Aply_Psn_AccNm", op.from.name)).addContent(el("Aply_Psn_AccNo", op.from.acct))
                        .addContent(el("Aply_Psn_DepBnk_BrNo", op.from.bank)).addContent(el("BlSignToAcptPsn_AccNm", op.to.name))
                        .addContent(el("SignToAcpt_Psn_AccNo", op.to.acct)).addContent(el("SignToAcptPsnDBnkBrNo", op.to.bank))
                        .addContent(el("Bl_Ansr_IDCd", op.state == 'S' ? "SU00" : "SU01")));
            }
        }
        return rows;
    }

    /** The face of a draft (票面): amounts, dates, statuses, sub-range and its parties. */
    private static Element face(Element g, Draft d, boolean newGen) {
        String[] range = range(d);
        g.addContent(el("Bill_No", d.no)).addContent(el("ExgBill_Plc_Bl_CtCd", d.type)).addContent(el("ExgBill_Plc_Bl_Amt", amt(d.amount)))
                .addContent(el("IssuOfPpr_Dt", d.issue.format(DateTimeFormatter.BASIC_ISO_DATE)))
                .addContent(el("Bill_ExDat", d.due.format(DateTimeFormatter.BASIC_ISO_DATE)))
                .addContent(el("EBillFrbdTrsferMarkCd", d.endorseFlag)).addContent(el("BlGrdBagCrcl_Prmt_Ind", d.split))
                .addContent(el("SbBll_Rng_Strt_SN", range[0])).addContent(el("SbBll_Rng_End_SN", range[1]))
                .addContent(el("EBill_Bl_StCd", newGen ? DraftBook.draftStatus(d.status) : d.status))
                .addContent(el("EBill_Bl_Crcl_IndCd", newGen ? DraftBook.transFlag(d.status) : ""));
        parties(g, d.drawer, d.acceptor, d.payee, d.holder);
        return g;
    }

    private static void parties(Element g, Party drawer, Party acceptor, Party payee, Party holder) {
        g.addContent(el("Bl_Rmtr_AccNm", drawer.name)).addContent(el("Rmtr_AcNoInf", drawer.acct)).addContent(el("Rmtr_DepBnk_BrNo", drawer.bank))
                .addContent(el("Bl_Acptr_AccNm", acceptor.name)).addContent(el("Acptr_AcNoInf", acceptor.acct))
                .addContent(el("Acptr_DepBnk_BrNo", acceptor.bank)).addContent(el("Acptr_DpBkNm", CCB_BANK_NO.equals(acceptor.bank) ? CCB_NAME : ""))
                .addContent(el("Bl_RcvPymtPs_AccNm", payee.name)).addContent(el("RcvPymtPs_AccNo", payee.acct)).addContent(el("RPPDBnk_BrNo", payee.bank));
        if (holder != null) {
            g.addContent(el("Bl_BillHldr_AccNm", holder.name)).addContent(el("BillHldr_AcNoInf", holder.acct))
                    .addContent(el("BillHldr_DepBnk_BrNo", holder.bank));
        }
    }

    // ---------------------------------------------------------------- discount trial

    /** P1CPEQ540 / P1CPEQ640: interest = amount x rate% x days / 360 (days from today to the due date), per draft. */
    private void trial(Element rq, Element rs, boolean newGen) {
        for (Element g : groups(rq)) {
            Row r = row(g);
            Element out = new Element("Rslt_GRP").addContent(el("Txn_SN", r.sn)).addContent(el("Bill_No", r.billNo));
            try {
                Draft d = draft(r.billNo, newGen);
                BigDecimal amount = positive(r.amount, "TxnAmt");
                if ("0".equals(d.range()) && amount.compareTo(d.amount) != 0) {
                    throw new Fail("2005", "金额[" + r.amount + "]与票据[" + d.no + "]金额[" + amt(d.amount) + "]不符");
                }
                BigDecimal rate = positive(text(g, "Dscnt_IntRt"), "贴现利率");
                long days = ChronoUnit.DAYS.between(LocalDate.now(DraftBook.CHINA), date(text(g, "Bill_ExDat"), "到期日"));
                if (days <= 0) {
                    throw new Fail("2005", "票据[" + d.no + "]已到期");
                }
                BigDecimal interest = amount.multiply(rate).multiply(BigDecimal.valueOf(days)).divide(BigDecimal.valueOf(36000), 2, RoundingMode.HALF_UP);
                out.addContent(el("TRN_ST_CD", "12")).addContent(el("Int_Dys", String.valueOf(days)))
                        .addContent(el("Dscnt_Int", amt(interest))).addContent(el("Actl_Pymt_Amt", amt(amount.subtract(interest))));
            } catch (Fail e) {
                out.addContent(el("TRN_ST_CD", "22")).addContent(el("Txn_RsltCmnt", e.code + " " + e.getMessage()));
            }
            rs.addContent(out);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Draft draft(String no, boolean newGen) {
        Draft d = book.draft(no);
        if (oldDrafts.contains(d.no) == newGen) {
            throw new Fail("2005", "票据[" + no + "]不是" + (newGen ? "新一代" : "电票一代") + "票据");
        }
        return d;
    }

    private String batchNo() {
        return "CCIP" + LocalDate.now(DraftBook.CHINA).format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%08d", ++seq);
    }

    private static List<Element> groups(Element rq) {
        List<Element> groups = rq.getChildren("BkPjxx_GRP");
        if (groups.isEmpty()) {
            throw new Fail("2001", "必输项[BkPjxx_GRP]为空");
        }
        return groups;
    }

    private static Row row(Element g) {
        Row r = new Row();
        r.sn = text(g, "Txn_SN");
        r.billNo = text(g, "Bill_No");
        r.amount = text(g, "TxnAmt");
        r.start = text(g, "SbBll_Rng_Strt_SN");
        r.end = text(g, "SbBll_Rng_End_SN");
        return r;
    }

    private static String[] range(Draft d) {
        String range = d.range();
        return "0".equals(range) ? new String[]{"0", "0"} : range.split(",");
    }

    private static Party party(String acct, String name, String bank) {
        if (acct == null || acct.trim().isEmpty()) {
            throw new Fail("2001", "必输项[" + name + "的账号]为空");
        }
        return new Party(acct.trim(), name, bank);
    }

    private static LocalDate date(String v, String what) {
        String s = v == null ? "" : v.trim().replace("-", "");
        try {
            return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            throw new Fail("2005", what + "[" + v + "]格式错误");
        }
    }

    private static BigDecimal positive(String v, String what) {
        BigDecimal n;
        try {
            n = new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            throw new Fail("2005", what + "[" + v + "]不是数字");
        }
        if (n.signum() <= 0) {
            throw new Fail("2005", what + "[" + v + "]须大于0");
        }
        return n;
    }

    private static int number(String v, int dflt) {
        try {
            return v.isEmpty() ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail("2005", "[" + v + "]不是整数");
        }
    }

    private static String amt(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String req(Element e, String path) {
        String v = text(e, path);
        if (v.isEmpty()) {
            throw new Fail("2001", "必输项[" + path + "]为空");
        }
        return v;
    }

    /** Trimmed text of the element at a/b/c below e, "" when there is none. */
    private static String text(Element e, String path) {
        int slash = path.indexOf('/');
        Element child = e == null ? null : e.getChild(slash < 0 ? path : path.substring(0, slash));
        if (slash >= 0) {
            return text(child, path.substring(slash + 1));
        }
        return child == null ? "" : child.getTextTrim();
    }

    private static Element el(String name, String value) {
        return new Element(name).setText(value == null ? "" : value);
    }
}
