// Stand-in for CIB's front-end processor (兴业银行 CsiiProxy: FOX XML over HTTP POST, GBK), written from the requests and parsers of 006_dc.
// Every transaction code the CIB_DC classes send is answered from the draft book (DraftBook); errors come back in STATUS.
package kd.ebg.stubs.banks.cib;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ebg.stubs.banks.DraftBook;
import kd.ebg.stubs.banks.StubServer;
import kd.ebg.stubs.banks.DraftBook.Draft;
import kd.ebg.stubs.banks.DraftBook.Fail;
import kd.ebg.stubs.banks.DraftBook.FinApp;
import kd.ebg.stubs.banks.DraftBook.Kind;
import kd.ebg.stubs.banks.DraftBook.Op;
import kd.ebg.stubs.banks.DraftBook.Party;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class CibHandler implements StubServer.Protocol {

    private static final DateTimeFormatter OLD_DATE = DateTimeFormatter.ISO_LOCAL_DATE;
    private static final DateTimeFormatter NEW_DATE = DateTimeFormatter.BASIC_ISO_DATE;
    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([A-Za-z0-9_\\-]+)[\"']");
    /** Stand-in's margin-deposit rate (年利率 %) for online-financing margins. */
    private static final String MARGIN_RATE = "1.35";
    static final String CIB_BANK_NO = "309391000011";
    static final String CIB_NAME = "兴业银行股份有限公司";

    private interface Tx {
        Element run(String trnuid, Element body);
    }

    private interface Counterparty {
        Party of(Element body, Element content, Draft d, String acct);
    }

    /** Transactions the gateway's codeless engine packs for CIB (see codeless()) and the draft fields its answer gives back. */
    private static final Set<String> CODELESS = new HashSet<>(java.util.Arrays.asList("NEWEBACPTTRNRQ", "NEWEBCOLLTRNRQ", "NEWEBCANCLTRNRQ"));
    private static final String[] CODELESS_ECHO = {"bankRefKey", "bankRefDate", "billNo", "startNo", "endNo", "subRange",
            "noteStatus", "cirStatus", "rspserialno"};

    private final DraftBook book = new DraftBook(CIB_BANK_NO);
    private final Map<String, Tx> txs = new HashMap<>();

    public CibHandler() {
        // old generation (电票一代)
        txs.put("EBDRAWTRNRQ", this::oldRegister);
        txs.put("EBACPTTRNRQ", (t, b) -> apply(t, b, Kind.ACCEPT, "ACCTID", false, null));
        txs.put("EBCOLLTRNRQ", (t, b) -> apply(t, b, Kind.RECEIVE, "ACCTID", false, null));
        txs.put("EBCANCLTRNRQ", (t, b) -> apply(t, b, Kind.REVOKE, "ACCTID", false, null));
        txs.put("EBENDRSTRNRQ", (t, b) -> apply(t, b, Kind.ENDORSE, "ENDRSRACCTID", false,
                (body, c, d, a) -> party(body.getChild("ENDRSEACCT"), "ACCTID", "NAME", "BANKNUM", true)));
        txs.put("EBDISCNTTRNRQ", (t, b) -> {
            positive(b, "INTRSTRATE");
            return apply(t, b, Kind.DISCOUNT, "ACCTFROM/ACCTID", false,
                    (body, c, d, a) -> party(body.getChild("ACCTTO"), "ACCTID", "NAME", "BANKNUM", false));
        });
        txs.put("EBIMPAWNTRNRQ", (t, b) -> apply(t, b, Kind.PLEDGE, "ACCTFROM/ACCTID", false,
                (body, c, d, a) -> party(body.getChild("ACCTTO"), "ACCTID", "NAME", "BANKNUM", false)));
        txs.put("EBIMPAWNCANCLTRNRQ", (t, b) -> apply(t, b, Kind.RELEASE, "ACCTID", false, null));
        txs.put("EBCUEPAYTRNRQ", (t, b) -> apply(t, b, Kind.PAYMENT, "ACCTID", false, null));
        txs.put("EBRECEDETRNRQ", (t, b) -> cancel(t, b, false));
        txs.put("EBSIGNTRNRQ", (t, b) -> sign(t, b, false));
        txs.put("EBOPRNQUERYTRNRQ", (t, b) -> cancellable(b, false));
        txs.put("EBBATCHSTATUSTRNRQ", this::batchStatus);
        txs.put("EBSTMTQUERYTRNRQ", this::stepQuery);
        txs.put("EBSIGNQUERYTRNRQ", (t, b) -> awaiting(b, false));
        txs.put("EBBACKQUERYTRNRQ", (t, b) -> history(b, false));
        txs.put("DRAWFINANCETRNRQ", (t, b) -> finApply(t, b, false));
        txs.put("QUERYDRAWFINANCETRNRQ", (t, b) -> finResult(b, false));
        txs.put("CONFIRMDRAWFINTRNRQ", (t, b) -> finConfirm(b, false));
        txs.put("QUERYDRAWFINLISTTRNRQ", (t, b) -> finList(b));
        txs.put("QUERYDRAWFINDTLTRNRQ", (t, b) -> finDetail(b, false));
        // new generation (新一代票据)
        txs.put("NEWEBDRAWTRNRQ", this::newRegister);
        txs.put("NEWEBACPTTRNRQ", (t, b) -> apply(t, b, Kind.ACCEPT, "ACCTID", true, null));
        txs.put("NEWEBCOLLTRNRQ", (t, b) -> apply(t, b, Kind.RECEIVE, "ACCTID", true, null));
        txs.put("NEWEBCANCLTRNRQ", (t, b) -> apply(t, b, Kind.REVOKE, "ACCTID", true, null));
        txs.put("NEWEBENDRSTRNRQ", (t, b) -> apply(t, b, Kind.ENDORSE, "ACCTID", true,
                (body, c, d, a) -> party(c, "ENDRSEACCTID", "ENDRSENAME", "ENDRSEBANKNUM", true)));
        txs.put("NEWEBDISCNTTRNRQ", (t, b) -> {
            positive(b, "INTRSTRATE");
            return apply(t, b, Kind.DISCOUNT, "ACCTID", true,
                    (body, c, d, a) -> new Party("0", "", req(body, "DSCNTBRHBANKNO")));
        });
        txs.put("XETDISCNTTRNRQ", (t, b) -> {
            positive(b, "DSCNT_RATE");
            return apply(t, b, Kind.DISCOUNT, "ACCTID", true,
                    (body, c, d, a) -> new Party("0", CIB_NAME, CIB_BANK_NO));
        });
        txs.put("NEWEBIMPAWNTRNRQ", (t, b) -> apply(t, b, Kind.PLEDGE, "ACCTID", true,
                (body, c, d, a) -> party(c, "PLDGEBRACCTID", "PLDGEBRACCTNAME", "PLDGEBRBANKNO", false)));
        txs.put("NEWEBIMPAWNCANCLTRNRQ", (t, b) -> apply(t, b, Kind.RELEASE, "ACCTID", true, null));
        txs.put("NEWEBCUEPAYTRNRQ", (t, b) -> apply(t, b, Kind.PAYMENT, "ACCTID", true, null));
        txs.put("NEWEBRECEDETRNRQ", (t, b) -> cancel(t, b, true));
        txs.put("NEWEBSIGNTRNRQ", (t, b) -> sign(t, b, true));
        txs.put("RDYCANCELQUERYTRNRQ", (t, b) -> cancellable(b, true));
        txs.put("NEWEBOPRNQUERYTRNRQ", (t, b) -> operable(b));
        txs.put("NEWEBBIZPROCESSSTSQUERYTRNRQ", (t, b) -> processStatus(b));
        txs.put("NEWEBFACEQUERYTRNRQ", (t, b) -> face(b));
        txs.put("RDYRSPQUERYTRNRQ", (t, b) -> awaiting(b, true));
        txs.put("NEWEBBHVRQUERYTRNRQ", (t, b) -> holdings(b));
        txs.put("NEWEBBACKQUERYTRNRQ", (t, b) -> history(b, true));
        txs.put("NEWEBDRAWFINANCETRNRQ", (t, b) -> finApply(t, b, true));
        txs.put("NEWEBQUERYDRAWFINANCETRNRQ", (t, b) -> finResult(b, true));
        txs.put("NEWEBCONFIRMDRAWFINTRNRQ", (t, b) -> finConfirm(b, true));
        txs.put("NEWEBQUERYDRAWFINDTLTRNRQ", (t, b) -> finDetail(b, true));
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String charset = "GBK";
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split("[;\\s]")[0];
        }
        if (ex.getRequestURI().getPath().endsWith("/download")) {
            download(ex, charset);
            return;
        }
        byte[] raw = StubServer.readBody(ex);
        String head = new String(raw, 0, Math.min(raw.length, 200), StandardCharsets.ISO_8859_1).trim();
        Matcher m = XML_ENCODING.matcher(head);
        if (m.find()) {
            charset = m.group(1);
        }
        Element answer;
        try {
            String xml = new String(raw, Charset.forName(charset)).trim().replaceFirst("^<\\?xml[^>]*\\?>", "");
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setExpandEntities(false);
            Element root = builder.build(new StringReader(xml)).getRootElement();
            answer = "Message".equals(root.getName()) ? codeless(root) : answer(root);
        } catch (Exception e) {
            answer = new Element("FOX").addContent(signOn("1001", "报文格式错误：" + e.getMessage()));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLOutputter(Format.getRawFormat().setEncoding(charset)).output(new Document(answer), out);
        StubServer.reply(ex, 200, "text/xml; charset=" + charset, out.toByteArray());
    }

    /** The contract file of an online-financing application: /download?fileId=..&fileName=.. */
    private void download(HttpExchange ex, String charset) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String fileId = StubServer.queryParam(query, "fileId", charset);
        String fileName = StubServer.queryParam(query, "fileName", charset);
        FinApp app = book.appByFile(fileId, fileName);
        if (app == null) {
            StubServer.reply(ex, 404, "text/plain; charset=UTF-8", ("no file " + fileId + " " + fileName).getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + app.fileName + "\"");
        StubServer.reply(ex, 200, "application/octet-stream", app.file);
    }

    private Element answer(Element root) {
        Element sonrq = root.getChild("SIGNONMSGSRQV1") == null ? null : root.getChild("SIGNONMSGSRQV1").getChild("SONRQ");
        String signError = null;
        if (sonrq == null) {
            signError = "缺少签到信息SIGNONMSGSRQV1/SONRQ";
        } else {
            // Sign-on here only checks that CID, USERID and USERPASS are non-empty and never
            // verifies them, so any non-empty password is accepted, unlike a real bank front end,
            // which rejects wrong credentials.
            for (String f : new String[]{"CID", "USERID", "USERPASS"}) {
                if (text(sonrq, f).isEmpty()) {
                    signError = "签到失败：" + f + "为空";
                    break;
                }
            }
        }
        Element fox = new Element("FOX");
        fox.addContent(signError == null ? signOn("0", "") : signOn("3001", signError));
        for (Element set : new ArrayList<>(root.getChildren())) {
            if (set.getName().equals("SIGNONMSGSRQV1")) {
                continue;
            }
            Element rsSet = new Element(set.getName().replace("RQV1", "RSV1"));
            fox.addContent(rsSet);
            for (Element rq : set.getChildren()) {
                rsSet.addContent(transact(rq, signError));
            }
        }
        return fox;
    }

    private Element transact(Element rq, String signError) {
        String name = rq.getName();
        Element rs = new Element(name.endsWith("RQ") ? name.substring(0, name.length() - 2) + "RS" : name + "RS");
        rs.addContent(el("TRNUID", text(rq, "TRNUID")));
        try {
            if (signError != null) {
                throw new Fail("3001", signError);
            }
            Tx tx = txs.get(name);
            if (tx == null) {
                throw new Fail("2000", "不支持的交易[" + name + "]");
            }
            String trnuid = req(rq, "TRNUID");
            Element body = rq.getChild("RQBODY");
            if (body == null) {
                throw new Fail("2001", "必输项[RQBODY]为空");
            }
            Element rsBody;
            synchronized (book) {
                rsBody = tx.run(trnuid, body);
            }
            rs.addContent(status("0", "处理成功！"));
            if (rsBody != null) {
                rs.addContent(rsBody);
            }
        } catch (Fail f) {
            rs.addContent(status(f.code, f.getMessage()));
        }
        return rs;
    }

    /**
     * The gateway codeless engine's simple message (CodeLessMessage: Head/structId, Body/Record per draft, fields as
     * BussinessToMap names them), for the new-generation payable steps packed by it. Each Record is one draft, its
     * reserved1 the client reference the process-status query asks for later. Answer: Head code/msg for the exchange,
     * per Record bankDetailSeqId, code (0001 submitted, else the bank's error code), msg and the draft fields echoed
     * (noteStatus/cirStatus from the book, rspserialno the bank's business number); a single Record is mirrored in Body.
     */
    private Element codeless(Element root) {
        String structId = text(root, "Head/structId");
        Element head = new Element("Head").addContent(el("structId", structId));
        Element body = new Element("Body");
        Element answer = new Element("Message").addContent(head).addContent(body);
        List<Element> records = root.getChild("Body") == null ? new ArrayList<>() : root.getChild("Body").getChildren("Record");
        if (!CODELESS.contains(structId) || records.isEmpty()) {
            String msg = records.isEmpty() ? "必输项[Body/Record]为空" : "不支持的交易[" + structId + "]";
            head.addContent(el("code", records.isEmpty() ? "2001" : "2000")).addContent(el("msg", msg));
            return answer;
        }
        head.addContent(el("code", "0000")).addContent(el("msg", "交易成功"));
        for (Element r : records) {
            Element out = new Element("Record").addContent(el("bankDetailSeqId", text(r, "bankDetailSeqId")));
            Map<String, String> echo = new HashMap<>();
            for (String f : CODELESS_ECHO) {
                echo.put(f, text(r, f));
            }
            try {
                String ref = req(r, "reserved1");
                String no = req(r, "billNo");
                Element rq = new Element("RQBODY").addContent(el("ACCTID", text(r, "drawerAccNo")))
                        .addContent(new Element("CONTENT").addContent(el("DRAFTNO", no)).addContent(el("DRAFTAMT", text(r, "amount")))
                                .addContent(el("DRAFTRANGE", text(r, "subRange"))).addContent(el("INDEX", text(r, "bankDetailSeqId"))));
                Draft d;
                synchronized (book) {
                    txs.get(structId).run(ref, rq);
                    d = book.draft(no);
                }
                for (Op op : book.ops()) {
                    if (ref.equals(op.trnuid) && op.draft == d) {
                        echo.put("rspserialno", op.bizNo);
                    }
                }
                echo.put("noteStatus", DraftBook.draftStatus(d.status));
                echo.put("cirStatus", DraftBook.transFlag(d.status));
                out.addContent(el("code", "0001")).addContent(el("msg", "已提交：" + DraftBook.statusName(d.status)));
            } catch (Fail f) {
                out.addContent(el("code", f.code)).addContent(el("msg", f.getMessage()));
            }
            for (String f : CODELESS_ECHO) {
                out.addContent(el(f, echo.get(f)));
            }
            body.addContent(out);
        }
        if (records.size() == 1) {
            for (Element f : body.getChild("Record").getChildren()) {
                body.addContent(f.clone());
            }
        }
        return answer;
    }

    private static Element signOn(String code, String message) {
        Element sonrs = new Element("SONRS").addContent(status(code, message))
                .addContent(el("DTSERVER", LocalDateTime.now(DraftBook.CHINA).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))))
                .addContent(el("LANGUAGE", "CHS"));
        return new Element("SIGNONMSGSRSV1").addContent(sonrs);
    }

    private static Element status(String code, String message) {
        return new Element("STATUS").addContent(el("CODE", code))
                .addContent(el("SEVERITY", "0".equals(code) ? "INFO" : "ERROR"))
                .addContent(el("MESSAGE", message));
    }

    // ---------------------------------------------------------------- register

    private Element oldRegister(String trnuid, Element b) {
        String acct = actor(b, "DRAWACCTID");
        String type = draftType(req(b, "BILLTYPE"));
        List<Element> cs = contents(b, true);
        checkTotals(b, cs, "BILLAMT");
        List<Draft> list = new ArrayList<>();
        for (Element c : cs) {
            Draft d = new Draft();
            d.type = type;
            d.index = text(c, "INDX");
            d.amount = positive(c, "BILLAMT");
            d.issue = text(c, "DRAWDATE").isEmpty() ? LocalDate.now(DraftBook.CHINA) : date(c, "DRAWDATE");
            d.due = due(c, "DUEDATE", d.issue);
            d.endorseFlag = text(c, "NEGTBL");
            d.drawer = new Party(acct, "", "");
            d.payee = party(c.getChild("PAYEEACCT"), "ACCTID", "NAME", "BANKNUM", true);
            d.acceptor = party(c.getChild("ACACCT"), "ACCTID", "NAME", "BANKNUM", false);
            list.add(d);
        }
        for (Draft d : list) {
            book.register(d, trnuid, "05".equals(text(b, "TYPE")));
        }
        return null;
    }

    private Element newRegister(String trnuid, Element b) {
        String acct = actor(b, "ACCTID");
        List<Draft> list = new ArrayList<>();
        for (Element c : contents(b, true)) {
            Draft d = new Draft();
            d.type = draftType(req(c, "DRAFTTYPE"));
            d.index = req(c, "APPLYID");
            d.amount = positive(c, "DRAFTAMT");
            d.issue = LocalDate.now(DraftBook.CHINA);
            d.due = due(c, "DUEDATE", d.issue);
            d.endorseFlag = text(c, "ENDORSEFLAG");
            d.split = "1".equals(text(c, "SPLITFLAG")) ? "1" : "0";
            d.drawer = new Party(acct, "", "");
            d.payee = party(c, "PAYEEACCTID", "PAYEEACCTNAME", "PAYEEBANKNO", true);
            d.acceptor = party(c, "ACCEPTERACCTID", "ACCEPTERACCTNAME", "ACCEPTERBANKNO", false);
            list.add(d);
        }
        for (Draft d : list) {
            book.register(d, trnuid, "05".equals(text(b, "TYPE")));
        }
        return null;
    }

    // ---------------------------------------------------------------- steps on drafts

    /**
     * One step on each CONTENT's draft, all or nothing: accept, receive, revoke, endorse, discount, pledge, release, payment.
     * The counterparty comes from the request (to) or, when null, from the draft.
     */
    private Element apply(String trnuid, Element b, Kind kind, String acctPath, boolean newGen, Counterparty to) {
        String acct = actor(b, acctPath);
        List<Element> cs = contents(b, newGen);
        if (!newGen && kind != Kind.RELEASE) {
            checkTotals(b, cs, "BILLAMT");
        }
        String noTag = !newGen ? "BILLCODE" : text(b, "CONTENT/DRAFT_NO").isEmpty() ? "DRAFTNO" : "DRAFT_NO";
        String amtTag = !newGen ? "BILLAMT" : "DRAFT_NO".equals(noTag) ? "DSCNT_DRAFT_AMT" : "DRAFTAMT";
        String rangeTag = "DRAFT_NO".equals(noTag) ? "SUB_DRAFT_INTERVAL" : "DRAFTRANGE";
        List<Object[]> plan = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Element c : cs) {
            Draft d = book.draft(req(c, noTag));
            if (!seen.add(d.no)) {
                throw new Fail("2005", "票据[" + d.no + "]在同一请求中重复");
            }
            checkAmount(d, text(c, amtTag));
            checkRange(d, text(c, rangeTag));
            book.check(kind, d, acct);
            Party other = to != null ? to.of(b, c, d, acct) : counterparty(kind, d, acct);
            if (to != null && acct.equals(other.acct)) {
                throw new Fail("2005", "交易对手不能为申请人本身");
            }
            String index = text(c, newGen ? "INDEX" : "INDX");
            plan.add(new Object[]{d, other, index, newGen ? text(c, "ENDORSEFLAG") : text(b, "NEGTBL")});
        }
        for (Object[] p : plan) {
            Draft d = (Draft) p[0];
            Party from = acct.equals(d.holder.acct) ? d.holder : new Party(acct, "", "");
            Op op = book.apply(kind, d, from, (Party) p[1], trnuid, (String) p[2]);
            if (kind == Kind.ENDORSE && !((String) p[3]).isEmpty()) {
                op.endorseFlag = (String) p[3];
            }
        }
        return null;
    }

    private static Party counterparty(Kind kind, Draft d, String acct) {
        switch (kind) {
            case ACCEPT:
            case PAYMENT:
                return d.acceptor;
            case RECEIVE:
                return d.payee;
            case RELEASE:
                return acct.equals(d.holder.acct) ? d.pledgee : d.holder;
            default:
                return null;
        }
    }

    /** The applicant takes back a pending step (撤回), named by its business number SEQ / BIZNO. */
    private Element cancel(String trnuid, Element b, boolean newGen) {
        String acct = actor(b, "ACCTID");
        List<Op> targets = new ArrayList<>();
        List<String> indexes = new ArrayList<>();
        for (Element c : contents(b, true)) {
            Op op = book.op(req(c, newGen ? "BIZNO" : "SEQ"));
            String no = req(c, newGen ? "DRAFTNO" : "BILLCODE");
            if (!op.draft.no.equals(no)) {
                throw new Fail("2006", "业务编号[" + op.bizNo + "]不属于票据[" + no + "]");
            }
            String typeTag = newGen ? "BIZTYPE" : "BUSINESSTYPE";
            Kind kind = newGen ? Kind.byNew(req(c, typeTag)) : Kind.byCancel(req(c, typeTag));
            if (kind != op.kind) {
                throw new Fail("2005", "业务类型[" + text(c, typeTag) + "]与业务编号[" + op.bizNo + "]不符");
            }
            if (op.state != 'P') {
                throw new Fail("2003", "业务[" + op.bizNo + "]已处理，不可撤回");
            }
            if (!acct.equals(op.from.acct)) {
                throw new Fail("2004", "账号不是业务[" + op.bizNo + "]的申请人");
            }
            targets.add(op);
            indexes.add(text(c, "INDX"));
        }
        for (int i = 0; i < targets.size(); i++) {
            book.cancel(targets.get(i), trnuid, indexes.get(i));
        }
        return null;
    }

    /** The counterparty signs (SU00) or refuses a pending step named by BIZFLAG / RSPBIZNO. */
    private Element sign(String trnuid, Element b, boolean newGen) {
        String acct = actor(b, "ACCTID");
        List<Object[]> plan = new ArrayList<>();
        for (Element c : contents(b, true)) {
            String no = req(c, newGen ? "DRAFTNO" : "BILLCODE");
            String ref = text(c, newGen ? "RSPBIZNO" : "BIZFLAG");
            Op op = ref.isEmpty() ? book.draft(no).pending : book.op(ref);
            if (op == null || op.state != 'P') {
                throw new Fail("2003", "票据[" + no + "]没有待签收业务" + (ref.isEmpty() ? "" : "[" + ref + "]"));
            }
            if (!op.draft.no.equals(no)) {
                throw new Fail("2006", "业务编号[" + op.bizNo + "]不属于票据[" + no + "]");
            }
            String typeTag = newGen ? "RSPBIZTYPE" : "BUSINESSTYPE";
            Kind kind = newGen ? Kind.byNew(req(c, typeTag)) : Kind.byOld(req(c, typeTag));
            if (kind != op.kind) {
                throw new Fail("2005", "签收业务类型[" + text(c, typeTag) + "]与待签收业务不符");
            }
            if (!acct.equals(op.to.acct)) {
                throw new Fail("2004", "账号不是业务[" + op.bizNo + "]的签收人");
            }
            String flag = newGen ? req(c, "RSPFLAG") : req(b, "SIGNRSLT");
            if (!flag.equals("SU00") && !flag.equals("SU01")) {
                throw new Fail("2005", "签收标志[" + flag + "]错误，应为SU00或SU01");
            }
            plan.add(new Object[]{op, "SU00".equals(flag), text(c, "INDX")});
        }
        for (Object[] p : plan) {
            book.sign((Op) p[0], (Boolean) p[1], trnuid, (String) p[2]);
        }
        Element xfer = new Element("XFERPRCSTS").addContent(el("XFERPRCCODE", "WAIT_FOR_AUDIT"))
                .addContent(el("DTXFERPRC", LocalDateTime.now(DraftBook.CHINA).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))))
                .addContent(el("MESSAGE", "签收指令已受理，共" + plan.size() + "笔"));
        return new Element("RSBODY").addContent(xfer);
    }

    // ---------------------------------------------------------------- queries

    /** Pending steps the account started, that it may still take back (SEQ / RDYCANCELBIZNO for the cancel). */
    private Element cancellable(Element b, boolean newGen) {
        String acct = actor(b, "ACCTID");
        String typeTag = newGen ? "RDYCANCELBIZTYPE" : "BUSINESSTYPE";
        Kind kind = newGen ? Kind.byNew(req(b, typeTag)) : Kind.byCancel(req(b, typeTag));
        if (kind == null || !kind.awaitsSign()) {
            throw new Fail("2005", "业务类型[" + text(b, typeTag) + "]不可撤回");
        }
        String no = text(b, newGen ? "DRAFTNO" : "BILLCODE");
        List<Element> rows = new ArrayList<>();
        for (Op op : book.ops()) {
            if (op.kind != kind || op.state != 'P' || !acct.equals(op.from.acct) || (!no.isEmpty() && !no.equals(op.draft.no))) {
                continue;
            }
            if (newGen) {
                rows.add(new Element("CONTENT").addContent(el("DRAFTNO", op.draft.no)).addContent(el("DRAFTRANGE", op.draft.range()))
                        .addContent(el("RDYCANCELBIZNO", op.bizNo)).addContent(el("DRAFTAMT", amt(op.draft.amount)))
                        .addContent(el("REQDATE", op.date.format(NEW_DATE))));
            } else {
                rows.add(new Element("CONTENT").addContent(el("BILLCODE", op.draft.no)).addContent(el("BILLAMT", amt(op.draft.amount)))
                        .addContent(el("SEQ", op.bizNo)).addContent(el("BIZFLAG", op.bizNo))
                        .addContent(el("APPDATE", op.date.format(OLD_DATE))));
            }
        }
        return page(b, rows);
    }

    /** Drafts the account may start the given step on now (可操作票据). */
    private Element operable(Element b) {
        String acct = actor(b, "ACCTID");
        Kind kind = Kind.byNew(req(b, "RDYAPPLYBIZTYPE"));
        if (kind == null || kind.cancelType == null) {
            throw new Fail("2005", "业务类型[" + text(b, "RDYAPPLYBIZTYPE") + "]错误");
        }
        String no = text(b, "DRAFTNO");
        List<Element> rows = new ArrayList<>();
        for (Draft d : book.drafts()) {
            if (!no.isEmpty() && !no.equals(d.no)) {
                continue;
            }
            try {
                book.check(kind, d, acct);
            } catch (Fail f) {
                continue;
            }
            rows.add(new Element("CONTENT").addContent(el("DRAFTNO", d.no)).addContent(el("DRAFTRANGE", d.range()))
                    .addContent(el("SPLITFLAG", d.split)).addContent(el("DRAFTAMT", amt(d.amount)))
                    .addContent(el("DRAFTTYPE", d.type)).addContent(el("DUEDATE", d.due.format(NEW_DATE))));
        }
        return page(b, rows);
    }

    /** Old batch status by client reference: the drafts of that request and their status now. */
    private Element batchStatus(String trnuid, Element b) {
        actor(b, "ACCTID");
        String ref = req(b, "CLIENTREF");
        List<Element> rows = new ArrayList<>();
        for (Op op : byRef(ref, null)) {
            book.tick(op.draft);
            String st = op.draft.status;
            rows.add(new Element("CONTENT").addContent(el("INDX", op.index)).addContent(el("BILLCODE", op.draft.no))
                    .addContent(el("BILLSTATUS", st)).addContent(el("RSLTID", op.state == 'S' || op.state == 'P' ? "0" : "1"))
                    .addContent(el("RSLTMSG", DraftBook.statusName(st) + describe(op))));
        }
        return page(b, rows);
    }

    /** Old step query (EBSTMTQUERYTRNRQ): steps of one kind the account sent (01) or received (02). */
    private Element stepQuery(String trnuid, Element b) {
        String acct = actor(b, "ACCTID");
        String operType = req(b, "OPERTYPE");
        Kind kind = Kind.byOld(req(b, "BUSINESSTYPE"));
        if (kind == null || !("01".equals(operType) || "02".equals(operType))) {
            throw new Fail("2005", "业务类型[" + text(b, "BUSINESSTYPE") + "]或操作类型[" + operType + "]错误");
        }
        String no = text(b, "BILLCODE");
        LocalDate from = no.isEmpty() ? date(b, "DTSTART") : null;
        LocalDate to = no.isEmpty() ? date(b, "DTEND") : null;
        List<Element> rows = new ArrayList<>();
        for (Op op : book.ops()) {
            Party side = "01".equals(operType) ? op.from : op.to;
            if (op.kind != kind || side == null || !acct.equals(side.acct) || (!no.isEmpty() && !no.equals(op.draft.no))
                    || (from != null && (op.date.isBefore(from) || op.date.isAfter(to)))) {
                continue;
            }
            book.tick(op.draft);
            rows.add(new Element("CONTENT").addContent(el("BILLCODE", op.draft.no)).addContent(el("OPERTYPE", operType))
                    .addContent(el("BUSINESSTYPE", kind.oldType)).addContent(el("BILLAMT", amt(op.draft.amount)))
                    .addContent(el("BILLSTATUS", op.draft.status)).addContent(el("DEALSTATUS", dealStatus(op, operType)))
                    .addContent(el("APPDATE", op.date.format(OLD_DATE))));
        }
        return page(b, rows);
    }

    private static String dealStatus(Op op, String operType) {
        boolean send = "01".equals(operType);
        switch (op.state) {
            case 'P':
                return send ? "02" : "01";
            case 'R':
                return send ? "06" : "03";
            case 'C':
                return send ? "04" : "05";
            default:
                if (op.kind == Kind.PAYMENT) {
                    return send ? "07" : "06";
                }
                return !op.kind.awaitsSign() && send ? "03" : (send ? "05" : "02");
        }
    }

    /** New process status by client reference and business type. */
    private Element processStatus(Element b) {
        String ref = req(b, "CLIENTREF");
        Kind kind = Kind.byNew(req(b, "BIZTYPE"));
        if (kind == null) {
            throw new Fail("2005", "业务类型[" + text(b, "BIZTYPE") + "]错误");
        }
        List<Element> rows = new ArrayList<>();
        for (Op op : byRef(ref, kind)) {
            Draft d = op.draft;
            book.tick(d);
            rows.add(new Element("CONTENT").addContent(el("ISSUERGSTRNO", op.index)).addContent(el("BIZNO", op.bizNo))
                    .addContent(el("DRAFTNO", d.no)).addContent(el("DRAFTRANGE", d.range()))
                    .addContent(el("DRAFTSTATUS", DraftBook.draftStatus(d.status))).addContent(el("TRANSFLAG", DraftBook.transFlag(d.status)))
                    .addContent(el("CIBDRAFTSTATUS", DraftBook.cibStatus(d.status))).addContent(el("CPEBIZPRCSTS", processCode(op)))
                    .addContent(el("RSPREMARK", describe(op).substring(1))).addContent(el("BIZAPPPRCMSG", describe(op).substring(1))));
        }
        return page(b, rows);
    }

    private static String processCode(Op op) {
        switch (op.state) {
            case 'P':
                return "S01";
            case 'R':
                return op.kind == Kind.SIGN ? "S04" : "S05";
            case 'C':
                return "S07";
            default:
                if (op.kind == Kind.REGISTER || op.kind == Kind.REVOKE || op.kind == Kind.CANCEL) {
                    return "S02";
                }
                return op.kind == Kind.DISCOUNT ? "S06" : "S04";
        }
    }

    private static String describe(Op op) {
        switch (op.state) {
            case 'P':
                return "，已提交待对方签收";
            case 'R':
                return op.kind == Kind.SIGN ? "，已拒绝签收" : "，对方已拒绝";
            case 'C':
                return "，申请人已撤回";
            default:
                return op.kind.awaitsSign() ? "，对方已签收" : "，处理成功";
        }
    }

    private List<Op> byRef(String ref, Kind kind) {
        List<Op> list = new ArrayList<>();
        Set<Draft> drafts = new HashSet<>();
        for (Op op : book.ops()) {
            if (ref.equals(op.trnuid) && (kind == null ? drafts.add(op.draft) : op.kind == kind)) {
                list.add(op);
            }
        }
        if (list.isEmpty()) {
            throw new Fail("6421", "查询无数据：流水[" + ref + "]" + (kind == null ? "" : "业务类型[" + kind.newType + "]") + "无记录");
        }
        return list;
    }

    /** New draft face (票面) query. */
    private Element face(Element b) {
        actor(b, "ACCTID");
        Draft d = book.draft(req(b, "DRAFTNO"));
        checkRange(d, text(b, "DRAFTRANGE"));
        book.tick(d);
        return newDraftRow(new Element("RSBODY"), d);
    }

    /** Steps waiting for this account's signature (待签收). */
    private Element awaiting(Element b, boolean newGen) {
        String acct = actor(b, "ACCTID");
        String typeTag = newGen ? "RDYRSPBIZTYPE" : "BUSINESSTYPE";
        Kind kind = newGen ? Kind.byNew(req(b, typeTag)) : Kind.byOld(req(b, typeTag));
        if (kind == null || !kind.awaitsSign()) {
            throw new Fail("2005", "业务类型[" + text(b, typeTag) + "]错误");
        }
        String start = newGen ? "REQDTSTART" : "APPDTSTART/DTSTART";
        String end = newGen ? "REQDTEND" : "APPDTSTART/DTEND";
        LocalDate from = text(b, start).isEmpty() ? null : date(b, start);
        LocalDate to = text(b, end).isEmpty() ? null : date(b, end);
        List<Element> rows = new ArrayList<>();
        for (Op op : book.ops()) {
            if (op.kind != kind || op.state != 'P' || !acct.equals(op.to.acct)
                    || (from != null && op.date.isBefore(from)) || (to != null && op.date.isAfter(to))) {
                continue;
            }
            Draft d = op.draft;
            if (newGen) {
                Element row = newDraftRow(new Element("CONTENT"), d).addContent(el("RDYRSPBIZNO", op.bizNo))
                        .addContent(el("REQDATE", op.date.format(NEW_DATE))).addContent(el("LQMODE", "SM00"));
                row.addContent(new Element("REQINFO").addContent(el("ACCTID", op.from.acct)).addContent(el("ACCTNAME", op.from.name))
                        .addContent(el("BANKNO", op.from.bank)).addContent(el("BANKNAME", bankName(op.from))));
                rows.add(row);
            } else {
                rows.add(new Element("CONTENT").addContent(el("BILLCODE", d.no)).addContent(el("BILLTYPE", d.type))
                        .addContent(el("BILLAMT", amt(d.amount))).addContent(el("DRAWDATE", d.issue.format(OLD_DATE)))
                        .addContent(el("DUEDATE", d.due.format(OLD_DATE))).addContent(el("NEGTBL", d.endorseFlag))
                        .addContent(oldParty("DRAWERACCT", d.drawer)).addContent(oldParty("PAYEEACCT", d.payee))
                        .addContent(oldParty("ACPTRACCT", d.acceptor)).addContent(oldParty("PROPSRINFO", op.from))
                        .addContent(el("BIZFLAG", op.bizNo)).addContent(el("APPDATE", op.date.format(OLD_DATE))));
            }
        }
        return page(b, rows);
    }

    /** New holdings (持票) query: drafts held by the account. */
    private Element holdings(Element b) {
        String acct = actor(b, "ACCTID");
        if (!"03".equals(req(b, "BHVRTYPE"))) {
            throw new Fail("2005", "查询类型BHVRTYPE[" + text(b, "BHVRTYPE") + "]不支持，持票查询应为03");
        }
        String no = text(b, "DRAFTNO");
        String range = text(b, "DRAFTRANGE");
        List<Element> rows = new ArrayList<>();
        for (Draft d : book.drafts()) {
            if (acct.equals(d.holder.acct) && (no.isEmpty() || no.equals(d.no))
                    && (range.isEmpty() || "0".equals(range) || range.equals(d.range()))) {
                rows.add(newDraftRow(new Element("CONTENT"), d));
            }
        }
        return page(b, rows);
    }

    /** Endorsement history (背书信息), newest first. */
    private Element history(Element b, boolean newGen) {
        actor(b, "ACCTID");
        Draft d = book.draft(req(b, newGen ? "DRAFTNO" : "BILLCODE"));
        if (newGen) {
            checkRange(d, text(b, "DRAFTRANGE"));
        }
        List<Element> rows = new ArrayList<>();
        for (Op op : book.ops()) {
            if (op.draft != d || op.state != 'S' || op.kind.behave == null) {
                continue;
            }
            String flag = op.endorseFlag != null ? op.endorseFlag : d.endorseFlag;
            Element row;
            if (newGen) {
                row = new Element("CONTENT").addContent(el("BEHAVETYPE", op.kind.behave))
                        .addContent(el("BEHAVEDATE", op.date.format(NEW_DATE)))
                        .addContent(new Element("REQINFO").addContent(el("ACCTID", op.from.acct)).addContent(el("ACCTNAME", op.from.name))
                                .addContent(el("BANKNO", op.from.bank)))
                        .addContent(new Element("RSPINFO").addContent(el("ACCTID", op.to.acct)).addContent(el("ACCTNAME", op.to.name))
                                .addContent(el("BANKNO", op.to.bank)))
                        .addContent(el("BANENDFLAG", flag));
            } else {
                row = new Element("CONTENT").addContent(el("BUSINESSTYPE", op.kind.oldType))
                        .addContent(el("SIGNDATE", op.date.format(OLD_DATE)))
                        .addContent(oldParty("PROPSR", op.from).addContent(0, el("CUSTTYPE", custType(op.from))))
                        .addContent(oldParty("RCVRR", op.to).addContent(0, el("CUSTTYPE", custType(op.to))))
                        .addContent(el("NEGTBL", flag));
            }
            rows.add(0, row);
        }
        return page(b, rows);
    }

    // ---------------------------------------------------------------- online financing (在线融资出票)

    private Element finApply(String trnuid, Element b, boolean newGen) {
        FinApp app = new FinApp();
        app.trnuid = trnuid;
        app.acct = actor(b, "DRAWACCTID");
        if (!"301".equals(req(b, "BIZCODE"))) {
            throw new Fail("2005", "业务代码BIZCODE[" + text(b, "BIZCODE") + "]错误，应为301");
        }
        app.purpose = text(b, "FINPURPOSE");
        List<Element> cs = contents(b, true);
        checkTotals(b, cs, newGen ? "DRAFTAMT" : "BILLAMT");
        for (Element c : cs) {
            Draft d = new Draft();
            d.type = draftType(req(c, newGen ? "DRAFTTYPE" : "BILLTYPE"));
            if (!"AC01".equals(d.type)) {
                throw new Fail("2005", "在线融资出票仅支持银票AC01");
            }
            d.index = req(c, "INDX");
            d.amount = positive(c, newGen ? "DRAFTAMT" : "BILLAMT");
            d.issue = LocalDate.now(DraftBook.CHINA);
            d.due = due(c, "DUEDATE", d.issue);
            d.endorseFlag = text(c, newGen ? "ENDORSEFLAG" : "NEGTBL");
            d.split = "1".equals(text(c, "SPLITFLAG")) ? "1" : "0";
            d.drawer = new Party(app.acct, "", "");
            d.payee = party(c.getChild("PAYEEACCT"), "ACCTID", "NAME", "BANKNUM", true);
            d.acceptor = party(c.getChild("ACACCT"), "ACCTID", "NAME", "BANKNUM", false);
            app.drafts.add(d);
        }
        if (newGen && "Y".equals(text(b, "OPEN_MARGIN_ACCT_FLAG"))) {
            Element m = b.getChild("MARGIN_ACCT_INFO");
            if (m == null) {
                throw new Fail("2001", "必输项[MARGIN_ACCT_INFO]为空");
            }
            app.margin = true;
            app.marginPayer = new Party(req(m, "PAY_ACCT_ID"), req(m, "PAY_ACCT_NAME"), "");
            app.marginAmt = positive(m, "DEPOSITAMT");
            req(m, "OPENTYPE");
        }
        book.apply(app);
        return new Element("RSBODY").addContent(el("SRVRID", app.srvrid));
    }

    private Element finResult(Element b, boolean newGen) {
        FinApp app = book.app(req(b, "CLIENTREF"), "", "");
        Element body = new Element("RSBODY");
        if ("TH".equals(app.applyStatus)) {
            return body.addContent(el("RESULTCODE", "03")).addContent(el("ERRMESSAGE", app.returnReason));
        }
        if (!book.contractReady(app)) {
            return body.addContent(el("RESULTCODE", "02")).addContent(el("ERRMESSAGE", "融资申请审批中，合同生成中"));
        }
        body.addContent(el("RESULTCODE", "04")).addContent(el("ERRMESSAGE", "电子合同已生成"))
                .addContent(el("FILENAME", app.fileName)).addContent(el("FILEID", app.fileId));
        if (newGen && app.margin) {
            LocalDate last = LocalDate.now(DraftBook.CHINA);
            for (Draft d : app.drafts) {
                last = d.due.isAfter(last) ? d.due : last;
            }
            long months = Math.max(1, ChronoUnit.MONTHS.between(LocalDate.now(DraftBook.CHINA), last.plusDays(30)));
            Element info = new Element("MARGIN_ACCT_INFO").addContent(el("MARGIN_SERIAL_NUM", app.marginSerial))
                    .addContent(el("AGREEMENT_ID", app.applyCode)).addContent(el("MARGIN_ACCT_ID", app.marginAcct))
                    .addContent(el("MARGIN_ACCT_NAME", app.marginPayer.name + "保证金户")).addContent(el("MARGIN_AMT", amt(app.marginAmt)))
                    .addContent(el("YEAR_INTREST_RATE", MARGIN_RATE)).addContent(el("MARGIN_TIME_LIMIT", String.valueOf(months)))
                    .addContent(el("MARGIN_TIME_LIMIT_UNIT", "M"));
            body.addContent(new Element("MARGIN_INFO").addContent(info));
        }
        return body;
    }

    private Element finConfirm(Element b, boolean newGen) {
        FinApp app = book.app(req(b, "CLIENTREF"), "", "");
        String signature = req(b, "SIGNATURE");
        if (!"01".equals(signature) && !"02".equals(signature)) {
            throw new Fail("2005", "签署标志SIGNATURE[" + signature + "]错误，应为01或02");
        }
        if (app.ticks < DraftBook.AUTO_SIGN_TICKS) {
            throw new Fail("2003", "申请[" + app.applyCode + "]的电子合同尚未生成");
        }
        if (!app.md5.equalsIgnoreCase(req(b, "MDKEY"))) {
            throw new Fail("2007", "合同摘要MDKEY校验不符");
        }
        book.confirm(app, "01".equals(signature));
        String message = "01".equals(signature) ? "合同已确认，票据出票处理中" : "已拒绝签署合同，申请退回";
        Element body = new Element("RSBODY").addContent(el("RESULT", "CG")).addContent(el("APPLYCODE", app.applyCode));
        return body.addContent(new Element("XFERPRCSTS").addContent(el("XFERPRCCODE", "CG")).addContent(el("MESSAGE", message)));
    }

    private Element finList(Element b) {
        String acct = actor(b, "ACCTID");
        LocalDate from = text(b, "STAPPLYDATE").isEmpty() ? null : date(b, "STAPPLYDATE");
        LocalDate to = text(b, "ENDAPPLYDATE").isEmpty() ? null : date(b, "ENDAPPLYDATE");
        List<Element> rows = new ArrayList<>();
        for (FinApp a : book.apps()) {
            if (acct.equals(a.acct) && (from == null || !a.date.isBefore(from)) && (to == null || !a.date.isAfter(to))) {
                BigDecimal total = BigDecimal.ZERO;
                for (Draft d : a.drafts) {
                    total = total.add(d.amount);
                }
                rows.add(new Element("CONTENT").addContent(el("APPLYCODE", a.applyCode)).addContent(el("SRVRID", a.srvrid))
                        .addContent(el("APPLYDATE", a.date.format(NEW_DATE))).addContent(el("APPLYSTATUS", a.applyStatus))
                        .addContent(el("TOTALAMT", amt(total))));
            }
        }
        return page(b, rows);
    }

    private Element finDetail(Element b, boolean newGen) {
        FinApp app = book.app(text(b, "CLIENTREF"), text(b, "APPLYCODE"), text(b, "SRVRID"));
        List<Element> rows = new ArrayList<>();
        for (Draft d : app.drafts) {
            if (d.no == null) {
                continue;
            }
            book.tick(d);
            if (newGen) {
                rows.add(new Element("CONTENT").addContent(el("INDX", d.index)).addContent(el("DRAFTNO", d.no))
                        .addContent(el("DRAFTRANGE", d.range())).addContent(el("DRAFTSTATUS", DraftBook.draftStatus(d.status)))
                        .addContent(el("CIBDRAFTSTATUS", DraftBook.cibStatus(d.status))));
            } else {
                rows.add(new Element("CONTENT").addContent(el("INDEX", d.index)).addContent(el("BILLCODE", d.no))
                        .addContent(el("BILLSTATUS", d.status)));
            }
        }
        Element body = page(b, rows);
        String name = "YT".equals(app.applyStatus) ? "已通知出票" : "TH".equals(app.applyStatus) ? "已退回" : "待确认合同";
        body.addContent(0, el("RETURNREASON", app.returnReason));
        body.addContent(0, el("APPLYSTATUSNAME", name));
        body.addContent(0, el("APPLYSTATUS", app.applyStatus));
        return body;
    }

    // ---------------------------------------------------------------- rows and helpers

    private static Element newDraftRow(Element row, Draft d) {
        return row.addContent(el("DRAFTNO", d.no)).addContent(el("DRAFTRANGE", d.range())).addContent(el("DRAFTTYPE", d.type))
                .addContent(el("DRAFTAMT", amt(d.amount))).addContent(el("SPLITFLAG", d.split))
                .addContent(el("ISSUEDATE", d.issue.format(NEW_DATE))).addContent(el("DUEDATE", d.due.format(NEW_DATE)))
                .addContent(new Element("DRAWERINFO").addContent(el("ACCTID", d.drawer.acct)).addContent(el("ACCTNAME", d.drawer.name))
                        .addContent(el("BANKNO", d.drawer.bank)).addContent(el("ORGID", "")).addContent(el("BANKNAME", bankName(d.drawer))))
                .addContent(new Element("PAYEEINFO").addContent(el("ACCTID", d.payee.acct)).addContent(el("ACCTNAME", d.payee.name))
                        .addContent(el("BANKNO", d.payee.bank)))
                .addContent(new Element("ACPTRINFO").addContent(el("ACCTID", d.acceptor.acct)).addContent(el("NAME", d.acceptor.name))
                        .addContent(el("BANKNO", d.acceptor.bank)))
                .addContent(el("DRAFTSTATUS", DraftBook.draftStatus(d.status))).addContent(el("CIBDRAFTSTATUS", DraftBook.cibStatus(d.status)))
                .addContent(el("TRANSFLAG", DraftBook.transFlag(d.status))).addContent(el("BANENDFLAG", d.endorseFlag));
    }

    private static Element oldParty(String tag, Party p) {
        return new Element(tag).addContent(el("ACCTID", p.acct)).addContent(el("NAME", p.name)).addContent(el("BANKNUM", p.bank));
    }

    private static String custType(Party p) {
        return p.acct.isEmpty() || "0".equals(p.acct) ? "RC00" : "RC01";
    }

    private static String bankName(Party p) {
        return CIB_BANK_NO.equals(p.bank) || p.bank.isEmpty() ? CIB_NAME : "";
    }

    /** PAGE (from 1) and SIZE (default 20) of the request; MORE="Y" when rows remain. */
    private static Element page(Element rq, List<Element> rows) {
        int page = intAttr(rq, "PAGE", 1);
        int size = intAttr(rq, "SIZE", 20);
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        Element body = new Element("RSBODY").setAttribute("MORE", to < rows.size() ? "Y" : "N");
        for (Element row : rows.subList(from, to)) {
            body.addContent(row);
        }
        return body;
    }

    private static int intAttr(Element e, String name, int dflt) {
        String v = e.getAttributeValue(name);
        try {
            return v == null || v.trim().isEmpty() ? dflt : Math.max(1, Integer.parseInt(v.trim()));
        } catch (NumberFormatException ex) {
            throw new Fail("2005", "分页属性" + name + "[" + v + "]错误");
        }
    }

    private String actor(Element b, String path) {
        String acct = req(b, path);
        book.requester(acct);
        return acct;
    }

    private static List<Element> contents(Element b, boolean bodyIfNone) {
        List<Element> cs = b.getChildren("CONTENT");
        if (cs.isEmpty()) {
            if (!bodyIfNone) {
                throw new Fail("2001", "必输项[CONTENT]为空");
            }
            List<Element> self = new ArrayList<>();
            self.add(b);
            return self;
        }
        return cs;
    }

    private static void checkTotals(Element b, List<Element> cs, String amtTag) {
        String count = text(b, "TOTALCOUNT");
        String total = text(b, "TOTALAMT");
        if (!count.isEmpty() && !count.equals(String.valueOf(cs.size()))) {
            throw new Fail("2005", "总笔数TOTALCOUNT[" + count + "]与明细笔数[" + cs.size() + "]不符");
        }
        if (!total.isEmpty()) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Element c : cs) {
                sum = sum.add(number(c, amtTag));
            }
            if (number(b, "TOTALAMT").compareTo(sum) != 0) {
                throw new Fail("2005", "总金额TOTALAMT[" + total + "]与明细合计[" + amt(sum) + "]不符");
            }
        }
    }

    private static void checkAmount(Draft d, String value) {
        if (value.isEmpty() || "null".equals(value)) {
            return;
        }
        BigDecimal v;
        try {
            v = new BigDecimal(value);
        } catch (NumberFormatException e) {
            throw new Fail("2005", "金额[" + value + "]格式错误");
        }
        if (v.compareTo(d.amount) != 0) {
            throw new Fail("2005", "金额[" + value + "]与票据[" + d.no + "]金额[" + amt(d.amount) + "]不符");
        }
    }

    private static void checkRange(Draft d, String range) {
        if (!range.isEmpty() && !"0".equals(range) && !"null".equals(range) && !"0".equals(d.range()) && !range.equals(d.range())) {
            throw new Fail("2005", "票据区间[" + range + "]与票据[" + d.no + "]区间[" + d.range() + "]不符");
        }
    }

    private static String draftType(String type) {
        if (!"AC01".equals(type) && !"AC02".equals(type)) {
            throw new Fail("2005", "票据类型[" + type + "]错误，应为AC01或AC02");
        }
        return type;
    }

    private static LocalDate due(Element c, String tag, LocalDate issue) {
        LocalDate due = date(c, tag);
        if (!due.isAfter(issue)) {
            throw new Fail("2005", "到期日[" + text(c, tag) + "]须晚于出票日[" + issue + "]");
        }
        return due;
    }

    private static Party party(Element e, String acctTag, String nameTag, String bankTag, boolean acctRequired) {
        if (e == null) {
            throw new Fail("2001", "必输项[" + acctTag + "]为空");
        }
        String acct = acctRequired ? req(e, acctTag) : text(e, acctTag);
        return new Party(acct, req(e, nameTag), text(e, bankTag));
    }

    private static LocalDate date(Element e, String path) {
        String v = req(e, path);
        try {
            return v.contains("-") ? LocalDate.parse(v.substring(0, 10), OLD_DATE) : LocalDate.parse(v.substring(0, 8), NEW_DATE);
        } catch (RuntimeException ex) {
            throw new Fail("2005", "日期" + path + "[" + v + "]格式错误");
        }
    }

    private static BigDecimal number(Element e, String path) {
        String v = req(e, path);
        try {
            return new BigDecimal(v);
        } catch (NumberFormatException ex) {
            throw new Fail("2005", path + "[" + v + "]不是数字");
        }
    }

    private static BigDecimal positive(Element e, String path) {
        BigDecimal v = number(e, path);
        if (v.signum() <= 0) {
            throw new Fail("2005", path + "[" + v.toPlainString() + "]须大于0");
        }
        return v;
    }

    private static String amt(BigDecimal v) {
        return v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    static String req(Element e, String path) {
        String v = text(e, path);
        if (v.isEmpty() || "null".equals(v)) {
            throw new Fail("2001", "必输项[" + path + "]为空");
        }
        return v;
    }

    static String text(Element e, String path) {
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
