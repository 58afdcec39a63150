package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** CZB payable drafts (register, accept, receive, revoke, cancel; NoteScheduleJob) against the stand-in; the Zsb tests' shared runs. */
public class ZsbPayableTest {

    /**
     * Zero means no server has been started in this JVM yet. It is set only inside the
     * synchronized input, so concurrent tests never start two servers.
     */
    private static int port;
    /**
     * Keyed by input file name. Both test classes go through run, so every test that names the
     * same file reads the results of one single run.
     */
    private static final Map<String, List<Object>> RUNS = new HashMap<>();

    /** an input file for the stand-in that this JVM started on a free port of 20100-20199 */
    static synchronized JSONObject input(String file) throws Exception {
        // The first caller picks the port from 20100 up to 20200 (upper bound exclusive), and
        // every later call reuses it.
        if (port == 0) {
            port = StandIns.standIn("zsb", 20100, 20200);
        }
        return JSON.parseObject(StandIns.text(file, "18111", port));
    }

    /** runs the input file once per JVM (its batches are stored); each step's response (or refusal), then what the example printed */
    static synchronized List<Object> run(String file) throws Exception {
        if (!RUNS.containsKey(file)) {
            // If the run throws, nothing is stored, so the next call for that file runs it again.
            RUNS.put(file, StandIns.runThenPrinted(input(file)));
        }
        return RUNS.get(file);
    }

    /** the draft's state, and its bank message or (for refusals before the bank) its status message holds the text */
    static void assertState(PaymentState state, Object info, String text) {
        JSONObject i = (JSONObject) JSON.toJSON(info);
        // The failure message carries the detail id and both messages, so a wrong state shows
        // which draft it was. Both sides are compared as long.
        assertEquals(i.getString("detailSeqId") + " " + i.getString("bankMsg") + " " + i.getString("statusMsg"), (long) state.getId(), (long) i.getIntValue("status"));
        // A null text checks only the state. The two messages are joined, so the text may match
        // either one. A missing message is joined as the word "null".
        assertTrue(i.getString("bankMsg") + i.getString("statusMsg"), text == null || (i.getString("bankMsg") + i.getString("statusMsg")).contains(text));
    }

    @Test
    public void registerAcceptReceiveRevokeCancel() throws Exception {
        List<Object> r = run("zsb-payable.json");
        // Each case is checked for n = 1 and n = 2.
        for (int n = 1; n <= 2; n++) {
            assertNotNull(payable("ZP001", n).getBillNo());
            assertState(PaymentState.SUCCESS, payable("ZP001", n), "TS12:票据状态：提示承兑已签收，二联动出票");
            assertEquals("CS02", payable("ZP001", n).getNoteStatus());
            assertState(PaymentState.SUCCESS, payable("ZP002", n), "TS12");
            assertEquals(payable("ZP001", n).getBillNo(), payable("ZP002", n).getBillNo());
            assertState(PaymentState.SUCCESS, payable("ZP005", n), "TS22");
            assertState(PaymentState.SUCCESS, payable("ZP006", n), "TS12");
            assertState(PaymentState.SUCCESS, payable("ZP007", n), "TS12");
            assertEquals("CS05", payable("ZP007", n).getNoteStatus());
        }
        // the list's bank message column shows the first and the latest bank answer
        assertTrue(r.get(r.size() - 1).toString().contains("payable ZP002-1 billNo=" + payable("ZP001", 1).getBillNo()
                + " state=SUCCESS bank_msg=首次银行响应：000000:交易成功。;最新同步银行响应：TS12:交易成功。"));
        assertState(PaymentState.FAIL, payable("ZP003", 1), "银行返回该票据无法发起该业务"); // received already
        assertState(PaymentState.FAIL, payable("ZP008", 1), "银行返回该票据无法发起撤销"); // nothing to take back
        // The second to last element must be a refusal. If that step answered normally, the cast
        // throws ClassCastException.
        assertTrue(((Throwable) r.get(r.size() - 2)).getMessage().contains("未找到remit_register业务的实现类型")); // new ECDS
    }

    @Test
    public void scheduleResubmitsPackagedBatches() throws Exception {
        run("zsb-schedule.json");
        for (int n = 1; n <= 2; n++) {
            assertNotNull(payable("ZS001", n).getBillNo());
            assertState(PaymentState.SUCCESS, payable("ZS001", n), "TS12");
        }
        // Null text, so only the state is checked here.
        assertState(PaymentState.PACKAGED, payable("ZS002", 1), null); // stored ten minutes ago: not yet re-submitted
    }
}
