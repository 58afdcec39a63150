package kd.ebg.note.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;
import kd.ebg.stubs.banks.StubServer;

/** Shared by the banks' tests: a bank's stand-in on a free port, its input files, their steps run through the example, the stored drafts. */
final class StandIns {

    /**
     * Keyed by input file name and kept for the JVM's life. Read and written only inside the
     * synchronized methods.
     */
    private static final Map<String, List<Object>> RUNS = new HashMap<>();
    private static final Map<String, String> PRINTED = new HashMap<>();

    private StandIns() {
    }

    /** starts the bank's stand-in on the first free port of first to last - 1; returns that port */
    static int standIn(String bank, int first, int last) throws Exception {
        // The last port is exclusive: 20000 to 20100 tries 20000 through 20099.
        for (int port = first; port < last; port++) {
            try (ServerSocket probe = new ServerSocket(port)) {
                probe.close();
                StubServer.main(new String[]{bank, String.valueOf(port)});
                return port;
            } catch (BindException busy) {
                // next port
            }
        }
        // Only a BindException moves on to the next port; any other failure propagates.
        throw new IllegalStateException("no free port in " + first + "-" + (last - 1));
    }

    /** the text of an input file (in example/input) */
    static String text(String file) throws Exception {
        // The path is relative to the working directory, so tests must run from the example
        // directory.
        return new String(Files.readAllBytes(Paths.get("input", file)), StandardCharsets.UTF_8);
    }

    /** the text of an input file, its stand-in port ("18001" and the like, in quotes) set to the given one */
    static String text(String file, String filePort, int port) throws Exception {
        // Only the quoted port is replaced, so the same digits inside longer values stay.
        return text(file).replace("\"" + filePort + "\"", "\"" + port + "\"");
    }

    /** runs every step of the input; returns the responses (or the exceptions) */
    static List<Object> run(JSONObject input) throws Exception {
        return run(input, new ByteArrayOutputStream());
    }

    /** runs every step of the input, what the example prints going to printed; returns the responses (or the exceptions) */
    static List<Object> run(JSONObject input, ByteArrayOutputStream printed) throws Exception {
        // The stream flushes on each write and encodes UTF-8, the charset used to read it back.
        Example example = new Example(input.getJSONObject("context"), new PrintStream(printed, true, "UTF-8"));
        List<Object> responses = new ArrayList<>();
        for (Object step : input.getJSONArray("steps")) {
            // One result per step, in step order, so index i holds step i's response or exception.
            responses.add(example.run((JSONObject) step));
        }
        return responses;
    }

    /** runs every step of an input file once per JVM (its batches stay stored), the input as the bank's test makes it; returns the responses */
    static synchronized List<Object> runOnce(String file, Callable<JSONObject> input) throws Exception {
        // The file name alone is the key. A later call's input callable is ignored even if it
        // would build a different input.
        if (!RUNS.containsKey(file)) {
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            // If building or running the input throws, nothing is stored and the next call tries
            // again.
            RUNS.put(file, run(input.call(), printed));
            PRINTED.put(file, printed.toString("UTF-8"));
        }
        return RUNS.get(file);
    }

    /** what the example printed while runOnce ran the file */
    static synchronized String printed(String file) {
        return PRINTED.get(file);
    }

    /** runs every step of the input; returns the responses (or the exceptions), and what the example printed as the last element */
    static List<Object> runThenPrinted(JSONObject input) throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        List<Object> responses = run(input, printed);
        responses.add(printed.toString("UTF-8"));
        return responses;
    }

    /** the stored payable draft n of the batch (detail number batch-n) */
    static NotePayableInfo payable(String batch, int n) {
        for (NotePayableInfo info : NotePayableInfoService.getInstance().selectByBatchSeqID(batch)) {
            // Detail numbers are batch-n, for example "IP001-2".
            if ((batch + "-" + n).equals(info.getDetailSeqId())) {
                return info;
            }
        }
        // An AssertionError, so a missing draft fails like any other assertion.
        throw new AssertionError("no payable " + batch + "-" + n);
    }

    /** the stored receivable draft n of the batch (detail number batch-n) */
    static NoteReceivableInfo receivable(String batch, int n) {
        for (NoteReceivableInfo info : NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch)) {
            if ((batch + "-" + n).equals(info.getDetailSeqId())) {
                return info;
            }
        }
        throw new AssertionError("no receivable " + batch + "-" + n);
    }

    /** the response body as the gateway would send it (field by field, as Example prints it) */
    static JSONObject body(Object response) {
        if (response instanceof Throwable) {
            // A step that ended in an exception fails here, carrying its message.
            throw new AssertionError("refused: " + ((Throwable) response).getMessage());
        }
        // Field-based serialization, then only the "body" object is kept.
        return JSON.parseObject(JSON.toJSONString(response, new SerializeConfig(true))).getJSONObject("body");
    }

    static List<JSONObject> details(Object response) {
        return body(response).getJSONArray("details").toJavaList(JSONObject.class);
    }
}
