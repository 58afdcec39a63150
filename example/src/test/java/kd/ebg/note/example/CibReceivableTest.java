package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.BeforeClass;
import org.junit.Test;

/** CIB receivable drafts (sign in, endorse, discount, pledge, release, payment, cancel) in both generations. */
public class CibReceivableTest {

    private static int port;

    @BeforeClass
    public static void startBank() throws Exception {
        port = StandIns.standIn("cib", 18201, 18250);
    }

    /** runs every step of the input file; returns each receivable batch's answer (or refusal) by batch number */
    private static Map<String, Object> run(String file) throws Exception {
        JSONObject input = JSON.parseObject(StandIns.text(file, "18001", port));
        List<Object> responses = StandIns.run(input);
        Map<String, Object> answers = new HashMap<>();
        for (int i = 0; i < responses.size(); i++) {
            JSONObject s = input.getJSONArray("steps").getJSONObject(i);
            if ("NoteReceivableMethod".equals(s.getString("method")) || "NoteDetailMethod".equals(s.getString("method"))) {
                answers.put(s.containsKey("batchSeqId") ? s.getString("batchSeqId") : s.getString("subBizName"), responses.get(i));
            }
        }
        return answers;
    }

    /** each stored draft of the batch: "state|bank message", after checking that it has a draft number */
    private static void assertBatch(String batch, int count, PaymentState state, String bankSays) {
        assertEquals(batch, count, NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch).size());
        for (NoteReceivableInfo info : NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch)) {
            assertTrue(batch + " billNo " + info.getBillNo(), info.getBillNo() != null && info.getBillNo().length() == 30);
            assertEquals(batch + " " + info.getBankMsg(), state, PaymentState.getEnumById(info.getStatus()));
            assertTrue(batch + " " + info.getBankMsg(), info.getBankMsg().contains(bankSays));
        }
    }

    private static void assertRefused(Object answer, String why) {
        assertTrue(String.valueOf(answer), answer instanceof Throwable && ((Throwable) answer).getMessage().contains(why));
    }

    @Test
    public void oldGeneration() throws Exception {
        // the gateway works at China time: on a machine at UTC the old register still sends its dates as given
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Map<String, Object> answers;
        try {
            answers = run("cib-receivable.json");
        } finally {
            TimeZone.setDefault(zone);
        }
        String billNo = NotePayableInfoService.getInstance().selectByBatchSeqID("RP1").get(0).getBillNo();
        Map<String, String> heldDates = new HashMap<>();
        for (Object held : JSON.parseObject(JSON.toJSONString(answers.get("hold"), new SerializeConfig(true))).getJSONObject("body").getJSONArray("details")) {
            heldDates.put(((JSONObject) held).getString("noteNo"), ((JSONObject) held).getString("issueDate") + "/" + ((JSONObject) held).getString("dueDate"));
        }
        assertEquals(LocalDate.now(ZoneId.of("Asia/Shanghai")).format(DateTimeFormatter.BASIC_ISO_DATE) + "/20270610", heldDates.get(billNo));
        assertBatch("RS1", 6, PaymentState.SUCCESS, "02:已签收");
        assertBatch("RE1", 2, PaymentState.SUCCESS, "05:已签收");
        assertRefused(answers.get("RE2"), "oppAccName");
        assertBatch("RD1", 1, PaymentState.SUCCESS, "05:已签收");
        assertBatch("RG1", 2, PaymentState.SUCCESS, "05:已签收");
        assertBatch("RR1", 2, PaymentState.SUCCESS, "05:已签收");
        // a release the bank turns down (the draft is not pledged) fails with the bank's reason
        assertBatch("RR2", 1, PaymentState.FAIL, "不允许此操作");
        assertBatch("RY1", 2, PaymentState.SUCCESS, "07:已清算");
        // the endorse taken back: the draft is held again as signed in
        assertBatch("RC1", 1, PaymentState.SUCCESS, "030006:撤销成功");
        assertBatch("RE3", 1, PaymentState.UNKNOWN, "04:发送已确认失败");
    }

    @Test
    public void newGeneration() throws Exception {
        Map<String, Object> answers = run("cib-receivable-new.json");
        assertBatch("NS1", 6, PaymentState.SUCCESS, "S04:处理成功");
        assertBatch("NE1", 2, PaymentState.SUCCESS, "S04:对方已签收");
        assertRefused(answers.get("NE2"), "oppAccName");
        assertBatch("ND1", 1, PaymentState.SUCCESS, "S06:对方已签收");
        assertBatch("NG1", 2, PaymentState.SUCCESS, "S04:对方已签收");
        assertBatch("NR1", 2, PaymentState.SUCCESS, "S04:对方已签收");
        // the holdings between release and payment show each draft's pledge and release in its endorsement history
        String holdings = JSON.toJSONString(answers.get("hold"), new SerializeConfig(true));
        assertTrue(holdings, holdings.contains("\"businessCode\":\"18\"") && holdings.contains("\"businessCode\":\"19\""));
        assertBatch("NY1", 2, PaymentState.SUCCESS, "S04:对方已签收");
        assertBatch("NC1", 1, PaymentState.SUCCESS, "S02:处理成功");
        assertBatch("NE3", 1, PaymentState.FAIL, "S07:申请人已撤回");
    }
}
