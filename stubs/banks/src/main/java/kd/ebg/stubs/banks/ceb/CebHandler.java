// Stand-in for CEB's front-end processor (光大银行 CsiiProxy: XML over HTTP POST to /ent/<交易码>.do?usrID=..&userPassword=..,
// GBK), written from the requests and parsers of 005_dc. Both draft generations are answered from the shared draft book
// (DraftBook): the old generation's Transaction (TransHead/TransCode, one TransContent/ReqData per draft; answered with
// TransContent/ReturnCode and one RespData per draft) and the gateway codeless engine's Message (Head/structId, Body/Record;
// answered in the same shape, with the TransContent/SUMNUM that CEB's codeless classes read). A request without user or
// password gets CsiiProxy's refusal (ReturnCode role.user_has_not_enough_rights, error).
package kd.ebg.stubs.banks.ceb;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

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

public class CebHandler implements StubServer.Protocol {

    static final String CEB_BANK_NO = "303100000006";
    private static final String QUERY = "b2e016104";
    private static final int PAGE = 20;

    /** Transactions that start a step on a draft. */
    private static final Map<String, Kind> STEPS = new HashMap<>();
    /** Lists of drafts awaiting the account's signature, by kind of step. */
    private static final Map<String, Kind> AWAITING = new HashMap<>();
    /** operationCode of a sign-in or a cancel: the kind of the pending step. */
    private static final Map<String, Kind> OPERATIONS = new HashMap<>();
    /** old-generation element names that are not the codeless field name with a capital */
    private static final Map<String, String> OLD_NAMES = new LinkedHashMap<>();

    static {
        STEPS.put("b2e016011", Kind.ACCEPT);
        STEPS.put("b2e016012", Kind.RECEIVE);
        STEPS.put("b2e016013", Kind.REVOKE);
        STEPS.put("b2e016035", Kind.ENDORSE);
        STEPS.put("b2e016040", Kind.DISCOUNT);
        STEPS.put("b2e016045", Kind.PLEDGE);
        STEPS.put("b2e016046", Kind.RELEASE);
        STEPS.put("b2e016055", Kind.PAYMENT);
        AWAITING.put("b2e016030", Kind.RECEIVE);
        AWAITING.put("b2e016036", Kind.ENDORSE);
        AWAITING.put("b2e016057", Kind.PAYMENT);
        OPERATIONS.put("02", Kind.ACCEPT);
        OPERATIONS.put("03", Kind.RECEIVE);
        OPERATIONS.put("10", Kind.ENDORSE);
        OPERATIONS.put("11", Kind.DISCOUNT);
        OPERATIONS.put("18", Kind.PLEDGE);
        OPERATIONS.put("19", Kind.RELEASE);
        OPERATIONS.put("20", Kind.PAYMENT);
        OLD_NAMES.put("bankDetailSeqId", "ClientPatchID");
        OLD_NAMES.put("accno", "AcNo");
        OLD_NAMES.put("pageTag", "StartIndex");
        OLD_NAMES.put("code", "RetCode");
        OLD_NAMES.put("msg", "RetMsg");
        OLD_NAMES.put("state", "TransStatus");
        OLD_NAMES.put("rspserialno", "BankSerialNo");
        OLD_NAMES.put("oldStatus", "BillStatus");
    }

    private final DraftBook book = new DraftBook(CEB_BANK_NO);

    /** rows of an answer, and the total for a paged list */
    private static final class Answer {
        final List<Map<String, String>> rows;
        final int sum;

        Answer(List<Map<String, String>> rows, int sum) {
            this.rows = rows;
            this.sum = sum;
        }
    }

    private interface Step {
        Map<String, String> run(Map<String, String> record);
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String charset = "GBK";
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split("[;\\s]")[0];
        }
        String query = ex.getRequestURI().getRawQuery();
        String user = StubServer.queryParam(query, "usrID", charset);
        String password = StubServer.queryParam(query, "userPassword", charset);
        byte[] raw = StubServer.readBody(ex);
        Element answer;
        if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
            answer = new Element("Transaction").addContent(el("ReturnCode", "role.user_has_not_enough_rights"))
                    .addContent(el("error", "用户[" + user + "]无权访问：用户号或密码为空"));
        } else {
            Element root;
            try {
                SAXBuilder builder = new SAXBuilder();
                builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                builder.setExpandEntities(false);
                String xml = new String(raw, Charset.forName(charset)).trim().replaceFirst("^<\\?xml[^>]*\\?>", "");
                root = builder.build(new StringReader(xml)).getRootElement();
            } catch (Exception e) {
                root = new Element("Transaction");
            }
            answer = "Message".equals(root.getName()) ? codeless(root) : old(root);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLOutputter(Format.getRawFormat().setEncoding(charset)).output(new Document(answer), out);
        StubServer.reply(ex, 200, "text/xml; charset=" + charset, out.toByteArray());
    }

    /** The old generation's Transaction: field names are the codeless ones with a capital, but for OLD_NAMES. */
    private Element old(Element root) {
        String code = text(root, "TransHead/TransCode");
        Element content = new Element("TransContent");
        Element answer = new Element("Transaction").addContent(new Element("TransHead").addContent(el("TransCode", code))
                .addContent(el("JnlDate", LocalDate.now(DraftBook.CHINA).toString().replace("-", "")))).addContent(content);
        List<Map<String, String>> records = new ArrayList<>();
        Element request = root.getChild("TransContent");
        for (Element data : request == null ? new ArrayList<Element>() : request.getChildren("ReqData")) {
            Map<String, String> record = new HashMap<>();
            for (Element field : data.getChildren()) {
                String name = field.getName();
                String canonical = OLD_NAMES.entrySet().stream().filter(e -> e.getValue().equals(name)).map(Map.Entry::getKey)
                        .findFirst().orElse(Character.toLowerCase(name.charAt(0)) + name.substring(1));
                record.put(canonical, field.getTextTrim());
            }
            records.add(record);
        }
        try {
            Answer result = run(code, records, records.isEmpty() ? null : records.get(0).get("pageTag"));
            content.addContent(el("ReturnCode", "0000")).addContent(el("ReturnMsg", "交易成功"))
                    .addContent(el("SUMNUM", String.valueOf(result.sum)));
            for (Map<String, String> row : result.rows) {
                Element data = new Element("RespData");
                row.forEach((k, v) -> data.addContent(el(OLD_NAMES.getOrDefault(k, Character.toUpperCase(k.charAt(0)) + k.substring(1)), v)));
                content.addContent(data);
            }
        } catch (Fail f) {
            content.addContent(el("ReturnCode", f.code)).addContent(el("ReturnMsg", f.getMessage()));
        }
        return answer;
    }

    /**
     * The codeless engine's Message. Step rows: code 0000 with the book's state becomes 0000 done, 0001 pending,
     * 0003 refused by the counterparty, 0004 taken back; another code is the bank's error. One step row is mirrored in Body.
     */
    private Element codeless(Element root) {
        String code = text(root, "Head/structId");
        Element head = new Element("Head").addContent(el("structId", code));
        Element body = new Element("Body");
        Element content = new Element("TransContent");
        Element answer = new Element("Message").addContent(head).addContent(body).addContent(content);
        List<Map<String, String>> records = new ArrayList<>();
        Element request = root.getChild("Body");
        for (Element data : request == null ? new ArrayList<Element>() : request.getChildren("Record")) {
            records.add(data.getChildren().stream().collect(Collectors.toMap(Element::getName, Element::getTextTrim, (a, b) -> a)));
        }
        try {
            Answer result = run(code, records, text(root, "Head/pageTag"));
            head.addContent(el("code", "0000")).addContent(el("msg", "交易成功"));
            content.addContent(el("ReturnCode", "0000")).addContent(el("ReturnMsg", "交易成功"))
                    .addContent(el("SUMNUM", String.valueOf(result.sum)));
            for (Map<String, String> row : result.rows) {
                if ("0000".equals(row.get("code"))) {
                    row.put("code", "0000 0001 0003 0004".split(" ")["SPRC".indexOf(row.get("state"))]);
                }
                Element record = new Element("Record");
                row.forEach((k, v) -> record.addContent(el(k, v)));
                body.addContent(record);
                if (result.rows.size() == 1 && row.containsKey("code")) {
                    row.forEach((k, v) -> body.addContent(el(k, v)));
                }
            }
        } catch (Fail f) {
            head.addContent(el("code", f.code)).addContent(el("msg", f.getMessage()));
            content.addContent(el("ReturnCode", f.code)).addContent(el("ReturnMsg", f.getMessage()));
        }
        return answer;
    }

    // ---------------------------------------------------------------- transactions

    private Answer run(String code, List<Map<String, String>> records, String pageTag) {
        if (records.isEmpty()) {
            throw new Fail("2001", "交易明细为空");
        }
        Map<String, String> first = records.get(0);
        String acct = acct(first);
        book.requester(acct);
        if ("b2e016010".equals(code)) {
            return each(records, r -> register(r, first));
        } else if (STEPS.containsKey(code)) {
            return each(records, r -> apply(STEPS.get(code), r));
        } else if ("b2e016031".equals(code)) {
            return each(records, r -> answer(r, true));
        } else if ("b2e016014".equals(code)) {
            return each(records, r -> answer(r, false));
        } else if (QUERY.equals(code)) {
            return each(records, this::status);
        } else if (AWAITING.containsKey(code)) {
            Kind kind = AWAITING.get(code);
            return page(d -> d.pending != null && d.pending.kind == kind && d.pending.to.acct.equals(acct), pageTag);
        } else if ("b2e016058".equals(code)) {
            return page(d -> d.holder.acct.equals(acct), pageTag);
        } else if ("b2e016080".equals(code)) {
            Draft d = book.draft(need(first, first.containsKey("noteNo") ? "noteNo" : "billNo"));
            return page(x -> x == d, "1");
        } else if ("b2e016081".equals(code)) {
            return back(book.draft(need(first, "noteNo")));
        }
        throw new Fail("2000", "不支持的交易[" + code + "]");
    }

    /** One row per draft; a draft the bank refuses gets its error code and message. */
    private static Answer each(List<Map<String, String>> records, Step step) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : records) {
            try {
                rows.add(step.run(r));
            } catch (Fail f) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("bankDetailSeqId", r.get("bankDetailSeqId"));
                row.put("code", f.code);
                row.put("msg", f.getMessage());
                row.put("errMsg", "");
                if (r.get("billNo") != null) {
                    row.put("billNo", r.get("billNo"));
                }
                rows.add(row);
            }
        }
        return new Answer(rows, rows.size());
    }

    /** 出票登记: the batch's automatic accept / receive flags are its first draft's. */
    private Map<String, String> register(Map<String, String> r, Map<String, String> first) {
        String ref = need(r, "bankDetailSeqId");
        Draft d = new Draft();
        d.type = need(r, "draftType");
        if (!"AC01".equals(d.type) && !"AC02".equals(d.type)) {
            throw new Fail("2001", "票据类型[" + d.type + "]错误");
        }
        d.amount = positive(r, "amount", "票据金额");
        d.issue = r.containsKey("bookingDate") ? date(r.get("bookingDate")) : LocalDate.now(DraftBook.CHINA);
        d.due = date(need(r, "dueDate"));
        if (!d.due.isAfter(d.issue)) {
            throw new Fail("2001", "到期日[" + d.due + "]须晚于出票日[" + d.issue + "]");
        }
        need(r, "payeeAccNo");
        need(r, "acceptorAccNo");
        d.endorseFlag = r.get("transferFlag");
        d.drawer = new Party(acct(r), r.get("drawerAccName"), r.get("drawerBankCnaps"));
        d.payee = party(r, "payee");
        d.acceptor = party(r, "acceptor");
        d.index = ref;
        book.register(d, ref, false);
        if ("1".equals(first.get("autoAccept"))) {
            book.apply(Kind.ACCEPT, d, d.drawer, d.acceptor, ref, ref);
            d.chainReceive = "1".equals(first.get("autoReceive"));
        }
        return row(ref, find(ref), 'P', "业务已受理");
    }

    private Map<String, String> apply(Kind kind, Map<String, String> r) {
        String ref = need(r, "bankDetailSeqId");
        Draft d = book.draft(need(r, "billNo"));
        book.check(kind, d, acct(r));
        Party to;
        if (kind == Kind.ACCEPT || kind == Kind.PAYMENT) {
            to = d.acceptor;
        } else if (kind == Kind.RECEIVE) {
            to = d.payee;
        } else if (kind == Kind.REVOKE) {
            to = d.drawer;
        } else if (kind == Kind.RELEASE) {
            to = d.pledgee;
        } else {
            need(r, "payeeAccNo");
            to = party(r, "payee");
        }
        if (kind == Kind.DISCOUNT) {
            positive(r, "disCountRate", "贴现利率");
        }
        boolean byDrawer = kind == Kind.ACCEPT || kind == Kind.RECEIVE || kind == Kind.REVOKE;
        Op op = book.apply(kind, d, byDrawer ? d.drawer : d.holder, to, ref, ref);
        if (kind == Kind.ENDORSE && r.get("transferFlag") != null && !r.get("transferFlag").isEmpty()) {
            op.endorseFlag = r.get("transferFlag");
        }
        return row(ref, op, 'P', "业务已受理");
    }

    /** 签收 (SU00 agree, SU01 refuse) a step awaiting this account, or 撤回 a step this account started. */
    private Map<String, String> answer(Map<String, String> r, boolean sign) {
        String ref = need(r, "bankDetailSeqId");
        Draft d = book.draft(need(r, "billNo"));
        String acct = acct(r);
        Kind kind = OPERATIONS.get(r.get("operationCode"));
        Op p = d.pending;
        if (kind == null || p == null || p.kind != kind || !(sign ? p.to : p.from).acct.equals(acct)) {
            throw new Fail("2003", "票据[" + d.no + "]没有" + (sign ? "待本账户签收" : "本账户可撤回") + "的业务[" + r.get("operationCode") + "]");
        }
        if (!sign) {
            return row(ref, book.cancel(p, ref, ref), 'P', "业务已受理");
        }
        String flag = r.get("otherInfo");
        if (!"SU00".equals(flag) && !"SU01".equals(flag)) {
            throw new Fail("2001", "签收标志[" + flag + "]错误");
        }
        return row(ref, book.sign(p, "SU00".equals(flag), ref, ref), 'P', "业务已受理");
    }

    /** 业务处理结果查询 by the client's reference; the look lets an outside counterparty sign. */
    private Map<String, String> status(Map<String, String> r) {
        String ref = need(r, "bankDetailSeqId");
        Op op = find(ref);
        book.tick(op.draft);
        char state = op.kind == Kind.SIGN || op.kind == Kind.CANCEL ? 'S' : op.state;
        String msg = state == 'S' ? DraftBook.statusName(op.draft.status) : state == 'P' ? "待对方签收" : state == 'R' ? "对方已拒绝签收" : "申请已撤回";
        return row(ref, op, state, msg);
    }

    private Op find(String ref) {
        for (Op op : book.ops()) {
            if (ref.equals(op.trnuid)) {
                return op;
            }
        }
        throw new Fail("2006", "业务[" + ref + "]不存在");
    }

    private static Map<String, String> row(String ref, Op op, char state, String msg) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("bankDetailSeqId", ref);
        row.put("code", "0000");
        row.put("msg", msg);
        row.put("errMsg", "");
        row.put("state", String.valueOf(state));
        row.put("billNo", op.draft.no);
        row.put("noteStatus", DraftBook.draftStatus(op.draft.status));
        row.put("cirStatus", DraftBook.transFlag(op.draft.status));
        row.put("oldStatus", op.draft.status);
        row.put("rspserialno", op.bizNo);
        return row;
    }

    /** A page of drafts: pageTag is the first row's number (from 1), PAGE rows a page. */
    private Answer page(Predicate<Draft> which, String pageTag) {
        List<Draft> all = book.drafts().stream().filter(which).collect(Collectors.toList());
        int start = pageTag != null && pageTag.matches("\\d+") ? Math.max(1, Integer.parseInt(pageTag)) : 1;
        List<Map<String, String>> rows = new ArrayList<>();
        for (Draft d : all.subList(Math.min(start - 1, all.size()), Math.min(start - 1 + PAGE, all.size()))) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("noteNo", d.no);
            row.put("draftType", d.type);
            row.put("amount", d.amount.toPlainString());
            row.put("issueDate", d.issue.toString());
            row.put("dueDate", d.due.toString());
            parties(row, "drawer", d.drawer);
            parties(row, "payee", d.payee);
            parties(row, "acceptor", d.acceptor);
            row.put("holderAccNo", d.holder.acct);
            row.put("transferFlag", d.endorseFlag == null ? "" : d.endorseFlag);
            row.put("noteStatus", DraftBook.draftStatus(d.status));
            row.put("cirStatus", DraftBook.transFlag(d.status));
            row.put("grdBag", "0");
            row.put("subRange", "0");
            row.put("bankRefKey", d.pending == null ? "" : d.pending.bizNo);
            rows.add(row);
        }
        return new Answer(rows, all.size());
    }

    private static void parties(Map<String, String> row, String role, Party p) {
        row.put(role + "AccNo", p.acct);
        row.put(role + "AccName", p.name);
        row.put(role + "CnapsCode", p.bank);
    }

    /** 票据背面信息: the signed endorsements, discounts, pledges and releases, oldest first. */
    private Answer back(Draft d) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Op op : book.ops()) {
            if (op.draft == d && op.kind.behave != null && op.state == 'S') {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("businessCode", op.kind.behave);
                row.put("initiatorAcNo", op.from.acct);
                row.put("initiatorName", op.from.name);
                row.put("initiatorBankCnaps", op.from.bank);
                row.put("opponentAcNo", op.to.acct);
                row.put("opponentName", op.to.name);
                row.put("opponentBankCnaps", op.to.bank);
                row.put("signDate", op.date.toString());
                row.put("transferFlag", op.endorseFlag == null ? "" : op.endorseFlag);
                row.put("amount", op.amount.toPlainString());
                rows.add(row);
            }
        }
        return new Answer(rows, rows.size());
    }

    // ---------------------------------------------------------------- fields

    private static String acct(Map<String, String> r) {
        String acct = r.containsKey("drawerAccNo") ? r.get("drawerAccNo") : r.get("accno");
        if (acct == null || acct.isEmpty()) {
            throw new Fail("2001", "申请账号为空");
        }
        return acct;
    }

    private static String need(Map<String, String> r, String name) {
        String value = r.get(name);
        if (value == null || value.isEmpty()) {
            throw new Fail("2001", "必输项[" + name + "]为空");
        }
        return value;
    }

    private static BigDecimal positive(Map<String, String> r, String name, String label) {
        try {
            BigDecimal value = new BigDecimal(need(r, name));
            if (value.signum() > 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // below
        }
        throw new Fail("2001", label + "[" + r.get(name) + "]须为大于0的数");
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text.length() == 8 ? text.replaceFirst("(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3") : text);
        } catch (RuntimeException e) {
            throw new Fail("2001", "日期[" + text + "]格式错误");
        }
    }

    private static Party party(Map<String, String> r, String role) {
        return new Party(r.get(role + "AccNo"), r.get(role + "AccName"), r.get(role + "BankCnaps"));
    }

    private static String text(Element root, String path) {
        Element e = root;
        for (String part : path.split("/")) {
            e = e == null ? null : e.getChild(part);
        }
        return e == null ? null : e.getTextTrim();
    }

    private static Element el(String name, String text) {
        return new Element(name).setText(text == null ? "" : text);
    }
}
