package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.payable;
import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/** Shared by the BOC tests: one BOC stand-in for the test JVM (ports 19100-19199); each input file runs once. */
public abstract class BocTest {

    static final String ACC = "342100000000000001";
    /**
     * Zero until the first input call. It is shared by every BOC test in the JVM.
     */
    private static int port;

    /** starts a BOC stand-in on a free port of the block */
    static synchronized int standIn() throws Exception {
        return StandIns.standIn("boc", 19100 + (int) (System.nanoTime() % 40), 19200);
    }

    /** an input file, pointed at the shared stand-in */
    static synchronized JSONObject input(String file) throws Exception {
        // Synchronized, so concurrent callers start only one shared server.
        if (port == 0) {
            port = standIn();
        }
        return JSON.parseObject(StandIns.text(file, "18101", port));
    }

    /** every step of the input file, once per test JVM (its batches stay stored); the responses */
    static List<Object> run(String file) throws Exception {
        // The supplier is called only on the file's first run.
        return StandIns.runOnce(file, () -> input(file));
    }

    /** what the example printed while it ran the file */
    static String printed(String file) throws Exception {
        run(file);
        return StandIns.printed(file);
    }

    /** the state of a stored draft, and (unless null) a part of its bank message or status message */
    static void assertPayable(PaymentState state, String batch, int n, String part) {
        NotePayableInfo info = payable(batch, n);
        assertState(state, info.getStatus(), batch + "-" + n + " " + info.getBankMsg() + " " + info.getStatusMsg(), part);
    }

    static void assertReceivable(PaymentState state, String batch, int n, String part) {
        NoteReceivableInfo info = receivable(batch, n);
        assertState(state, info.getStatus(), batch + "-" + n + " " + info.getBankMsg() + " " + info.getStatusMsg(), part);
    }

    /**
     * Messages is the failure text, so a failed check shows the batch, the draft and both
     * messages.
     */
    private static void assertState(PaymentState state, Integer status, String messages, String part) {
        assertEquals(messages, (long) state.getId(), (long) status);
        // A null part checks the state alone.
        assertTrue(messages, part == null || messages.contains(part));
    }
}
