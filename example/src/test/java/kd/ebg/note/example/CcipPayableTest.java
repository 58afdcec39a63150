package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.body;
import static kd.ebg.note.example.StandIns.payable;
import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;

import org.junit.Test;

/** CCB CCIP payable drafts in both generations, NoteScheduleJob, against the stand-in. */
public class CcipPayableTest {

    private static int port;
    /**
     * Answers keyed by input file name and kept for the JVM, so later tests reuse the first run's
     * answers and stored rows.
     */
    private static final Map<String, Map<String, Object>> RUNS = new HashMap<>();

    /**
     * Runs every step of an input (once per JVM: its batches are stored) against the stand-in, started once on a free
     * port of 19300-19399; returns the answers by batch (or detail / info step name) and "printed" (what Example printed).
     */
    static synchronized Map<String, Object> run(String file) throws Exception {
        if (port == 0) {
            System.setProperty("bank.agreements", "XY2026001,11050162540000000001,示例科技有限公司,622200000000000001,收款一号公司,"
                    + "102100099996,100000.00,20270610;XY2026001,11050162540000000001,示例科技有限公司,622200000000000002,收款二号公司,"
                    + "102100099996,60000.00,20270610");
            port = StandIns.standIn("ccbccip", 19300, 19400);
        }
        if (!RUNS.containsKey(file)) {
            // The input is read with the port found put in place of 18103.
            JSONObject input = JSON.parseObject(StandIns.text(file, "18103", port));
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            List<Object> responses = StandIns.run(input, printed);
            Map<String, Object> answers = new HashMap<>();
            for (int i = 0; i < responses.size(); i++) {
                // Responses line up with steps by index. A step is keyed by its batchSeqId, else
                // by subBizName, so two steps sharing a name keep only the later answer.
                JSONObject step = input.getJSONArray("steps").getJSONObject(i);
                answers.put(step.containsKey("batchSeqId") ? step.getString("batchSeqId") : step.getString("subBizName"), responses.get(i));
            }
            // Example's output is stored under "printed", a key no batch or step name may take.
            answers.put("printed", printed.toString("UTF-8"));
            RUNS.put(file, answers);
        }
        return RUNS.get(file);
    }

    /** each of the first count drafts of the batch is in the state, and its bank message holds the text */
    static void assertBatch(String batch, int count, PaymentState state, String bankSays) {
        for (int n = 1; n <= count; n++) {
            // A batch counts as payable if any payable row has its number; otherwise it is read
            // through receivable().
            boolean isPayable = !NotePayableInfoService.getInstance().selectByBatchSeqID(batch).isEmpty();
            Integer status = isPayable ? payable(batch, n).getStatus() : receivable(batch, n).getStatus();
            // Bank message and status message are joined, so the expected text may come from
            // either.
            String msg = isPayable ? payable(batch, n).getBankMsg() + payable(batch, n).getStatusMsg()
                    : receivable(batch, n).getBankMsg() + receivable(batch, n).getStatusMsg();
            // Unboxing a null status throws a NullPointerException here instead of failing the
            // assert.
            assertEquals(batch + "-" + n + " " + msg, (long) state.getId(), (long) status);
            assertTrue(batch + "-" + n + " " + msg, msg.contains(bankSays));
        }
    }

    static void assertRefused(Object answer, String why) {
        // A refused step is stored as the Throwable it threw, in place of a response.
        assertTrue(String.valueOf(answer), answer instanceof Throwable && ((Throwable) answer).getMessage().contains(why));
    }

    @Test
    public void newGeneration() throws Exception {
        Map<String, Object> answers = run("ccip-payable-new.json");
        assertBatch("CN1", 2, PaymentState.SUCCESS, "签收成功"); // registered, and accepted by the outside acceptor
        // A new-generation draft number is 30 characters long.
        assertEquals(30, payable("CN1", 1).getBillNo().length());
        assertBatch("CN2", 2, PaymentState.SUCCESS, "签收成功");
        // CN2 acts on the drafts CN1 registered, so draft 2 keeps the same number.
        assertEquals(payable("CN1", 2).getBillNo(), payable("CN2", 2).getBillNo());
        assertBatch("CN3", 2, PaymentState.SUBMITED, "银行已接收"); // we are the acceptor: the prompt waits for us
        assertBatch("CN4", 2, PaymentState.SUCCESS, "12:处理成功");
        assertBatch("CN5", 1, PaymentState.SUCCESS, "12:");
        assertEquals("CS05", payable("CN5", 1).getNoteStatus());
        assertBatch("CS6", 1, PaymentState.SUCCESS, "sign success");
        assertBatch("CN6", 1, PaymentState.SUCCESS, "签收成功");
        // the payable list's bank message column shows the first answer and the latest sync
        assertTrue(String.valueOf(answers.get("printed")).contains("payable CN6-1 billNo=" + payable("CN3", 2).getBillNo()
                + " state=SUCCESS bank_msg=首次银行响应：000000000000:交易成功提交银行成功。。;最新同步银行响应："));
        assertBatch("CN7", 1, PaymentState.FAIL, "2003:票据[" + payable("CN1", 1).getBillNo() + "]当前状态[030006");
        assertBatch("CN8", 1, PaymentState.FAIL, "没有本账号可撤回的ACCEPT业务");
        assertBatch("CN9", 1, PaymentState.FAIL, "暂不支持的业务类型：05");
        // bank acceptance: the agreement's bills, registered by their numbers, then given the bank's draft numbers
        assertEquals("XY2026001-1", body(answers.get("pre")).getJSONArray("details").getJSONObject(0).getString("noteNo"));
        assertEquals(2, body(answers.get("pre")).getJSONArray("details").size());
        assertBatch("CA1", 2, PaymentState.SUCCESS, "签收成功");
        // After registration each bill carries the bank's number: 5105100000017 and then 17
        // digits, 30 in all.
        assertTrue(payable("CA1", 2).getBillNo(), payable("CA1", 2).getBillNo().matches("5105100000017\\d{17}"));
        assertBatch("CA2", 1, PaymentState.FAIL, "22:");
    }

    @Test
    public void oldGeneration() throws Exception {
        Map<String, Object> answers = run("ccip-payable-old.json");
        assertBatch("OP1", 2, PaymentState.SUCCESS, "12:出票已登记");
        assertBatch("OP2", 2, PaymentState.SUCCESS, "14:处理成功");
        assertBatch("OP3", 2, PaymentState.SUCCESS, "14:处理成功");
        // The old generation keeps a numeric note status, 030006, where the new one gives codes
        // such as CS05.
        assertEquals("030006", payable("OP3", 1).getNoteStatus());
        assertEquals(2, body(answers.get("reply")).getJSONArray("details").size());
        assertEquals(payable("OP4", 1).getBillNo(), body(answers.get("reply")).getJSONArray("details").getJSONObject(0).getString("noteNo"));
        assertEquals(2, body(answers.get("hold")).getJSONArray("details").size());
        assertEquals("1", body(answers.get("hold")).getString("keepFlag"));
        assertEquals("100000.00", body(answers.get("info")).getJSONArray("details").getJSONObject(0).getString("amount"));
        assertTrue(body(answers.get("discount")).getJSONArray("details").getJSONObject(0).getBigDecimal("recInt").signum() > 0);
        assertBatch("OP7", 1, PaymentState.FAIL, "当前状态[030006");
        assertRefused(answers.get("OP8"), "未找到remit_revocation业务的实现类型");
        assertRefused(answers.get("OS1"), "插件实现错误"); // no old-generation receivable: the business layer finds no route
        assertRefused(answers.get("pre"), "业务实现类为空");
    }

    @Test
    public void scheduleResubmitsPackagedBatches() throws Exception {
        run("ccip-schedule.json");
        assertBatch("CK1", 2, PaymentState.SUCCESS, "签收成功");
        assertBatch("CK2", 1, PaymentState.FAIL, "22:"); // the bank refused the register: due before issue
        assertEquals(1, payable("CK3", 1).getStatus().intValue()); // inserted 10 minutes ago: still PACKAGED
    }
}
