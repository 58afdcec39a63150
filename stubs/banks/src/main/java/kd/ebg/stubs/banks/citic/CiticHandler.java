// Stand-in for CITIC's direct-link front-end processor (中信银企直联: XML <stream> over HTTP POST, GBK), written from the
// requests and parsers of 007_dc. It serves the old generation's own messages (action DLECD..., packed by the
// service/note classes) and, for the new generation, the gateway codeless engine's messages (CodeLessMessage with
// Head/structId DLFET...). Every answer is computed from the draft book (DraftBook); errors come back as status ED<code>.
package kd.ebg.stubs.banks.citic;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

public class CiticHandler implements StubServer.Protocol {

    static final String CITIC_BANK_NO = "302100011000";
    private static final String OK = "AAAAAAA";
    private static final int PAGE = 20;
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([A-Za-z0-9_\\-]+)[\"']");

    /** A codeless Record's field (as BussinessToMap names it) -> the bank's field of the same meaning. */
    private static final Map<String, String> FIELDS = new HashMap<>();
    /** The bank's field of a draft row -> the Detail field the codeless engine fills from a Record. */
    private static final Map<String, String> DETAIL = new LinkedHashMap<>();
    /** Draft fields the codeless engine reads back from a submit's answer (it clears those not given). */
    private static final String[] ECHO = {"bankRefKey", "bankRefDate", "billNo", "startNo", "endNo", "subRange",
            "noteStatus", "cirStatus", "rspserialno"};
    private static final List<String> ECHO_NAMES = Arrays.asList(ECHO);
    /** The gateway's business codes (tranType / operationCode) of the steps one signs. */
    private static final Map<String, Kind> BUSI = new HashMap<>();

    static {
        String[] fields = {"bankDetailSeqId", "clientID", "drawerAccNo", "accountNo", "drawerAccName", "rmtrNm", "accno", "accountNo", "billNo", "fixBillPkgid",
                "noteNo", "fixBillPkgid", "amount", "billfaceAmt", "draftType", "billTp", "dueDate", "expDt", "transferFlag", "tfrFlag",
                "payeeAccNo", "pyeeAcc", "payeeAccName", "payeeNm", "payeeBankCnaps", "payeeDepbnkBrcode", "acceptorAccNo", "accpAcc",
                "acceptorAccName", "accpNam", "acceptorBankCnaps", "acptrDepbnkBrcode", "autoAccept", "autoAcptFlag",
                "autoReceive", "autoRcvFlag", "operationCode", "busiType", "tranType", "busiType", "otherInfo", "signFlag",
                "disCountRate", "discRate", "pageTag", "startNo"};
        for (int i = 0; i < fields.length; i += 2) {
            FIELDS.put(fields[i], fields[i + 1]);
        }
        String[] detail = {"fixBillPkgid", "noteNo", "billTp", "draftType", "billfaceAmt", "amount", "issupprDt", "issueDate",
                "expDt", "dueDate", "tfrFlag", "transferFlag", "drwrAcc", "drawerAccNo", "rmtrNm", "drawerAccName",
                "rmtrDepbnkBrcode", "drawerCnapsCode", "pyeeAcc", "payeeAccNo", "payeeNm", "payeeAccName",
                "payeeDepbnkBrcode", "payeeCnapsCode", "accpAcc", "acceptorAccNo", "accpNam", "acceptorAccName",
                "acptrDepbnkBrcode", "acceptorCnapsCode", "billStat", "noteStatus", "fixCrclFlag", "cirStatus",
                "fixSubBillRng", "subRange", "bizNo", "bankRefKey"};
        for (int i = 0; i < detail.length; i += 2) {
            DETAIL.put(detail[i], detail[i + 1]);
        }
        BUSI.put("02", Kind.ACCEPT);
        BUSI.put("03", Kind.RECEIVE);
        BUSI.put("10", Kind.ENDORSE);
        BUSI.put("18", Kind.PLEDGE);
        BUSI.put("20", Kind.PAYMENT);
    }

    private final DraftBook book = new DraftBook(CITIC_BANK_NO);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] raw = StubServer.readBody(ex);
        Matcher m = XML_ENCODING.matcher(new String(raw, 0, Math.min(raw.length, 200), StandardCharsets.ISO_8859_1).trim());
        String charset = m.find() ? m.group(1) : "GBK";
        Element answer = new Element("stream");
        Element root = null;
        try {
            String xml = new String(raw, Charset.forName(charset)).trim().replaceFirst("^<\\?xml[^>]*\\?>", "");
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setExpandEntities(false);
            root = builder.build(new StringReader(xml)).getRootElement();
        } catch (Exception e) {
            status(answer, "ED1001", "报文格式错误：" + e.getMessage());
        }
        if (root != null) {
            answer = "Message".equals(root.getName()) ? codeless(root) : run(fields(root), answer);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLOutputter(Format.getRawFormat().setEncoding(charset)).output(new Document(answer), out);
        StubServer.reply(ex, 200, "text/xml; charset=" + charset, out.toByteArray());
    }

    private static Map<String, String> fields(Element e) {
        Map<String, String> map = new HashMap<>();
        for (Element c : e.getChildren()) {
            map.put(c.getName(), c.getTextTrim());
        }
        return map;
    }

    /** Runs one transaction into the answer: status AAAAAAA and its fields, or the bank's error (own messages name the user). */
    private Element run(Map<String, String> rq, Element answer) {
        String action = rq.getOrDefault("action", "");
        try {
            if ((!rq.containsKey("structId") && req(rq, "userName").isEmpty()) || action.length() < 8) {
                throw new Fail("1002", "用户号或交易代码为空");
            }
            synchronized (book) {
                transact(action.substring(0, 5), action.substring(5), rq, answer);
            }
            status(answer, OK, "交易成功");
        } catch (Fail f) {
            answer.removeContent();
            status(answer, "ED" + f.code, f.getMessage());
        }
        return answer;
    }

    private static void status(Element answer, String status, String msg) {
        answer.addContent(0, el("returnMsg", msg));
        answer.addContent(0, el("status", status));
    }

    /**
     * The codeless engine's message (Head/structId, one Body/Record of draft fields): run as the bank's transaction.
     * A submit's answer carries, besides the bank's fields, Head code/msg and the business result in Body and in its
     * one Record (code 0001 submitted, else the bank's error code) with the draft fields echoed; the reply query's
     * answer carries a Body/Record per draft as the engine reads them; the other answers are the bank's own.
     */
    private Element codeless(Element root) {
        Map<String, String> rq = new HashMap<>();
        Element record = root.getChild("Body") == null ? null : root.getChild("Body").getChild("Record");
        Map<String, String> given = record == null ? new HashMap<>() : fields(record);
        given.putAll(fields(root.getChild("Head")));
        given.forEach((k, v) -> rq.put(FIELDS.getOrDefault(k, k), v));
        String action = given.getOrDefault("structId", "").split("_")[0];
        rq.put("action", action);
        if (action.endsWith("SYN")) {
            rq.put("oriClientID", rq.get("clientID"));
        }
        Element answer = run(rq, new Element("stream"));
        boolean ok = OK.equals(answer.getChildText("status"));
        boolean submit = !action.matches(".*(SYN|QQS|QJB|ZFM)");
        if (submit || action.endsWith("QQS")) {
            Element body = new Element("Body");
            answer.addContent(new Element("Head").addContent(el("code", ok || submit ? "0000" : answer.getChildText("status")))
                    .addContent(el("msg", answer.getChildText("returnMsg")))).addContent(body);
            if (submit) {
                Map<String, String> echo = new LinkedHashMap<>();
                echo.put("code", ok ? "0001" : answer.getChildText("status").substring(2));
                echo.put("msg", answer.getChildText("returnMsg"));
                echo.put("bankDetailSeqId", given.get("bankDetailSeqId"));
                for (String f : ECHO) {
                    echo.put(f, given.get(f));
                }
                for (Element f : answer.getChildren()) {
                    String name = "bizNo".equals(f.getName()) ? "rspserialno" : "fixBillPkgid".equals(f.getName()) ? "billNo" : DETAIL.get(f.getName());
                    if (ECHO_NAMES.contains(name)) {
                        echo.put(name, f.getText());
                    }
                }
                Element one = new Element("Record");
                echo.forEach((k, v) -> {
                    body.addContent(el(k, v));
                    one.addContent(el(k, v));
                });
                body.addContent(one);
            }
        }
        return answer;
    }

    // ---------------------------------------------------------------- transactions

    private void transact(String generation, String code, Map<String, String> rq, Element answer) {
        boolean newGen = "DLFET".equals(generation);
        if (!newGen && !"DLECD".equals(generation)) {
            throw new Fail("1003", "不支持的交易[" + generation + code + "]");
        }
        String acct = req(rq, "accountNo");
        if (!acct.isEmpty()) {
            book.requester(acct);
        }
        switch (code) {
            case "CPD":
                register(rq, acct, newGen, answer);
                return;
            case "TCD":
                step(rq, acct, Kind.ACCEPT, null, newGen, answer);
                return;
            case "TSP":
                step(rq, acct, Kind.RECEIVE, null, newGen, answer);
                return;
            case "CXD":
                step(rq, acct, Kind.REVOKE, null, newGen, answer);
                return;
            case "BSZ":
            case "ZYS":
                step(rq, acct, "BSZ".equals(code) ? Kind.ENDORSE : Kind.PLEDGE, payee(rq), newGen, answer);
                return;
            case "TXS":
                positive(rq, "discRate");
                step(rq, acct, Kind.DISCOUNT, new Party("0", "", need(rq, "payeeDepbnkBrcode")), newGen, answer);
                return;
            case "TFK":
                step(rq, acct, Kind.PAYMENT, null, newGen, answer);
                return;
            case "QSH":
            case "CHS":
                answer(rq, acct, "QSH".equals(code), newGen, answer);
                return;
            case "SYN":
                sync(rq, newGen, answer);
                return;
            case "QQS":
            case "QJB":
                list(rq, acct, "QJB".equals(code), newGen, answer);
                return;
            case "ZFM":
                face(book.draft(need(rq, "fixBillPkgid")), answer);
                return;
            default:
                throw new Fail("1003", "不支持的交易[" + generation + code + "]");
        }
    }

    /** 出票登记: the bank registers the draft at once; with automatic accept and receive it asks both in turn. */
    private void register(Map<String, String> rq, String acct, boolean newGen, Element answer) {
        Draft d = new Draft();
        d.type = need(rq, "billTp");
        d.amount = positive(rq, "billfaceAmt");
        d.issue = LocalDate.now(DraftBook.CHINA);
        d.due = LocalDate.parse(need(rq, "expDt"), DATE);
        if (!d.due.isAfter(d.issue)) {
            throw new Fail("2005", "到期日[" + rq.get("expDt") + "]须晚于出票日");
        }
        d.endorseFlag = req(rq, "tfrFlag");
        d.split = newGen ? "1" : "0";
        d.index = need(rq, "clientID");
        d.drawer = new Party(need(rq, "accountNo"), req(rq, "rmtrNm"), CITIC_BANK_NO);
        d.payee = payee(rq);
        d.acceptor = new Party(need(rq, "accpAcc"), req(rq, "accpNam"), req(rq, "acptrDepbnkBrcode"));
        book.register(d, d.index, "1".equals(req(rq, "autoAcptFlag")) && "1".equals(req(rq, "autoRcvFlag")));
        draft(answer, d, newGen);
        answer.addContent(el("bizNo", first(d.index).bizNo));
    }

    private static Party payee(Map<String, String> rq) {
        return new Party(need(rq, "pyeeAcc"), req(rq, "payeeNm"), req(rq, "payeeDepbnkBrcode"));
    }

    /** A step the account starts on a draft: the counterparty signs it later, a revoke is done at once. */
    private void step(Map<String, String> rq, String acct, Kind kind, Party to, boolean newGen, Element answer) {
        Draft d = book.draft(need(rq, "fixBillPkgid"));
        if (d.amount.compareTo(positive(rq, "billfaceAmt")) != 0) {
            throw new Fail("2005", "票面金额[" + rq.get("billfaceAmt") + "]与票据[" + d.no + "]不符");
        }
        book.check(kind, d, need(rq, "accountNo"));
        if (to != null && acct.equals(to.acct)) {
            throw new Fail("2005", "交易对手不能为申请人本身");
        }
        Party other = to != null ? to : kind == Kind.RECEIVE ? d.payee : kind == Kind.REVOKE ? d.drawer : d.acceptor;
        Party from = acct.equals(d.holder.acct) ? d.holder : new Party(acct, "", "");
        Op op = book.apply(kind, d, from, other, need(rq, "clientID"), rq.get("clientID"));
        if (kind == Kind.ENDORSE && !req(rq, "tfrFlag").isEmpty()) {
            op.endorseFlag = rq.get("tfrFlag");
        }
        draft(answer, d, newGen);
        answer.addContent(el("bizNo", op.bizNo));
    }

    /** 签收 (agree unless SU01) or 撤回 of the draft's pending step, by its counterparty or by its applicant. */
    private void answer(Map<String, String> rq, String acct, boolean sign, boolean newGen, Element answer) {
        Draft d = book.draft(need(rq, "fixBillPkgid"));
        Op p = d.pending;
        if (p == null || !acct.equals(sign ? p.to.acct : p.from.acct)) {
            throw new Fail("2003", "票据[" + d.no + "]没有本账号可" + (sign ? "签收" : "撤回") + "的业务");
        }
        String clientID = need(rq, "clientID");
        Op op = sign ? book.sign(p, !"SU01".equals(req(rq, "signFlag")), clientID, clientID) : book.cancel(p, clientID, clientID);
        draft(answer, d, newGen);
        answer.addContent(el("bizNo", op.bizNo));
    }

    /**
     * 业务结果同步 of the step the client started under oriClientID. The look lets an outside counterparty sign
     * (DraftBook.tick). pbcPcsStat: A02 awaiting the counterparty (a register while its automatic steps are pending),
     * A03 taken back, A04 refused, A05 signed, A07 paid, A09 withdrawn, A11 done, B04 signed in, B05 refused.
     */
    private void sync(Map<String, String> rq, boolean newGen, Element answer) {
        String ori = need(rq, "oriClientID");
        Op op = first(ori);
        book.tick(op.draft);
        String stat;
        if (op.kind == Kind.REGISTER || op.kind == Kind.REVOKE) {
            stat = op.draft.pending != null && ori.equals(op.draft.pending.trnuid) ? "A02" : "A11";
        } else if (op.kind == Kind.CANCEL) {
            stat = "A03";
        } else if (op.kind == Kind.SIGN) {
            stat = op.state == 'S' ? "B04" : "B05";
        } else {
            stat = op.state == 'P' ? "A02" : op.state == 'R' ? "A04" : op.state == 'C' ? "A09" : op.kind == Kind.PAYMENT ? "A07" : "A05";
        }
        answer.addContent(el("pbcPcsStat", stat));
        answer.addContent(el("pbcPcsStatNm", STAT.get(stat)));
        draft(answer, op.draft, newGen);
        answer.addContent(el("bizNo", op.bizNo));
    }

    /** The step the client started under this client id (the automatic steps it led to come after it). */
    private Op first(String clientID) {
        for (Op o : book.ops()) {
            if (clientID.equals(o.trnuid)) {
                return o;
            }
        }
        throw new Fail("2006", "原交易[" + clientID + "]不存在");
    }

    private static final Map<String, String> STAT = new HashMap<>();

    static {
        String[] names = {"A02", "已提交，待对方签收", "A03", "撤回成功", "A04", "对方已拒签", "A05", "对方已签收", "A07", "已结清",
                "A09", "已撤回", "A11", "处理成功", "B04", "签收成功", "B05", "驳回成功"};
        for (int i = 0; i < names.length; i += 2) {
            STAT.put(names[i], names[i + 1]);
        }
    }

    /**
     * 待签收票据 (QQS: steps of busiType awaiting this account) or 可操作/持有票据 (QJB: drafts it holds), in pages of
     * rcdNum (20) from the startNo-th row; without startNo all rows. totalNum counts every row.
     */
    private void list(Map<String, String> rq, String acct, boolean held, boolean newGen, Element answer) {
        Kind kind = held ? null : BUSI.get(req(rq, "busiType"));
        if (!held && kind == null) {
            throw new Fail("2005", "业务类型[" + req(rq, "busiType") + "]不支持查询");
        }
        List<Draft> rows = new ArrayList<>();
        for (Draft d : book.drafts()) {
            boolean mine = held ? acct.equals(d.holder.acct) : d.pending != null && d.pending.kind == kind && acct.equals(d.pending.to.acct);
            if (mine) {
                rows.add(d);
            }
        }
        int start = req(rq, "startNo").isEmpty() ? 1 : Integer.parseInt(rq.get("startNo"));
        int size = req(rq, "startNo").isEmpty() ? rows.size() : req(rq, "rcdNum").isEmpty() ? PAGE : Integer.parseInt(rq.get("rcdNum"));
        Element list = new Element("list").setAttribute("name", "ebillQueryPageList");
        Element body = new Element("Body");
        for (Draft d : rows.subList(Math.min(start - 1, rows.size()), Math.min(start - 1 + size, rows.size()))) {
            Element row = draft(new Element("row"), d, newGen);
            row.addContent(el("bizNo", d.pending == null ? "" : d.pending.bizNo));
            list.addContent(row);
            Element record = new Element("Record");
            for (Element f : row.getChildren()) {
                record.addContent(el(DETAIL.getOrDefault(f.getName(), f.getName()), f.getText()));
            }
            body.addContent(record.addContent(el("businessCode", req(rq, "busiType"))));
        }
        answer.addContent(list).addContent(el("totalNum", String.valueOf(rows.size())));
        if (newGen && !held) {
            answer.addContent(new Element("Head").addContent(el("code", "0000")).addContent(el("msg", "交易成功"))).addContent(body);
        }
    }

    /** A draft's row: number, sub-range, type, amount, dates, parties, status (new: CS.. / old: 6 digits), circulation. */
    private static Element draft(Element e, Draft d, boolean newGen) {
        String range = d.range().replace(',', '-');
        String[] v = {"fixBillPkgid", d.no, "fixSubBillRng", range, "billTp", d.type, "billfaceAmt", d.amount.toPlainString(),
                "issupprDt", d.issue.format(DATE), "expDt", d.due.format(DATE), "tfrFlag", d.endorseFlag,
                "drwrAcc", d.drawer.acct, "rmtrNm", d.drawer.name, "rmtrDepbnkBrcode", d.drawer.bank,
                "pyeeAcc", d.payee.acct, "payeeNm", d.payee.name, "payeeDepbnkBrcode", d.payee.bank,
                "accpAcc", d.acceptor.acct, "accpNam", d.acceptor.name, "acptrDepbnkBrcode", d.acceptor.bank,
                "billStat", newGen ? DraftBook.draftStatus(d.status) : d.status, "fixCrclFlag", DraftBook.transFlag(d.status)};
        for (int i = 0; i < v.length; i += 2) {
            e.addContent(el(v[i], v[i + 1]));
        }
        return e;
    }

    /** 票面信息 and its 背书信息: the signed endorse, discount, pledge and release steps, ebillInfoType the ECDS type's number. */
    private void face(Draft d, Element answer) {
        String[] v = {"fixBillPkgid", d.no, "fixSubBillRng", d.range().replace(',', '-'), "billTp", d.type,
                "billfaceAmt", d.amount.toPlainString(), "issupprDt", d.issue.format(DATE), "expDt", d.due.format(DATE),
                "billStatNm", DraftBook.statusName(d.status), "fixCrclFlagNm", DraftBook.transFlag(d.status),
                "rmtrNm", d.drawer.name, "rmtrAccnum", d.drawer.acct, "rmtrDepbnkBrcode", d.drawer.bank,
                "payeeNm", d.payee.name, "payeeAccNum", d.payee.acct, "payeeDepbnkBrcode", d.payee.bank,
                "acptrNm", d.acceptor.name, "acptrAccnum", d.acceptor.acct, "acptrDepbnkBrcode", d.acceptor.bank,
                "tfrFlagNm", d.endorseFlag, "isPrmtSubpgeNm", "1".equals(d.split) ? "Y" : "N"};
        for (int i = 0; i < v.length; i += 2) {
            answer.addContent(el(v[i], v[i + 1]));
        }
        Element list = new Element("list").setAttribute("name", "fixEbillBackInfoTransportList");
        for (Op op : book.ops()) {
            if (op.draft == d && op.kind.behave != null && op.state == 'S') {
                String[] r = {"appactnm", op.from.name, "appacct", op.from.acct, "rcvactnm", op.to.name, "rcvacct", op.to.acct,
                        "rcvcode", op.to.bank, "nonTransFlag", op.endorseFlag == null ? d.endorseFlag : op.endorseFlag,
                        "signDate", op.date.format(DATE), "fixSignFlag", "SU00", "prsntpyAmt", op.amount.toPlainString(),
                        "backmem", op.memo, "ebillInfoType", op.kind.behave.substring(2)};
                Element row = new Element("row");
                for (int i = 0; i < r.length; i += 2) {
                    row.addContent(el(r[i], r[i + 1]));
                }
                list.addContent(row);
            }
        }
        answer.addContent(list);
    }

    // ---------------------------------------------------------------- helpers

    private static String req(Map<String, String> rq, String name) {
        String v = rq.get(name);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> rq, String name) {
        String v = req(rq, name);
        if (v.isEmpty()) {
            throw new Fail("2001", "必输项[" + name + "]为空");
        }
        return v;
    }

    private static BigDecimal positive(Map<String, String> rq, String name) {
        try {
            BigDecimal v = new BigDecimal(need(rq, name));
            if (v.signum() > 0) {
                return v;
            }
        } catch (NumberFormatException e) {
            // below
        }
        throw new Fail("2001", "[" + name + "]须为正数：" + rq.get(name));
    }

    private static Element el(String name, String text) {
        return new Element(name).setText(text == null ? "" : text);
    }
}
