package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.Test;

/** BOCOM receivable drafts (sign in, endorse, discount, pledge, payment, each synced) in both generations; NoteScheduleJob. */
public class BocomReceivableTest {

    /** the input file, pointed at a fresh BOCOM stand-in on a free port of 19200-19299 */
    static JSONObject input(String name) throws Exception {
        // Each call starts a new server, so every test has its own bank state.
        return JSON.parseObject(StandIns.text(name, "18102", StandIns.standIn("bocom", 19200, 19300)));
    }

    private static List<NoteReceivableInfo> stored(String batch) {
        // Read from storage on each call, so each assertion sees the state at that moment.
        return NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch);
    }

    /** each stored draft of the batch: its state, and what the bank (or the code) said */
    private static void assertBatch(String batch, int count, PaymentState state, String said) {
        // The count is checked first, so a missing or extra draft fails before any state check.
        assertEquals(batch, count, stored(batch).size());
        for (NoteReceivableInfo info : stored(batch)) {
            String msg = info.getBankMsg() + " / " + info.getStatusMsg();
            assertEquals(batch + " " + msg, state, PaymentState.getEnumById(info.getStatus()));
            // The text may come from either the bank message or the status message.
            assertTrue(batch + " " + msg, msg.contains(said));
        }
    }

    /** the same jobs and mistakes in each generation (batch prefix p); sides: the endorsement history's business codes */
    private static void receivable(String file, String p, String... sides) throws Exception {
        JSONObject input = input(file);
        // What the example prints is discarded.
        Example example = new Example(input.getJSONObject("context"), new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
        Map<String, Object> afterSubmit = new HashMap<>();
        Object last = null;
        for (Object o : input.getJSONArray("steps")) {
            JSONObject step = (JSONObject) o;
            // Last keeps the final step's response. The history check below needs that step to be
            // a detail query.
            last = example.run(step);
            // Only submitting steps record a state, taken right after submission and before any
            // later sync changes it.
            if (step.getString("method").matches("Note(Receivable|Payable)Method")) {
                String batch = step.getString("batchSeqId");
                // A thrown refusal is kept as its message. Otherwise the state of the batch's
                // first stored draft is recorded.
                afterSubmit.put(batch, last instanceof Throwable ? ((Throwable) last).getMessage()
                        : PaymentState.getEnumById(stored(batch).get(0).getStatus()));
            }
        }
        assertBatch(p + "S1", 8, PaymentState.SUCCESS, "PE1I0000:S1|已签收");
        assertBatch(p + "S2", 1, PaymentState.FAIL, "未处理的singin回复类型");
        assertBatch(p + "E1", 2, PaymentState.SUCCESS, "S1|已签收");
        // E042 is a failure for endorse, 9151 (as 9150, 9157, 9292) for discount
        assertBatch(p + "E2", 1, PaymentState.FAIL, "E042:");
        assertBatch(p + "D1", 2, PaymentState.SUCCESS, "S1|已签收");
        assertBatch(p + "D2", 1, PaymentState.FAIL, "9151:");
        assertBatch(p + "G1", 2, PaymentState.SUCCESS, "S1|已签收");
        assertBatch(p + "Y1", 2, PaymentState.SUCCESS, "S1|已签收");
        // payment takes any code but 0000 as unknown, until 420105 tells the bank refused it
        assertEquals(PaymentState.UNKNOWN, afterSubmit.get(p + "Y2"));
        assertBatch(p + "Y2", 1, PaymentState.FAIL, "E042:");
        assertTrue(String.valueOf(afterSubmit.get(p + "R1")), String.valueOf(afterSubmit.get(p + "R1")).contains("remove_pledge"));
        assertEquals("插件实现错误", afterSubmit.get(p + "P1")); // BOCOM has no payable class
        List<String> codes = new ArrayList<>();
        // The first draft of the last response carries the history compared with sides, in order.
        for (Object side : StandIns.details(last).get(0).getJSONArray("noteSidesInfo")) {
            codes.add(((JSONObject) side).getString("businessCode") + " " + ((JSONObject) side).getString("opponentName"));
        }
        assertEquals(Arrays.asList(sides), codes);
    }

    @Test
    public void oldGeneration() throws Exception {
        // 420102: the draft's endorsements
        receivable("bocom-receivable.json", "BO", "10 背书一号公司");
    }

    @Test
    public void newGeneration() throws Exception {
        // ZL420102: the steps of the draft's history, newest first
        receivable("bocom-receivable-new.json", "BN", "10 背书一号公司", "03 示例科技有限公司");
    }

    @Test
    public void scheduleJobResubmitsPackagedBatches() throws Exception {
        StandIns.run(input("bocom-schedule.json"));
        assertBatch("BSC1", 1, PaymentState.SUCCESS, "S1|已签收");
        assertEquals("AC01", stored("BSC1").get(0).getDraftType()); // given after otherInfo in the input, kept
        assertBatch("BSC2", 1, PaymentState.SUCCESS, "S1|已签收");
        // inserted ten minutes ago: not yet left behind
        assertEquals(PaymentState.PACKAGED, PaymentState.getEnumById(stored("BSC3").get(0).getStatus()));
    }
}
