// Stand-in for CCB's direct-link front-end processor (建设银行 外联平台: XML over HTTP POST), written from the requests and
// parsers of 004_codeless (CCB_DC). On one port it serves:
//  - POST /upload?fileName=..: the register's batch file, kept by its name (answer TX_INFO/FILE_NAME);
//  - TX messages (CCB_DC_Packer): 6WH200 建票 and 6WH218 批量建票 (rows of the uploaded file), issuing drafts of the
//    customer's acceptance agreement (registered, CCB's acceptance applied for); answer RETURN_CODE (000000: accepted);
//  - the gateway codeless engine's messages (CodeLessMessage: Head/structId, Body/Record per draft): 6WH204 背书,
//    6WH204B 批量背书, 6WH205 质押, 6WH207 贴现, 6WH209 提示付款, their result queries (the code with Q), 6WH200Q 出票结果,
//    6WH273 持票查询 (pages of 20) and 6WH273S 背书信息. The engine reads Head code/msg and each Record's code (0000 done,
//    0001 submitted, 0003 refused, else the bank's error code); CCB's own parser reads RETURN_CODE and TX_INFO's page
//    counters (CodelessHoldImpl), so a codeless answer carries both.
// Drafts live in the shared DraftBook. The bank's state from before the run (acceptance agreements signed at the counter,
// drafts its customers already hold) is read at start from the JSON file named by -Dccbdc.bank (example/input/ccbdc-bank.json).
package kd.ebg.stubs.banks.ccbdc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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

public class CcbDcHandler implements StubServer.Protocol {

    static final String CCB_BANK_NO = "105100000017";
    /** CCB as the acceptor of the drafts issued under its acceptance agreements */
    private static final Party CCB = new Party("0", "中国建设银行股份有限公司", CCB_BANK_NO);
    private static final int PAGE_SIZE = 20;
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([A-Za-z0-9_\\-]+)[\"']");
    /** codeless steps on a held draft: struct id -> kind; their queries are the struct id with Q */
    private static final Map<String, Kind> STEPS = new HashMap<>();
    /** draft fields of a codeless answer, echoed from the request unless the bank sets them */
    private static final String[] ECHO = {"bankRefKey", "bankRefDate", "billNo", "startNo", "endNo", "subRange", "noteStatus",
            "cirStatus", "rspserialno"};

    static {
        STEPS.put("6WH204", Kind.ENDORSE);
        STEPS.put("6WH204B", Kind.ENDORSE);
        STEPS.put("6WH205", Kind.PLEDGE);
        STEPS.put("6WH207", Kind.DISCOUNT);
        STEPS.put("6WH209", Kind.PAYMENT);
    }

    /** A customer's acceptance agreement (承兑协议): the drafts it may issue, agreement bill number -> amount. */
    private static final class Agreement {
        String contractNo;
        String type;
        Party drawer;
        Party payee;
        final Map<String, BigDecimal> bills = new HashMap<>();
    }

    private final DraftBook book = new DraftBook(CCB_BANK_NO);
    /** custId|contractNo -> agreement */
    private final Map<String, Agreement> agreements = new HashMap<>();
    /** contractNo|agreement bill number -> the Draft issued, or the Fail that refused it */
    private final Map<String, Object> issues = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public CcbDcHandler() {
        String file = System.getProperty("ccbdc.bank");
        if (file != null) {
            load(file);
        }
    }

    private void load(String file) {
        JSONObject state;
        try {
            state = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Object o : state.getJSONArray("agreements")) {
            JSONObject j = (JSONObject) o;
            Agreement a = new Agreement();
            a.contractNo = j.getString("contractNo");
            a.type = j.getString("type");
            a.drawer = party(j, "drawer");
            a.payee = party(j, "payee");
            j.getJSONObject("bills").forEach((bill, amount) -> a.bills.put(bill, new BigDecimal(String.valueOf(amount))));
            agreements.put(j.getString("custId") + "|" + a.contractNo, a);
        }
        for (Object o : state.getJSONArray("held")) {
            JSONObject j = (JSONObject) o;
            Draft d = new Draft();
            d.no = j.getString("no");
            d.type = j.getString("type");
            d.amount = j.getBigDecimal("amount");
            d.issue = LocalDate.parse(j.getString("issue"), DATE);
            d.due = LocalDate.parse(j.getString("due"), DATE);
            d.endorseFlag = "EM00";
            d.drawer = party(j, "drawer");
            d.acceptor = j.containsKey("acceptor") ? party(j, "acceptor") : CCB;
            d.holder = party(j, "holder");
            d.payee = d.holder;
            d.status = Kind.ENDORSE.doneStatus;
            book.put(d);
        }
    }

    private static Party party(JSONObject j, String key) {
        JSONArray p = j.getJSONArray(key);
        return new Party(p.getString(0), p.getString(1), p.getString(2));
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] raw = StubServer.readBody(ex);
        Matcher m = XML_ENCODING.matcher(new String(raw, 0, Math.min(raw.length, 200), StandardCharsets.ISO_8859_1).trim());
        String charset = m.find() ? m.group(1) : "GB18030";
        Element answer;
        try {
            if (ex.getRequestURI().getPath().endsWith("/upload")) {
                answer = upload(StubServer.queryParam(ex.getRequestURI().getRawQuery(), "fileName", "UTF-8"), raw);
            } else {
                SAXBuilder builder = new SAXBuilder();
                builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                builder.setExpandEntities(false);
                String xml = new String(raw, charset).trim().replaceFirst("^<\\?xml[^>]*\\?>", "");
                Element root = builder.build(new StringReader(xml)).getRootElement();
                synchronized (book) {
                    answer = "Message".equals(root.getName()) ? codeless(root) : tx(root, charset);
                }
            }
        } catch (Fail f) {
            answer = answer(f.code, f.getMessage());
        } catch (Exception e) {
            answer = answer("1001", "报文格式错误：" + e.getMessage());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLOutputter(Format.getRawFormat().setEncoding(charset)).output(new Document(answer), out);
        StubServer.reply(ex, 200, "text/xml; charset=" + charset, out.toByteArray());
    }

    private Element upload(String fileName, byte[] data) {
        if (fileName == null || fileName.isEmpty() || data.length == 0) {
            throw new Fail("2001", "上传文件名或文件内容为空");
        }
        files.put(fileName, data);
        return answer("000000", "文件上传成功").addContent(new Element("TX_INFO").addContent(el("FILE_NAME", "/ccbdc/upload/" + fileName)));
    }

    // ---------------------------------------------------------------- 建票 (TX)

    private Element tx(Element root, String charset) throws IOException {
        String cust = req(root, "CUST_ID");
        req(root, "USER_ID");
        req(root, "PASSWORD");
        String code = req(root, "TX_CODE");
        String sn = req(root, "REQUEST_SN");
        Element info = root.getChild("TX_INFO");
        if (info == null) {
            throw new Fail("2001", "必输项[TX_INFO]为空");
        }
        List<String[]> rows = new ArrayList<>();
        if ("6WH200".equals(code)) {
            for (Element g : info.getChildren("Bkqryccpsq_GRP")) {
                rows.add(new String[]{req(g, "Bl_Acpt_Agrm_Bl_No"), req(g, "IssuOfPpr_Dt"), req(g, "Bill_ExDat"),
                        g.getChildTextTrim("BlGrdBagCrcl_Prmt_Ind"), g.getChildTextTrim("EBillFrbdTrsferMarkCd")});
            }
        } else if ("6WH218".equals(code)) {
            byte[] file = files.get(req(info, "SEND_FILE"));
            if (file == null) {
                throw new Fail("2002", "文件[" + info.getChildTextTrim("SEND_FILE") + "]未上传");
            }
            if (!DraftBook.md5(file).equalsIgnoreCase(req(info, "MD5_Val"))) {
                throw new Fail("2005", "文件[" + info.getChildTextTrim("SEND_FILE") + "]MD5校验不符");
            }
            String[] lines = new String(file, charset).split("\r?\n");
            for (int i = 1; i < lines.length; i++) {
                String[] cols = lines[i].split("\\|", -1);
                if (cols.length < 7) {
                    throw new Fail("2005", "文件第" + (i + 1) + "行格式错误");
                }
                rows.add(new String[]{cols[1], cols[2], cols[3], cols[5], cols[6]});
            }
        } else {
            throw new Fail("2000", "不支持的交易[" + code + "]");
        }
        if (!String.valueOf(rows.size()).equals(req(info, "Txn_Tdnum"))) {
            throw new Fail("2005", "总笔数Txn_Tdnum[" + info.getChildTextTrim("Txn_Tdnum") + "]与明细笔数[" + rows.size() + "]不符");
        }
        Agreement a = agreements.get(cust + "|" + req(info, "Bl_Acpt_Agrm_ID_Inf"));
        if (a == null) {
            throw new Fail("2002", "客户[" + cust + "]无承兑协议[" + info.getChildTextTrim("Bl_Acpt_Agrm_ID_Inf") + "]");
        }
        book.requester(a.drawer.acct);
        for (String[] row : rows) {
            issue(a, row, sn);
        }
        return answer("000000", "交易已受理，共" + rows.size() + "笔，出票结果请查询");
    }

    /** Issues one bill of the agreement (registered, CCB's acceptance applied for at once), or keeps why not. */
    private void issue(Agreement a, String[] row, String sn) {
        String key = a.contractNo + "|" + row[0];
        try {
            BigDecimal amount = a.bills.get(row[0]);
            if (amount == null) {
                throw new Fail("2002", "承兑协议[" + a.contractNo + "]中无票号[" + row[0] + "]");
            }
            if (issues.get(key) instanceof Draft) {
                throw new Fail("2003", "协议票号[" + row[0] + "]已出票[" + ((Draft) issues.get(key)).no + "]");
            }
            Draft d = new Draft();
            d.type = a.type;
            d.amount = amount;
            d.index = row[0];
            d.issue = date(row[1]);
            d.due = date(row[2]);
            if (!d.due.isAfter(d.issue)) {
                throw new Fail("2005", "到期日[" + row[2] + "]须晚于出票日[" + row[1] + "]");
            }
            d.split = "1".equals(row[3]) ? "1" : "0";
            d.endorseFlag = row[4];
            d.drawer = a.drawer;
            d.payee = a.payee;
            d.acceptor = CCB;
            book.register(d, sn, false);
            book.apply(Kind.ACCEPT, d, d.drawer, d.acceptor, sn, row[0]);
            issues.put(key, d);
        } catch (Fail f) {
            if (!(issues.get(key) instanceof Draft)) {
                issues.put(key, f);
            }
        }
    }

    // ---------------------------------------------------------------- codeless messages

    private Element codeless(Element root) {
        String structId = text(root.getChild("Head"), "structId");
        List<Map<String, String>> in = new ArrayList<>();
        if (root.getChild("Body") != null) {
            for (Element r : root.getChild("Body").getChildren("Record")) {
                Map<String, String> fields = new HashMap<>();
                for (Element f : r.getChildren()) {
                    fields.put(f.getName(), f.getTextTrim());
                }
                in.add(fields);
            }
        }
        Element answer;
        Element head = new Element("Head").addContent(el("structId", structId));
        List<Map<String, String>> out = new ArrayList<>();
        try {
            boolean query = structId.endsWith("Q") && STEPS.containsKey(structId.substring(0, structId.length() - 1));
            if (!STEPS.containsKey(structId) && !query && !structId.matches("6WH200Q|6WH273S?")) {
                throw new Fail("2000", "不支持的交易[" + structId + "]");
            }
            if (in.isEmpty()) {
                throw new Fail("2001", "必输项[Body/Record]为空");
            }
            if ("6WH204".equals(structId) && in.size() > 1) {
                throw new Fail("2005", "单笔背书只能送一张票，多张请用批量背书6WH204B");
            }
            answer = answer("000000", "交易成功");
            if ("6WH273".equals(structId)) {
                answer.addContent(holdings(in.get(0), text(root.getChild("Head"), "pageTag"), out));
            } else if ("6WH273S".equals(structId)) {
                out.addAll(history(in.get(0)));
            } else {
                for (Map<String, String> r : in) {
                    out.add(result(structId, query, r));
                }
            }
            head.addContent(el("code", "0000")).addContent(el("msg", "交易成功"));
        } catch (Fail f) {
            answer = answer(f.code, f.getMessage());
            head.addContent(el("code", f.code)).addContent(el("msg", f.getMessage()));
        }
        Element body = new Element("Body");
        for (Map<String, String> r : out) {
            body.addContent(fields(new Element("Record"), r));
        }
        if (out.size() == 1) {
            fields(body, out.get(0));
        }
        return answer.addContent(head).addContent(body);
    }

    /** One draft's Record: bankDetailSeqId, code, msg and the draft fields. */
    private Map<String, String> result(String structId, boolean query, Map<String, String> r) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("bankDetailSeqId", r.get("bankDetailSeqId"));
        for (String f : ECHO) {
            out.put(f, r.get(f));
        }
        String[] result;
        try {
            if ("6WH200Q".equals(structId)) {
                result = issued(r, out);
            } else if (query) {
                result = stepResult(STEPS.get(structId.substring(0, structId.length() - 1)), r, out);
            } else {
                result = step(STEPS.get(structId), r, out);
            }
        } catch (Fail f) {
            result = new String[]{f.code, f.getMessage()};
        }
        out.put("code", result[0]);
        out.put("msg", result[1]);
        return out;
    }

    /** 出票结果: the bill of the agreement (contractNo, reserved1 = agreement bill number) issued as which draft. */
    private String[] issued(Map<String, String> r, Map<String, String> out) {
        Object issue = issues.get(need(r, "contractNo") + "|" + need(r, "reserved1"));
        if (issue instanceof Fail) {
            return new String[]{((Fail) issue).code, ((Fail) issue).getMessage()};
        }
        if (issue == null) {
            throw new Fail("2006", "无此出票：协议票号[" + r.get("reserved1") + "]");
        }
        Draft d = (Draft) issue;
        if (!d.drawer.acct.equals(r.get("drawerAccNo"))) {
            throw new Fail("2004", "账号[" + r.get("drawerAccNo") + "]不是票据[" + d.no + "]的出票人");
        }
        book.tick(d);
        echo(d, null, out);
        return new String[]{"0000", "出票已登记：" + DraftBook.statusName(d.status)};
    }

    /** Starts a step on a held draft: endorse, pledge, discount to the request's counterparty; payment to the acceptor. */
    private String[] step(Kind kind, Map<String, String> r, Map<String, String> out) {
        String acct = need(r, "drawerAccNo");
        book.requester(acct);
        Draft d = book.draft(need(r, "billNo"));
        try {
            if (r.get("amount") != null && new BigDecimal(r.get("amount")).compareTo(d.amount) != 0) {
                throw new Fail("2005", "金额[" + r.get("amount") + "]与票据[" + d.no + "]金额[" + amt(d.amount) + "]不符");
            }
        } catch (NumberFormatException e) {
            throw new Fail("2005", "金额[" + r.get("amount") + "]格式错误");
        }
        book.check(kind, d, acct);
        Party to = kind == Kind.PAYMENT ? d.acceptor : new Party(need(r, "payeeAccNo"), r.get("payeeAccName"), r.get("payeeBankCnaps"));
        if (acct.equals(to.acct)) {
            throw new Fail("2005", "交易对手不能为申请人本身");
        }
        Op op = book.apply(kind, d, d.holder, to, r.get("bankBatchSeqId"), need(r, "bankDetailSeqId"));
        if (kind == Kind.ENDORSE && r.get("transferFlag") != null && !r.get("transferFlag").isEmpty()) {
            op.endorseFlag = r.get("transferFlag");
        }
        echo(d, op, out);
        return new String[]{"0001", "已提交：" + DraftBook.statusName(d.status)};
    }

    /** Result of a step, found by the draft's bank detail number; a look lets an outside counterparty sign in time. */
    private String[] stepResult(Kind kind, Map<String, String> r, Map<String, String> out) {
        String index = need(r, "bankDetailSeqId");
        Op op = null;
        for (Op o : book.ops()) {
            op = o.kind == kind && index.equals(o.index) ? o : op;
        }
        if (op == null) {
            throw new Fail("2006", "无此业务：明细[" + index + "]");
        }
        book.tick(op.draft);
        echo(op.draft, op, out);
        switch (op.state) {
            case 'S':
                return new String[]{"0000", "对方已签收：" + DraftBook.statusName(op.draft.status)};
            case 'R':
                return new String[]{"0003", "对方已拒绝签收"};
            case 'P':
                return new String[]{"0001", "待对方签收：" + DraftBook.statusName(op.draft.status)};
            default:
                return new String[]{"2007", "业务已撤回"};
        }
    }

    /** 持票查询: drafts the account holds (of the draft type / number asked for), one page; TX_INFO says which of how many. */
    private Element holdings(Map<String, String> r, String pageTag, List<Map<String, String>> out) {
        String acct = need(r, "accno");
        book.requester(acct);
        String type = r.getOrDefault("draftType", "");
        String no = r.getOrDefault("noteNo", "");
        List<Draft> held = new ArrayList<>();
        for (Draft d : book.drafts()) {
            if (acct.equals(d.holder.acct) && (type.isEmpty() || type.equals(d.type)) && (no.isEmpty() || no.equals(d.no))) {
                held.add(d);
            }
        }
        int page = pageTag.matches("\\d+") ? Math.max(1, Integer.parseInt(pageTag)) : 1;
        for (Draft d : held.subList(Math.min(held.size(), (page - 1) * PAGE_SIZE), Math.min(held.size(), page * PAGE_SIZE))) {
            Map<String, String> m = new LinkedHashMap<>();
            echo(d, null, m);
            m.put("noteNo", d.no);
            m.put("draftType", d.type);
            m.put("amount", amt(d.amount));
            m.put("issueDate", d.issue.format(DATE));
            m.put("dueDate", d.due.format(DATE));
            m.put("transferFlag", d.endorseFlag);
            put(m, "drawer", "CnapsCode", d.drawer);
            put(m, "payee", "CnapsCode", d.payee);
            put(m, "acceptor", "CnapsCode", d.acceptor);
            m.put("holderAccNo", d.holder.acct);
            m.put("holderCnapsCode", d.holder.bank);
            out.add(m);
        }
        return new Element("TX_INFO").addContent(el("CURR_TOTAL_PAGE", String.valueOf(page)))
                .addContent(el("TOTAL_PAGE", String.valueOf((held.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
    }

    /** 背书信息: the signed steps on the back of a draft the account holds, oldest first. */
    private List<Map<String, String>> history(Map<String, String> r) {
        String acct = need(r, "accno");
        Draft d = book.draft(need(r, "noteNo"));
        if (!acct.equals(d.holder.acct)) {
            throw new Fail("2004", "账号[" + acct + "]不是票据[" + d.no + "]的持票人");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Op op : book.ops()) {
            if (op.draft == d && op.state == 'S' && op.kind.behave != null) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("businessCode", op.kind.pendingStatus.substring(0, 2));
                m.put("initiatorName", op.from.name);
                m.put("initiatorAcNo", op.from.acct);
                m.put("initiatorBankCnaps", op.from.bank);
                m.put("opponentName", op.to.name);
                m.put("opponentAcNo", op.to.acct);
                m.put("opponentBankCnaps", op.to.bank);
                m.put("signDate", op.date.format(DATE));
                m.put("amount", amt(op.amount));
                m.put("transferFlag", op.endorseFlag != null ? op.endorseFlag : d.endorseFlag);
                rows.add(m);
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- helpers

    /** The bank's draft number, range, statuses and (for a step) its business number and date. */
    private static void echo(Draft d, Op op, Map<String, String> out) {
        String range = d.range();
        out.put("billNo", d.no);
        out.put("subRange", range);
        out.put("startNo", "0".equals(range) ? "0" : range.split(",")[0]);
        out.put("endNo", "0".equals(range) ? "0" : range.split(",")[1]);
        out.put("noteStatus", DraftBook.draftStatus(d.status));
        out.put("cirStatus", DraftBook.transFlag(d.status));
        if (op != null) {
            out.put("rspserialno", op.bizNo);
            out.put("bankRefKey", op.bizNo);
            out.put("bankRefDate", op.date.format(DATE));
        }
    }

    private static void put(Map<String, String> m, String role, String bankField, Party p) {
        m.put(role + "AccNo", p.acct);
        m.put(role + "AccName", p.name);
        m.put(role + bankField, p.bank);
    }

    private static Element answer(String code, String msg) {
        return new Element("TX").addContent(el("RETURN_CODE", code)).addContent(el("RETURN_MSG", msg));
    }

    private static Element fields(Element parent, Map<String, String> fields) {
        fields.forEach((k, v) -> parent.addContent(el(k, v)));
        return parent;
    }

    private static LocalDate date(String v) {
        try {
            return LocalDate.parse(v, DATE);
        } catch (RuntimeException e) {
            throw new Fail("2005", "日期[" + v + "]格式错误");
        }
    }

    private static String need(Map<String, String> r, String name) {
        String v = r.get(name);
        if (v == null || v.isEmpty() || "null".equals(v)) {
            throw new Fail("2001", "必输项[" + name + "]为空");
        }
        return v;
    }

    private static String req(Element e, String name) {
        return need(Collections.singletonMap(name, e.getChildTextTrim(name)), name);
    }

    private static String text(Element e, String name) {
        return e == null || e.getChildTextTrim(name) == null ? "" : e.getChildTextTrim(name);
    }

    private static String amt(BigDecimal v) {
        return v == null ? "" : v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static Element el(String name, String value) {
        return new Element(name).setText(value == null ? "" : value);
    }
}
