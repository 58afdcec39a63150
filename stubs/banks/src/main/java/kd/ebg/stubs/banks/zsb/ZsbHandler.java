// Stand-in for CZB's open API (浙商银行开放平台, 电子票据 nbts_*): JSON over HTTP POST, as the CZB SDK stand-in
// (stubs/czb-sdk) sends it, written from the requests and parsers of 011_opa. Each message type those classes send is
// answered from the draft book (DraftBook); a wrong request gets a resultcode other than 000000 and its reason.
package kd.ebg.stubs.banks.zsb;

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
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import kd.ebg.stubs.banks.DraftBook;
import kd.ebg.stubs.banks.DraftBook.Draft;
import kd.ebg.stubs.banks.DraftBook.Fail;
import kd.ebg.stubs.banks.DraftBook.Kind;
import kd.ebg.stubs.banks.DraftBook.Op;
import kd.ebg.stubs.banks.DraftBook.Party;
import kd.ebg.stubs.banks.StubServer;

public class ZsbHandler implements StubServer.Protocol {

    static final String CZB_BANK_NO = "316331000018";
    private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;

    private interface Tx {
        JSONObject run(JSONObject body, String acct);
    }

    /** CZB's busiType values -> the step kind (签收 uses corpEndor/receipt/accept, 查询 endorse/disc, 申请 the others). */
    private static final Map<String, Kind> BUSI = new HashMap<>();

    static {
        BUSI.put("remit", Kind.REGISTER);
        BUSI.put("accept", Kind.ACCEPT);
        BUSI.put("receipt", Kind.RECEIVE);
        BUSI.put("backBill", Kind.REVOKE);
        BUSI.put("invalidBill", Kind.REVOKE);
        BUSI.put("corpEndor", Kind.ENDORSE);
        BUSI.put("endorse", Kind.ENDORSE);
        BUSI.put("buyoutDisc", Kind.DISCOUNT);
        BUSI.put("disc", Kind.DISCOUNT);
        BUSI.put("pledge", Kind.PLEDGE);
        BUSI.put("present", Kind.PAYMENT);
    }

    private final DraftBook book = new DraftBook(CZB_BANK_NO);
    private final Map<String, Tx> txs = new HashMap<>();

    public ZsbHandler() {
        txs.put("nbts_remitBillRegYqt", this::register);
        txs.put("nbts_acceptAplYqt", (b, a) -> apply(b, a, Kind.ACCEPT, "billPackageYqtOutBeanList"));
        txs.put("nbts_receiptAplYqt", (b, a) -> apply(b, a, Kind.RECEIVE, "billPackageYqtOutBeanList"));
        txs.put("nbts_cancelBillAplYqt", (b, a) -> apply(b, a, Kind.REVOKE, "billPackageYqtOutBeanList"));
        txs.put("nbts_endorAplYqt", (b, a) -> apply(b, a, Kind.ENDORSE, "endorInfoYqtOutBeanList"));
        txs.put("nbts_discAplYqt", (b, a) -> apply(b, a, Kind.DISCOUNT, "discBillInfoYqtOutBeanList"));
        txs.put("nbts_pledgeAplYqt", (b, a) -> apply(b, a, Kind.PLEDGE, "pledgeBillInfoYqtOutBeanList"));
        txs.put("nbts_paymentApplyYqt", (b, a) -> apply(b, a, Kind.PAYMENT, "payBillInfoYqtOutBeanList"));
        txs.put("nbts_commonCancelYqt", this::commonCancel);
        txs.put("nbts_commonSignYqt", this::commonSign);
        txs.put("nbts_promptSignYqt", this::promptSign);
        txs.put("nbts_searchTradeDetailInfoYqt", this::tradeDetail);
        txs.put("nbts_searchCanApplyBillInfoYqt", (b, a) -> canApply(b, a));
        txs.put("nbts_searchCanRepealBillInfoYqt", (b, a) -> {
            Kind kind = kind(b.getString("busiType"));
            Op p = book.draft(need(b, "billNo")).pending;
            boolean ok = p != null && p.kind == kind && p.from.acct.equals(a);
            return page(b, ok ? Collections.singletonList(bill(p.draft)) : Collections.emptyList(), "canRepealBillInfoYqtOutBeanList");
        });
        txs.put("nbts_searchCanReplyBillInfoYqt", this::canReply);
        txs.put("nbts_queryBillPageYqt", this::holdings);
        txs.put("nbts_queryBillPrintInfoYqt", (b, a) -> {
            JSONObject r = new JSONObject();
            r.put("queryFrontBillInfoOutBean", bill(book.draft(need(b, "billNo"))));
            return r;
        });
        txs.put("nbts_queryRangeEndoHistYqt", this::history);
        txs.put("nbts_queryCalculateInterestYqt", this::interest);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(new String(StubServer.readBody(exchange), StandardCharsets.UTF_8));
        JSONObject header = request.getJSONObject("header");
        JSONObject answer = new JSONObject();
        try {
            Tx tx = txs.get(header.getString("msgtype"));
            if (tx == null) {
                throw new Fail("9001", "不支持的交易[" + header.getString("msgtype") + "]");
            }
            // Any non-empty token and appid are accepted here. The bank's open platform instead
            // checks them against the ones it issued.
            if (empty(header.getString("token")) || empty(header.getString("appid"))) {
                throw new Fail("9002", "token或appid无效");
            }
            JSONObject body = request.getJSONObject("body");
            String acct = need(body, "certifyAcctNo");
            book.requester(acct);
            answer.put("body", tx.run(body, acct));
            answer.put("resultcode", "000000");
            answer.put("resultdesc", "交易成功");
        } catch (Fail f) {
            answer.put("resultcode", "NBTS" + f.code);
            answer.put("resultdesc", f.getMessage());
        }
        StubServer.reply(exchange, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** 出票登记: one draft per bean, registered by the requester; the bank then asks the acceptor (二联动), and with
     * isDeliver=1 the payee too once accepted (三联动). */
    private JSONObject register(JSONObject b, String acct) {
        String batNo = need(b, "batNo");
        List<Draft> drafts = new ArrayList<>();
        List<Boolean> threeWay = new ArrayList<>();
        for (JSONObject bean : list(b, "remitBillRegYqtOutBeanList")) {
            if (!acct.equals(bean.getString("remitterAcctNo"))) {
                throw new Fail("2004", "出票人账号[" + bean.getString("remitterAcctNo") + "]不是签约账号");
            }
            Draft d = new Draft();
            d.type = need(bean, "billType");
            if (!"AC01".equals(d.type) && !"AC02".equals(d.type)) {
                throw new Fail("2005", "票据类型[" + d.type + "]不支持");
            }
            d.amount = amount(bean, "billAmount");
            d.issue = date(bean, "issuDate");
            d.due = date(bean, "dueDate");
            if (!d.due.isAfter(d.issue)) {
                throw new Fail("2008", "汇票到期日须晚于出票日");
            }
            d.endorseFlag = bean.getString("banEndorMark");
            d.split = "1".equals(bean.getString("isAllowSplit")) ? "1" : "0";
            d.drawer = new Party(acct, "", CZB_BANK_NO);
            d.payee = new Party(need(bean, "payeeAcctNo"), bean.getString("payeeAcctName"), bean.getString("payeeBankNo"));
            String acceptorAcct = bean.getString("acceptorAcctNo");
            if ("AC02".equals(d.type) && empty(acceptorAcct)) {
                throw new Fail("2009", "商业承兑汇票须输入承兑人账号");
            }
            d.acceptor = new Party(acceptorAcct, bean.getString("acceptorAcctName"), need(bean, "acceptorBankNo"));
            drafts.add(d);
            threeWay.add("1".equals(bean.getString("isDeliver")));
        }
        for (int i = 0; i < drafts.size(); i++) {
            Draft d = book.register(drafts.get(i), batNo, threeWay.get(i));
            if (!threeWay.get(i)) {
                book.apply(Kind.ACCEPT, d, d.drawer, d.acceptor, batNo, null);
            }
        }
        return new JSONObject();
    }

    /** A step that the requester starts on each draft of the list (checked first, all or none). */
    private JSONObject apply(JSONObject b, String acct, Kind kind, String listName) {
        List<JSONObject> beans = list(b, listName);
        List<Object[]> steps = new ArrayList<>();
        for (JSONObject bean : beans) {
            Draft d = book.draft(need(bean, "billNo"));
            book.check(kind, d, acct);
            if (bean.containsKey("billAmount") && amount(bean, "billAmount").compareTo(d.amount) != 0) {
                throw new Fail("2007", "票据[" + d.no + "]金额不符");
            }
            Party to;
            if (kind == Kind.ACCEPT || kind == Kind.PAYMENT) {
                to = d.acceptor;
            } else if (kind == Kind.RECEIVE) {
                to = d.payee;
            } else if (kind == Kind.ENDORSE) {
                to = new Party(need(bean, "endorseeAcctNo"), bean.getString("endorseeAcctName"), bean.getString("endorseeBankNo"));
            } else if (kind == Kind.PLEDGE) {
                to = new Party(need(bean, "pawneeAcctNo"), bean.getString("pawneeAcctName"), bean.getString("pawneeBankNo"));
            } else if (kind == Kind.DISCOUNT) {
                if (new BigDecimal(need(bean, "discRate")).signum() <= 0) {
                    throw new Fail("2010", "贴现利率须大于0");
                }
                to = new Party("", "", need(b, "discInBankNo"));
            } else {
                to = d.drawer;
            }
            steps.add(new Object[]{d, to, bean.getString("banEndorMark"), bean.getString("remark")});
        }
        for (Object[] s : steps) {
            Draft d = (Draft) s[0];
            Op op = book.apply(kind, d, d.holder, (Party) s[1], b.getString("batNo"), null);
            op.endorseFlag = kind == Kind.ENDORSE ? (String) s[2] : null;
            op.memo = s[3] == null ? "" : (String) s[3];
        }
        return new JSONObject();
    }

    /** 统一撤销: takes back the requester's pending step of the given kind. */
    private JSONObject commonCancel(JSONObject b, String acct) {
        Kind kind = kind(b.getString("busiType"));
        List<Op> targets = new ArrayList<>();
        for (JSONObject bean : list(b, "commonCancelYqtOutBeanList")) {
            Draft d = book.draft(need(bean, "billNo"));
            if (d.pending == null || d.pending.kind != kind || !d.pending.from.acct.equals(acct)) {
                throw new Fail("2003", "票据[" + d.no + "]无可撤销的业务");
            }
            targets.add(d.pending);
        }
        targets.forEach(p -> book.cancel(p, null, null));
        return new JSONObject();
    }

    /** 统一签收: the requester answers (SU00 agree, SU01 refuse) a step addressed to it. */
    private JSONObject commonSign(JSONObject b, String acct) {
        String batNo = need(b, "batNo");
        List<Object[]> answers = new ArrayList<>();
        for (JSONObject bean : list(b, "commonSignYqtOutBeanList")) {
            answers.add(new Object[]{awaiting(bean.getString("billNo"), kind(bean.getString("busiType")), acct), bean.getString("signMark")});
        }
        answers.forEach(a -> book.sign((Op) a[0], "SU00".equals(a[1]), batNo, null));
        return new JSONObject();
    }

    /** 提示付款应答: the acceptor answers a presentment for payment. */
    private JSONObject promptSign(JSONObject b, String acct) {
        Op p = awaiting(b.getString("billNo"), Kind.PAYMENT, acct);
        if ("SU01".equals(b.getString("signMark")) && empty(b.getString("rejectCode"))) {
            throw new Fail("2011", "拒付须输入拒付代码");
        }
        book.sign(p, "SU00".equals(need(b, "signMark")), need(b, "batNo"), null);
        return new JSONObject();
    }

    private Op awaiting(String billNo, Kind kind, String acct) {
        Op p = book.draft(billNo).pending;
        if (p == null || p.kind != kind || !p.to.acct.equals(acct)) {
            throw new Fail("2003", "票据[" + billNo + "]无待签收的业务");
        }
        return p;
    }

    /** 交易详情查询: the requester's trades, newest first, by batch (or sign batch), draft number and kind. */
    private JSONObject tradeDetail(JSONObject b, String acct) {
        String batchNo = empty(b.getString("signBatchNo")) ? b.getString("batchNo") : b.getString("signBatchNo");
        String billNo = b.getString("billNo");
        String busiType = b.getString("busiType");
        Kind kind = empty(busiType) ? null : kind(busiType);
        Predicate<Op> wanted = op -> (empty(batchNo) || batchNo.equals(op.trnuid))
                && (empty(billNo) || billNo.equals(op.draft.no))
                && (kind == null || kind == op.kind)
                && (acct.equals(op.from.acct) || acct.equals(op.to.acct));
        Set<Draft> seen = new LinkedHashSet<>();
        book.ops().stream().filter(wanted).forEach(op -> seen.add(op.draft));
        seen.forEach(book::tick);
        List<JSONObject> rows = new ArrayList<>();
        for (Op op : book.ops()) {
            if (wanted.test(op)) {
                JSONObject row = new JSONObject();
                row.put("billNo", op.draft.no);
                row.put("billUniqNo", op.bizNo);
                row.put("status", status(op));
                row.put("failReason", op.state == 'R' ? "对方拒绝签收" : op.state == 'C' ? "申请已撤销" : "");
                row.put("rangeStart", range(op.draft)[0]);
                row.put("rangeEnd", range(op.draft)[1]);
                rows.add(0, row);
            }
        }
        return page(b, rows, "tradeDetailInfoYqtOutBeanslist");
    }

    /** TS01 处理中 (awaiting the counterparty), TS02 已登记, TS03 失败, TS12 成功, TS22 撤销成功. */
    private static String status(Op op) {
        if (op.kind == Kind.REGISTER) {
            return "TS02";
        }
        if (op.kind == Kind.CANCEL) {
            return "TS22";
        }
        return op.state == 'P' ? "TS01" : op.state == 'S' || op.kind == Kind.SIGN ? "TS12" : "TS03";
    }

    /** 可申请票据查询: the draft, if the requester may start this kind of step on it now. */
    private JSONObject canApply(JSONObject b, String acct) {
        Draft d = book.draft(need(b, "billNo"));
        Kind kind = kind(b.getString("busiType"));
        boolean ok = true;
        try {
            book.check(kind, d, acct);
        } catch (Fail notNow) {
            ok = false;
        }
        return page(b, ok ? Collections.singletonList(bill(d)) : Collections.emptyList(), "canApplyBillInfoYqtOutBeanList");
    }

    /** 待应答票据查询: drafts with a step of the kind awaiting the requester's answer. */
    private JSONObject canReply(JSONObject b, String acct) {
        Kind kind = kind(b.getString("busiType"));
        String billType = b.getString("billType");
        List<JSONObject> rows = new ArrayList<>();
        for (Draft d : book.drafts()) {
            Op p = d.pending;
            if (p != null && p.kind == kind && acct.equals(p.to.acct) && (empty(billType) || billType.equals(d.type))) {
                JSONObject row = bill(d);
                row.put("applyDate", p.date.format(DATE));
                row.put("fromName", p.from.name);
                row.put("fromAcctNo", p.from.acct);
                row.put("fromBankNo", p.from.bank);
                rows.add(row);
            }
        }
        return page(b, rows, "canReplyBillInfoYqtOutBeanList");
    }

    /** 票据查询 (持票): the drafts the requester holds. */
    private JSONObject holdings(JSONObject b, String acct) {
        String billType = b.getString("billType");
        String billNo = b.getString("billNo");
        List<JSONObject> rows = new ArrayList<>();
        for (Draft d : book.drafts()) {
            if (acct.equals(d.holder.acct) && (empty(billType) || billType.equals(d.type)) && (empty(billNo) || billNo.equals(d.no))) {
                rows.add(bill(d));
            }
        }
        return page(b, rows, "canApplyBillInfoYqtOutBeanList");
    }

    /** 背书历史查询: the draft's answered transfers, oldest first (ET05 背书, ET01 贴现, ET03 质押, ET04 解质押). */
    private JSONObject history(JSONObject b, String acct) {
        Draft d = book.draft(need(b, "billNo"));
        List<JSONObject> rows = new ArrayList<>();
        for (Op op : book.ops()) {
            if (op.draft == d && op.kind.behave != null && (op.state == 'S' || op.state == 'R')) {
                JSONObject row = new JSONObject();
                row.put("reqAcctName", op.from.name);
                row.put("reqAcctNo", op.from.acct);
                row.put("reqBankNo", op.from.bank);
                row.put("respAcctName", op.to.name);
                row.put("respAcctNo", op.to.acct);
                row.put("respBankNo", op.to.bank);
                row.put("signMark", op.state == 'S' ? "SU00" : "SU01");
                row.put("reqRemark", op.memo);
                row.put("endoDate", op.date.format(DATE));
                row.put("endoType", op.kind.behave);
                rows.add(row);
            }
        }
        return page(b, rows, "rangeEndoHistYqtOutBeanList");
    }

    /** 利息试算: interest = amount x rate x days / 360, days from beginDate to endDate. */
    private JSONObject interest(JSONObject b, String acct) {
        BigDecimal rate = new BigDecimal(need(b, "rate"));
        if (rate.signum() <= 0 || rate.compareTo(BigDecimal.ONE) >= 0) {
            throw new Fail("2010", "利率[" + rate.toPlainString() + "]须在0与1之间");
        }
        JSONArray results = new JSONArray();
        for (JSONObject bean : list(b, "calculateInterestBillYqtOutBeanList")) {
            BigDecimal amount = amount(bean, "billAmount");
            long days = ChronoUnit.DAYS.between(date(bean, "beginDate"), date(bean, "endDate"));
            if (days <= 0) {
                throw new Fail("2008", "到期日须晚于贴现日");
            }
            BigDecimal interest = amount.multiply(rate).multiply(BigDecimal.valueOf(days)).divide(BigDecimal.valueOf(360), 2, RoundingMode.HALF_UP);
            JSONObject r = new JSONObject();
            r.put("serialNo", bean.getString("serialNo"));
            r.put("interest", interest.toPlainString());
            r.put("calAmount", amount.subtract(interest).toPlainString());
            r.put("daysoff", String.valueOf(days));
            results.add(r);
        }
        JSONObject r = new JSONObject();
        r.put("calculateInterestResultYqtOutBeanList", results);
        return r;
    }

    /** The draft's fields as CZB lists them. */
    private static JSONObject bill(Draft d) {
        JSONObject r = new JSONObject();
        r.put("billNo", d.no);
        r.put("billAmount", d.amount.toPlainString());
        r.put("rangeStart", range(d)[0]);
        r.put("rangeEnd", range(d)[1]);
        r.put("billType", d.type);
        r.put("issuDate", d.issue.format(DATE));
        r.put("dueDate", d.due.format(DATE));
        party(r, "remitter", d.drawer);
        party(r, "payee", d.payee);
        party(r, "acceptor", d.acceptor);
        r.put("banEndorMark", d.endorseFlag);
        r.put("isAllowSplit", d.split);
        r.put("rangeStatus", DraftBook.draftStatus(d.status));
        r.put("flowFlag", DraftBook.transFlag(d.status));
        return r;
    }

    private static void party(JSONObject r, String role, Party p) {
        r.put(role, p.name);
        r.put(role + "AcctNo", p.acct);
        r.put(role + "BankNo", p.bank);
    }

    private static String[] range(Draft d) {
        return "0".equals(d.range()) ? new String[]{"0", "0"} : d.range().split(",");
    }

    /** One page of the rows (PageRequest currentPage from 1, pageSize 1..100) with its pageResponse. */
    private static JSONObject page(JSONObject b, List<JSONObject> rows, String listName) {
        JSONObject req = b.getJSONObject("PageRequest");
        int size = req == null ? 100 : req.getIntValue("pageSize");
        int current = req == null ? 1 : req.getIntValue("currentPage");
        if (size < 1 || size > 100 || current < 1) {
            throw new Fail("2012", "分页参数错误");
        }
        int pages = (rows.size() + size - 1) / size;
        JSONObject pageResponse = new JSONObject();
        pageResponse.put("totalRows", rows.size());
        pageResponse.put("totalPages", pages);
        pageResponse.put("currentPage", current);
        pageResponse.put("pageSize", size);
        JSONObject r = new JSONObject();
        r.put("pageResponse", pageResponse);
        int from = Math.min(rows.size(), (current - 1) * size);
        r.put(listName, new JSONArray(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)))));
        return r;
    }

    private static Kind kind(String busiType) {
        Kind kind = BUSI.get(busiType);
        if (kind == null) {
            throw new Fail("2005", "业务类型[" + busiType + "]不支持");
        }
        return kind;
    }

    private static List<JSONObject> list(JSONObject b, String name) {
        JSONArray array = b.getJSONArray(name);
        if (array == null || array.isEmpty()) {
            throw new Fail("2001", name + "不能为空");
        }
        return array.toJavaList(JSONObject.class);
    }

    private static String need(JSONObject o, String name) {
        String v = o.getString(name);
        if (empty(v)) {
            throw new Fail("2001", name + "不能为空");
        }
        return v;
    }

    private static BigDecimal amount(JSONObject o, String name) {
        BigDecimal v = new BigDecimal(need(o, name));
        if (v.signum() <= 0) {
            throw new Fail("2001", name + "须大于0");
        }
        return v;
    }

    private static LocalDate date(JSONObject o, String name) {
        try {
            return LocalDate.parse(need(o, name), DATE);
        } catch (DateTimeParseException e) {
            throw new Fail("2001", name + "格式须为yyyyMMdd");
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
