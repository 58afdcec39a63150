package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.stubs.banks.StubServer;

/** Shared by the BOC tests: one BOC stand-in for the test JVM (ports 19100-19199); each input file runs once. */
public abstract class BocTest {

    static final String ACC = "342100000000000001";
    private static final Map<String, List<Object>> RUNS = new HashMap<>();
    private static final Map<String, String> PRINTED = new HashMap<>();
    private static int port;

    /** starts a BOC stand-in on a free port of the block */
    static synchronized int standIn() throws Exception {
        for (int p = 19100 + (int) (System.nanoTime() % 40); p < 19200; p++) {
            try (ServerSocket probe = new ServerSocket(p)) {
                probe.close();
                StubServer.main(new String[]{"boc", String.valueOf(p)});
                return p;
            } catch (java.net.BindException busy) {
                // next port
            }
        }
        throw new IllegalStateException("no free port in 19100-19199");
    }

    /** an input file, pointed at the shared stand-in */
    static synchronized JSONObject input(String file) throws Exception {
        if (port == 0) {
            port = standIn();
        }
        String text = new String(Files.readAllBytes(Paths.get("input", file)), StandardCharsets.UTF_8);
        return JSON.parseObject(text.replace("\"18101\"", "\"" + port + "\""));
    }

    /** every step of the input file, once per test JVM (its batches stay stored); the responses */
    static synchronized List<Object> run(String file) throws Exception {
        if (!RUNS.containsKey(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            RUNS.put(file, run(input(file), out));
            PRINTED.put(file, out.toString("UTF-8"));
        }
        return RUNS.get(file);
    }

    /** what the example printed while it ran the file */
    static String printed(String file) throws Exception {
        run(file);
        return PRINTED.get(file);
    }

    static List<Object> run(JSONObject input) throws Exception {
        return run(input, new ByteArrayOutputStream());
    }

    private static List<Object> run(JSONObject input, ByteArrayOutputStream out) throws Exception {
        Example example = new Example(input.getJSONObject("context"), new PrintStream(out, true, "UTF-8"));
        List<Object> responses = new ArrayList<>();
        for (Object step : input.getJSONArray("steps")) {
            responses.add(example.run((JSONObject) step));
        }
        return responses;
    }

    static NotePayableInfo payable(String batch, int n) {
        for (NotePayableInfo info : NotePayableInfoService.getInstance().selectByBatchSeqID(batch)) {
            if ((batch + "-" + n).equals(info.getDetailSeqId())) {
                return info;
            }
        }
        throw new AssertionError("no payable " + batch + "-" + n);
    }

    static NoteReceivableInfo receivable(String batch, int n) {
        for (NoteReceivableInfo info : NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch)) {
            if ((batch + "-" + n).equals(info.getDetailSeqId())) {
                return info;
            }
        }
        throw new AssertionError("no receivable " + batch + "-" + n);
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

    private static void assertState(PaymentState state, Integer status, String messages, String part) {
        assertEquals(messages, (long) state.getId(), (long) status);
        assertTrue(messages, part == null || messages.contains(part));
    }

    static JSONObject body(Object response) {
        return CibDetailTest.body(response);
    }

    static List<JSONObject> details(Object response) {
        return CibDetailTest.details(response);
    }
}
