// Stand-in for a bank's draft book behind its front-end processor, shared by the bank stand-ins (written first for
// CIB's, from the requests and parsers of 006_dc). The in-memory book of drafts, of the steps done on them (with their
// ECDS draft statuses) and of CIB's online-financing applications; all methods synchronized.
package kd.ebg.stubs.banks;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class DraftBook {

    /** the bank works at China time */
    public static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");

    /** How many status queries see a step pending before an outside counterparty signs it (-Dbank.autoSignTicks). */
    public static final int AUTO_SIGN_TICKS = Integer.getInteger("bank.autoSignTicks", 2);

    /** Errors in the bank's form: code and message go into STATUS. */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final class Party {
        public final String acct;
        public final String name;
        public final String bank;

        public Party(String acct, String name, String bank) {
            this.acct = acct == null ? "" : acct;
            this.name = name == null ? "" : name;
            this.bank = bank == null ? "" : bank;
        }
    }

    /**
     * The kinds of step, with their codes in both generations: old BUSINESSTYPE, old cancel BUSINESSTYPE,
     * new BIZTYPE, old 6-digit draft status while pending / once signed, new ECDS behaviour type of the history.
     */
    public enum Kind {
        REGISTER("02", null, "BC01", null, "010004", null),
        ACCEPT("03", "22", "BC02", "020001", "020006", null),
        RECEIVE("05", "23", "BC03", "030001", "030006", null),
        REVOKE("06", null, "BC19", null, "000002", null),
        ENDORSE("07", "24", "BC07", "100001", "100006", "ET05"),
        DISCOUNT("09", "36", "BC08", "110101", "110106", "ET01"),
        PLEDGE("15", "33", "BC11", "180001", "180006", "ET03"),
        RELEASE("16", "34", "BC12", "190001", "190006", "ET04"),
        PAYMENT("17", "35", "BC13", "200001", "000000", null),
        CANCEL(null, null, "SD91", null, null, null),
        SIGN(null, null, "SD92", null, null, null);

        public final String oldType;
        public final String cancelType;
        public final String newType;
        public final String pendingStatus;
        public final String doneStatus;
        public final String behave;

        Kind(String oldType, String cancelType, String newType, String pendingStatus, String doneStatus, String behave) {
            this.oldType = oldType;
            this.cancelType = cancelType;
            this.newType = newType;
            this.pendingStatus = pendingStatus;
            this.doneStatus = doneStatus;
            this.behave = behave;
        }

        public static Kind byOld(String code) {
            if ("18".equals(code)) {
                return PAYMENT; // 逾期提示付款
            }
            for (Kind k : values()) {
                if (k.oldType != null && k.oldType.equals(code)) {
                    return k;
                }
            }
            return null;
        }

        public static Kind byCancel(String code) {
            if ("25".equals(code)) {
                return DISCOUNT;
            }
            for (Kind k : values()) {
                if (k.cancelType != null && k.cancelType.equals(code)) {
                    return k;
                }
            }
            return null;
        }

        public static Kind byNew(String code) {
            for (Kind k : values()) {
                if (k.newType.equals(code)) {
                    return k;
                }
            }
            return null;
        }

        public boolean awaitsSign() {
            return pendingStatus != null;
        }
    }

    /** Old 6-digit status -> new draft status, new circulation flag, CIB 4-digit status, name. */
    private static final Map<String, String[]> STATUS = new HashMap<>();

    static {
        status("010004", "CS01", "TF0101", "0101", "出票已登记");
        status("020001", "CS01", "TF0101", "0201", "提示承兑待签收");
        status("020006", "CS02", "TF0101", "0202", "提示承兑已签收");
        status("030001", "CS02", "TF0101", "0301", "提示收票待签收");
        status("030006", "CS03", "TF0301", "0302", "提示收票已签收");
        status("100001", "CS03", "TF0302", "0601", "背书待签收");
        status("100006", "CS03", "TF0301", "0602", "背书已签收");
        status("110101", "CS03", "TF0302", "0701", "买断式贴现待签收");
        status("110106", "CS03", "TF0301", "0702", "买断式贴现已签收");
        status("180001", "CS03", "TF0302", "0901", "质押待签收");
        status("180006", "CS03", "TF0304", "0902", "质押已签收");
        status("190001", "CS03", "TF0304", "1001", "质押解除待签收");
        status("190006", "CS03", "TF0301", "1002", "质押解除已签收");
        status("200001", "CS03", "TF0401", "1101", "提示付款待签收");
        status("000000", "CS06", "TF0501", "0000", "票据已结清");
        status("000002", "CS05", "TF0501", "0014", "票据已作废");
    }

    private static void status(String old, String cs, String tf, String cib, String name) {
        STATUS.put(old, new String[]{cs, tf, cib, name});
    }

    public static String draftStatus(String old) {
        return STATUS.get(old)[0];
    }

    public static String transFlag(String old) {
        return STATUS.get(old)[1];
    }

    public static String cibStatus(String old) {
        return STATUS.get(old)[2];
    }

    public static String statusName(String old) {
        return STATUS.get(old)[3];
    }

    /** Statuses in which the holder may endorse, discount, pledge or present the draft. */
    private static final Set<String> HELD = new HashSet<>(Arrays.asList("030006", "100006", "110106", "190006"));

    public static final class Draft {
        public String no;
        public String type;
        public BigDecimal amount;
        public LocalDate issue;
        public LocalDate due;
        public String endorseFlag;
        public String split = "0";
        public Party drawer;
        public Party payee;
        public Party acceptor;
        public Party holder;
        public Party pledgee;
        public String status = "010004";
        public Op pending;
        public boolean chainReceive;
        public String index;

        public String range() {
            if (!"1".equals(split)) {
                return "0";
            }
            long cents = amount.setScale(2, java.math.RoundingMode.HALF_UP).movePointRight(2).longValue();
            return String.format("%012d,%012d", 1L, cents);
        }
    }

    public static final class Op {
        public String bizNo;
        public String trnuid;
        public String index;
        public Kind kind;
        public Draft draft;
        public Party from;
        public Party to;
        public BigDecimal amount;
        public LocalDate date;
        public char state; // P pending, S signed / done, R rejected, C cancelled
        public String prior;
        public int ticks;
        public String endorseFlag;
        public String memo = "";
    }

    public static final class FinApp {
        public String trnuid;
        public String srvrid;
        public String applyCode;
        public String acct;
        public String purpose;
        public LocalDate date;
        public final List<Draft> drafts = new ArrayList<>();
        public int ticks;
        public String applyStatus = "FIN";
        public String fileId;
        public String fileName;
        public byte[] file;
        public String md5;
        public boolean margin;
        public Party marginPayer;
        public BigDecimal marginAmt;
        public String marginAcct;
        public String marginSerial;
        public String returnReason = "";
    }

    private final Map<String, Draft> drafts = new LinkedHashMap<>();
    private final List<Op> ops = new ArrayList<>();
    private final List<FinApp> apps = new ArrayList<>();
    private final Set<String> own = new HashSet<>();
    private final AtomicLong seq = new AtomicLong();

    /** the bank's number, at the head of the drafts it registers */
    private final String bankNo;

    public DraftBook(String bankNo) {
        this.bankNo = bankNo;
        String declared = System.getProperty("bank.ownAccounts", "");
        for (String a : declared.split(",")) {
            if (!a.trim().isEmpty()) {
                own.add(a.trim());
            }
        }
    }

    private String next(int width) {
        return String.format("%0" + width + "d", seq.incrementAndGet());
    }

    private static String today() {
        return LocalDate.now(CHINA).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** An account that sends requests here signs for itself; any other counterparty is simulated. */
    public synchronized void requester(String acct) {
        own.add(acct);
    }

    public synchronized Draft draft(String no) {
        Draft d = drafts.get(no);
        if (d == null) {
            throw new Fail("2002", "票据[" + no + "]不存在");
        }
        return d;
    }

    /** A draft the bank already held before this run (e.g. endorsed to a customer earlier), under its own number. */
    public synchronized void put(Draft d) {
        drafts.put(d.no, d);
    }

    public synchronized List<Draft> drafts() {
        return new ArrayList<>(drafts.values());
    }

    public synchronized List<Op> ops() {
        return new ArrayList<>(ops);
    }

    public synchronized Op op(String bizNo) {
        for (Op op : ops) {
            if (op.bizNo.equals(bizNo)) {
                return op;
            }
        }
        throw new Fail("2006", "业务编号[" + bizNo + "]不存在");
    }

    /** A new draft, registered (出票已登记); with chain the bank also asks the acceptor and then the payee to sign. */
    // a draft that comes with its number (issued before the stand-in started) keeps it
    public synchronized Draft register(Draft d, String trnuid, boolean chain) {
        d.no = d.no != null ? d.no : (("AC01".equals(d.type)) ? "5" : "6") + bankNo + today() + next(9);
        d.holder = d.drawer;
        d.status = Kind.REGISTER.doneStatus;
        drafts.put(d.no, d);
        Op op = record(Kind.REGISTER, d, d.drawer, d.payee, trnuid, d.index);
        op.amount = d.amount;
        if (chain) {
            d.chainReceive = true;
            apply(Kind.ACCEPT, d, d.drawer, d.acceptor, trnuid, d.index);
        }
        return d;
    }

    private Op record(Kind kind, Draft d, Party from, Party to, String trnuid, String index) {
        Op op = new Op();
        op.bizNo = today() + next(10);
        op.kind = kind;
        op.draft = d;
        op.from = from;
        op.to = to;
        op.trnuid = trnuid;
        op.index = index;
        op.amount = d == null ? null : d.amount;
        op.date = LocalDate.now(CHINA);
        op.state = 'S';
        ops.add(op);
        return op;
    }

    /** Throws the bank's error unless the account may start this kind of step on the draft now. */
    public synchronized void check(Kind kind, Draft d, String acct) {
        if (d.pending != null) {
            throw new Fail("2003", "票据[" + d.no + "]有待签收业务[" + d.pending.bizNo + "]，不允许此操作");
        }
        boolean byDrawer = acct.equals(d.drawer.acct);
        boolean byHolder = acct.equals(d.holder.acct);
        switch (kind) {
            case ACCEPT:
                need(d, byDrawer, "出票人", "010004");
                break;
            case RECEIVE:
                need(d, byDrawer, "出票人", "020006");
                break;
            case REVOKE:
                need(d, byDrawer, "出票人", "010004", "020006");
                break;
            case RELEASE:
                need(d, byHolder || (d.pledgee != null && acct.equals(d.pledgee.acct)), "出质人或质权人", "180006");
                break;
            case ENDORSE:
            case DISCOUNT:
                need(d, byHolder, "持票人", HELD.toArray(new String[0]));
                if ("EM01".equals(d.endorseFlag) || "NM01".equals(d.endorseFlag)) {
                    throw new Fail("2003", "票据[" + d.no + "]不得转让");
                }
                break;
            case PLEDGE:
            case PAYMENT:
                need(d, byHolder, "持票人", HELD.toArray(new String[0]));
                break;
            default:
                throw new Fail("2005", "不支持的业务类型");
        }
    }

    private static void need(Draft d, boolean actorOk, String role, String... statuses) {
        if (!actorOk) {
            throw new Fail("2004", "账号不是票据[" + d.no + "]的" + role);
        }
        if (!Arrays.asList(statuses).contains(d.status)) {
            throw new Fail("2003", "票据[" + d.no + "]当前状态[" + d.status + " " + statusName(d.status) + "]不允许此操作");
        }
    }

    /** Starts a step (after check() passed): pending ones wait for the counterparty, revoke is done at once. */
    public synchronized Op apply(Kind kind, Draft d, Party from, Party to, String trnuid, String index) {
        Op op = record(kind, d, from, to, trnuid, index);
        op.prior = d.status;
        if (kind.awaitsSign()) {
            op.state = 'P';
            d.pending = op;
            d.status = kind.pendingStatus;
        } else {
            d.status = kind.doneStatus;
        }
        return op;
    }

    /** The counterparty's answer to a pending step. */
    public synchronized Op sign(Op target, boolean agree, String trnuid, String index) {
        Draft d = target.draft;
        target.state = agree ? 'S' : 'R';
        target.date = LocalDate.now(CHINA);
        d.pending = null;
        if (!agree) {
            d.status = target.prior;
        } else {
            d.status = target.kind.doneStatus;
            switch (target.kind) {
                case RECEIVE:
                case ENDORSE:
                case DISCOUNT:
                    d.holder = target.to;
                    if (target.endorseFlag != null) {
                        d.endorseFlag = target.endorseFlag;
                    }
                    break;
                case PLEDGE:
                    d.pledgee = target.to;
                    break;
                case RELEASE:
                    d.pledgee = null;
                    break;
                default:
                    break;
            }
            if (target.kind == Kind.ACCEPT && d.chainReceive) {
                apply(Kind.RECEIVE, d, d.drawer, d.payee, target.trnuid, target.index);
            }
        }
        Op rec = record(Kind.SIGN, d, target.to, target.from, trnuid, index);
        rec.memo = target.bizNo;
        rec.state = target.state;
        return rec;
    }

    /** The applicant takes back a pending step. */
    public synchronized Op cancel(Op target, String trnuid, String index) {
        Draft d = target.draft;
        target.state = 'C';
        d.pending = null;
        d.status = target.prior;
        Op rec = record(Kind.CANCEL, d, target.from, target.to, trnuid, index);
        rec.memo = target.bizNo;
        return rec;
    }

    /** A status query saw the draft: an outside counterparty signs its pending step after AUTO_SIGN_TICKS looks. */
    public synchronized void tick(Draft d) {
        Op p = d.pending;
        if (p == null || own.contains(p.to.acct)) {
            return;
        }
        if (++p.ticks >= AUTO_SIGN_TICKS) {
            sign(p, true, p.trnuid + "-auto", p.index);
        }
    }

    // ---- online financing (在线融资出票) ----

    public synchronized FinApp apply(FinApp app) {
        app.srvrid = "SR" + today() + next(8);
        app.applyCode = "AP" + today() + next(8);
        app.date = LocalDate.now(CHINA);
        if (app.margin) {
            app.marginAcct = "1171" + next(14);
            app.marginSerial = "MG" + today() + next(8);
        }
        StringBuilder text = new StringBuilder();
        text.append("兴业银行在线融资出票合同\n申请编号：").append(app.applyCode).append("\n网银跟踪号：").append(app.srvrid)
                .append("\n出票人账号：").append(app.acct).append("\n融资用途：").append(app.purpose).append('\n');
        for (Draft d : app.drafts) {
            text.append(d.index).append(" 金额 ").append(d.amount.toPlainString()).append(" 到期日 ").append(d.due)
                    .append(" 收款人 ").append(d.payee.acct).append(' ').append(d.payee.name).append('\n');
        }
        app.file = text.toString().getBytes(Charset.forName("GBK"));
        app.md5 = md5(app.file);
        app.fileId = "F" + app.applyCode;
        app.fileName = "HT" + app.applyCode + ".txt";
        apps.add(app);
        return app;
    }

    /** The application whose client reference, apply code or tracking number is given (empty keys are skipped). */
    public synchronized FinApp app(String clientRef, String applyCode, String srvrid) {
        for (FinApp a : apps) {
            if ((!clientRef.isEmpty() && clientRef.equals(a.trnuid)) || (!applyCode.isEmpty() && applyCode.equals(a.applyCode))
                    || (!srvrid.isEmpty() && srvrid.equals(a.srvrid))) {
                return a;
            }
        }
        throw new Fail("6421", "查询无数据：融资申请[" + clientRef + applyCode + srvrid + "]不存在");
    }

    public synchronized FinApp appByFile(String fileId, String fileName) {
        for (FinApp a : apps) {
            if (a.fileId.equals(fileId) || a.fileName.equals(fileName)) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<FinApp> apps() {
        return new ArrayList<>(apps);
    }

    /** The contract is ready after AUTO_SIGN_TICKS looks; true once it is. */
    public synchronized boolean contractReady(FinApp app) {
        if (app.ticks < AUTO_SIGN_TICKS) {
            app.ticks++;
        }
        return app.ticks >= AUTO_SIGN_TICKS;
    }

    /** The drawer signs (01) or declines (02) the contract; signing issues the drafts, accepted by CIB, to the payees. */
    public synchronized void confirm(FinApp app, boolean agree) {
        if (!"FIN".equals(app.applyStatus)) {
            throw new Fail("2003", "申请[" + app.applyCode + "]已处理，状态[" + app.applyStatus + "]");
        }
        if (!agree) {
            app.applyStatus = "TH";
            app.returnReason = "客户拒绝签署合同";
            return;
        }
        for (Draft d : app.drafts) {
            register(d, app.trnuid, true);
        }
        app.applyStatus = "YT";
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
