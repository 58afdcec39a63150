/*
 * main reads a JSON input with a context object and a steps array; the constructor seeds the
 * certificate stores and file service from the context once, then run handles the steps in array
 * order on the same instance. Each step has its today placeholders filled, rebuilds and sets the
 * current EBContext, then dispatches on method. Request text is resolved against drafts saved by
 * earlier steps, so step order matters. Output for a step is printed only after that login's
 * payable and receivable pools have drained.
 */
package kd.ebg.note.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.business.noteDetail.NoteDetailMethod;
import kd.ebg.note.business.notePayable.NotePayableMethod;
import kd.ebg.note.business.notePayable.QueryNotePayableMethod;
import kd.ebg.note.business.noteReceivable.NoteReceivableMethod;
import kd.ebg.note.business.noteReceivable.QueryNoteReceivableMethod;
import kd.ebg.note.business.noteinfo.NoteInfoMethod;
import kd.ebg.note.business.schedule.NoteScheduleJob;
import kd.ebg.note.business.util.EBThreadPools;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.CertInfo;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.note.common.model.repository.CertRepository;
import kd.ebg.note.common.model.repository.UserCertRepository;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.formplugin.NotePayablePlugin;

/**
 * The start: does the gateway host's part. From an input file it builds the EBContext of one bank login and runs
 * its steps: a service method with its request, NoteScheduleJob, or drafts that the host's database holds from
 * before. After each step it waits for the bank tasks and prints the response and the drafts' stored states.
 */
public class Example {

    /** service method name -> its class and its request class */
    private static final Map<String, Class<?>[]> METHODS = new HashMap<>();

    static {
        // A step whose method is neither listed here nor NoteScheduleJob or stored fails in run
        // before any service call, since classes is then null.
        METHODS.put("NotePayableMethod", new Class<?>[]{NotePayableMethod.class, NotePayableRequest.class});
        METHODS.put("QueryNotePayableMethod", new Class<?>[]{QueryNotePayableMethod.class, QueryNotePayableRequest.class});
        METHODS.put("NoteReceivableMethod", new Class<?>[]{NoteReceivableMethod.class, NoteReceivableRequest.class});
        METHODS.put("QueryNoteReceivableMethod", new Class<?>[]{QueryNoteReceivableMethod.class, QueryNoteReceivableRequest.class});
        METHODS.put("NoteDetailMethod", new Class<?>[]{NoteDetailMethod.class, NoteDetailRequest.class});
        METHODS.put("NoteInfoMethod", new Class<?>[]{NoteInfoMethod.class, NoteInfoRequest.class});
    }

    /** stored drafts are read field by field: with setters, fastjson drops the fields that follow one without a setter (otherInfo) */
    private static final ParserConfig FIELD_BASED = new ParserConfig(true);

    /**
     * The input's context object: customID, bankVersionID, bankLoginID, config and acnt, plus the
     * optional certs, platformCerts and files.
     */
    private final JSONObject context;
    private final PrintStream out;

    public Example(JSONObject context, PrintStream out) {
        this.context = context;
        this.out = out;
        // certificates uploaded for the bank login (by bank config item), kept in the host's certificate store
        JSONObject certs = context.containsKey("certs") ? context.getJSONObject("certs") : new JSONObject();
        certs.forEach((configId, cert) -> SpringContextUtil.getBean(UserCertRepository.class).save(configId, context.getString("bankLoginID"),
                context.getString("customID"), certInfo(cert)));
        // the platform's certificates for the bank version (by config item), kept in the host's platform certificate store
        JSONObject platformCerts = context.containsKey("platformCerts") ? context.getJSONObject("platformCerts") : new JSONObject();
        platformCerts.forEach((configId, cert) -> SpringContextUtil.getBean(CertRepository.class).save(context.getString("bankVersionID"), configId,
                certInfo(cert)));
        // files that the host's file service holds (path -> text), such as a register's attachments
        JSONObject files = context.containsKey("files") ? context.getJSONObject("files") : new JSONObject();
        // The file name is the part after the last '/', or the whole path when there is none;
        // example: "att/a.txt" is stored as "a.txt". Text is uploaded as UTF-8 bytes.
        files.forEach((path, text) -> FileServiceFactory.getAttachmentFileService().upload(new FileItem(path.substring(path.lastIndexOf('/') + 1), path,
                new ByteArrayInputStream(String.valueOf(text).getBytes(StandardCharsets.UTF_8)))));
    }

    /** a certificate as the host's cert tables keep it (CertInfo has no setters) */
    private static CertInfo certInfo(Object cert) {
        // Round-trips through JSON text so SupportNonPublicField can fill the fields directly.
        return JSON.parseObject(JSON.toJSONString(cert), CertInfo.class, Feature.SupportNonPublicField);
    }

    public static void main(String[] args) throws Exception {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        Example example = new Example(input.getJSONObject("context"), System.out);
        for (Object step : input.getJSONArray("steps")) {
            example.run((JSONObject) step);
        }
    }

    /** runs one step; returns the service method's response, or the exception it threw */
    public Object run(JSONObject step) throws Exception {
        // Placeholders are replaced in the serialized step before any field is read, so today
        // works anywhere, including request text and stored drafts.
        step = JSON.parseObject(withToday(step.toJSONString()));
        String method = step.getString("method");
        out.println("== " + method + (step.containsKey("subBizName") ? " " + step.getString("subBizName") : ""));
        EBContext ebContext = buildContext(step.getString("subBizName"));
        Object response;
        if ("NoteScheduleJob".equals(method)) {
            // The job gets the current RequestContext and an empty parameter map, not ebContext,
            // so it depends on the context set as current in buildContext.
            new NoteScheduleJob().execute(RequestContext.get(), new HashMap<>());
            response = null;
        } else if ("stored".equals(method)) {
            response = null;
            store(step);
        } else {
            Class<?>[] classes = METHODS.get(method);
            Object request = JSON.parseObject(withBillNos(step.getString("request")), classes[1], Feature.SupportNonPublicField);
            // newInstance needs a public no-arg constructor; the unchecked cast lets every listed
            // method take its request as Object.
            EBServiceMethod<Object, Object> service = (EBServiceMethod<Object, Object>) classes[0].newInstance();
            try {
                response = service.executeClientRequest(request, ebContext);
            } catch (RuntimeException e) {
                response = e;
            }
        }
        // Waits after every kind of step, so bank tasks queued by this step finish before the
        // drafts are printed.
        awaitBankTasks();
        if (response instanceof Throwable) {
            out.println("refused: " + ((Throwable) response).getMessage());
        } else if (response != null) {
            out.println("response: " + JSON.toJSONString(response, new SerializeConfig(true), SerializerFeature.PrettyFormat));
        }
        printDrafts(step.getString("batchSeqId"));
        return response;
    }

    /** "${billNo:<batchSeqId>/<detailSeqId>}" in a request: the draft number (or another field) of that earlier draft */
    private static String withBillNos(String request) {
        // Group 1 is the field, group 2 the batch sequence ID up to the first '/', group 3 the
        // detail sequence ID up to '}'; example: ${billNo:B1/2} reads billNo of detail 2 in batch
        // B1.
        Matcher m = Pattern.compile("\\$\\{(\\w+):([^/}]+)/([^}]+)}").matcher(request);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String billNo = "";
            // Payable and receivable drafts of the batch are both scanned; the last match wins, so
            // a receivable match overrides a payable one, and no match leaves an empty string.
            for (NotePayableInfo info : NotePayableInfoService.getInstance().selectByBatchSeqID(m.group(2))) {
                billNo = m.group(3).equals(info.getDetailSeqId()) ? ((JSONObject) JSON.toJSON(info)).getString(m.group(1)) : billNo;
            }
            for (NoteReceivableInfo info : NoteReceivableInfoService.getInstance().selectByBatchSeqID(m.group(2))) {
                billNo = m.group(3).equals(info.getDetailSeqId()) ? ((JSONObject) JSON.toJSON(info)).getString(m.group(1)) : billNo;
            }
            // quoteReplacement keeps '$' or '\' in a value literal; a field missing from the draft
            // gives null, written as empty.
            m.appendReplacement(sb, Matcher.quoteReplacement(billNo == null ? "" : billNo));
        }
        return m.appendTail(sb).toString();
    }

    /** "${today:<pattern>}" in a step: today's date at China time (the gateway's zone), in that pattern (yyyy-MM-dd, yyyyMMdd) */
    private static String withToday(String step) {
        // The text after "today:" goes straight to DateTimeFormatter.ofPattern, so an invalid
        // pattern throws IllegalArgumentException out of run.
        Matcher m = Pattern.compile("\\$\\{today:([^}]+)}").matcher(step);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, LocalDate.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.ofPattern(m.group(1))));
        }
        return m.appendTail(sb).toString();
    }

    private EBContext buildContext(String subBizName) {
        Map<String, String> config = new HashMap<>();
        // Values become text through String.valueOf, so numbers and booleans reach the bank
        // parameters as strings; a missing config object fails here.
        context.getJSONObject("config").forEach((k, v) -> config.put(k, String.valueOf(v)));
        EBContext ebContext = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(context.getString("customID"))
                .bankVersionID(context.getString("bankVersionID"))
                .bankLoginID(context.getString("bankLoginID"))
                .subBizName(subBizName)
                .bankParameters(config)
                .build();
        ebContext.setBankAcnt(context.getObject("acnt", BankAcnt.class));
        EBContext.setContext(ebContext);
        return ebContext;
    }

    /** drafts that the host's database holds from an earlier run, inserted the given minutes ago */
    private void store(JSONObject step) {
        // getIntValue gives 0 when insertedMinutesAgo is absent, so the drafts are stamped with
        // now; example: 30 stamps now minus 30 minutes on every draft of the step.
        LocalDateTime insertTime = LocalDateTime.now().minusMinutes(step.getIntValue("insertedMinutesAgo"));
        // An absent payable or receivable key parses to null and is skipped, so a step may carry
        // either list alone.
        List<NotePayableInfo> payables = JSON.parseObject(step.getString("payable"), new TypeReference<List<NotePayableInfo>>() { }.getType(), FIELD_BASED);
        if (payables != null) {
            payables.forEach(info -> info.setInsertTime(insertTime));
            NotePayableInfoService.getInstance().save(payables);
        }
        List<NoteReceivableInfo> receivables = JSON.parseObject(step.getString("receivable"), new TypeReference<List<NoteReceivableInfo>>() { }.getType(), FIELD_BASED);
        if (receivables != null) {
            receivables.forEach(info -> info.setInsertTime(insertTime));
            NoteReceivableInfoService.getInstance().save(receivables);
        }
    }

    private void awaitBankTasks() throws InterruptedException {
        String customID = context.getString("customID");
        String bankLoginID = context.getString("bankLoginID");
        // The pools are looked up by this customer and login, so tasks of other logins are not
        // waited for.
        ThreadPoolExecutor payable = (ThreadPoolExecutor) EBThreadPools.getNotePayable(customID, bankLoginID);
        ThreadPoolExecutor receivable = (ThreadPoolExecutor) EBThreadPools.getNoteReceivable(customID, bankLoginID);
        // The first sleep gives tasks submitted just before this call time to reach the pool; then
        // it polls every 100 ms until both pools have no active thread and an empty queue.
        Thread.sleep(100);
        while (payable.getActiveCount() + receivable.getActiveCount() + payable.getQueue().size() + receivable.getQueue().size() > 0) {
            Thread.sleep(100);
        }
    }

    private void printDrafts(String batchSeqId) {
        if (batchSeqId == null) {
            return;
        }
        // One plugin serves all payable rows; receivable messages are printed as stored, without
        // bankMsgColumn.
        NotePayablePlugin plugin = new NotePayablePlugin();
        for (NotePayableInfo info : NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId)) {
            out.println(String.format("payable %s billNo=%s state=%s bank_msg=%s", info.getDetailSeqId(), info.getBillNo(),
                    PaymentState.getEnumById(info.getStatus()), bankMsgColumn(plugin, info.getBankMsg())));
        }
        for (NoteReceivableInfo info : NoteReceivableInfoService.getInstance().selectByBatchSeqID(batchSeqId)) {
            out.println(String.format("receivable %s billNo=%s state=%s bank_msg=%s", info.getDetailSeqId(), info.getBillNo(),
                    PaymentState.getEnumById(info.getStatus()), info.getBankMsg()));
        }
    }

    /** the payable list's bank message column, as the list shows it */
    private static String bankMsgColumn(NotePayablePlugin plugin, String bankMsg) {
        // A bare row holding only bank_msg goes through packageData, and whatever the plugin
        // writes back into bank_msg is what gets printed.
        DynamicObject row = new DynamicObject();
        row.set("bank_msg", bankMsg);
        plugin.packageData(new PackageDataEvent(row));
        return row.getString("bank_msg");
    }
}
