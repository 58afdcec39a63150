package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.body;
import static kd.ebg.note.example.StandIns.details;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

/** CIB draft details / holdings / endorsement history (both generations) and NoteScheduleJob, against the stand-in. */
public class CibDetailTest {

    /** runs every step of an input file against a fresh stand-in; returns the responses (or the exceptions) */
    static List<Object> runFile(String name) throws Exception {
        return StandIns.run(input(name));
    }

    static JSONObject input(String name) throws Exception {
        // The lower bound moves with the clock: 18300 plus the nanosecond reading mod 50, so a
        // reading ending in 123 gives 18323. Calls in one JVM then tend to start their search at
        // different ports; the upper bound stays 18400.
        int port = StandIns.standIn("cib", 18300 + (int) (System.nanoTime() % 50), 18400);
        return JSON.parseObject(StandIns.text(name, "18001", port));
    }

    /**
     * Keyed by detail sequence id, so two stored rows with the same id keep only the last one
     * read. A batch with nothing stored gives an empty map.
     */
    static Map<String, NotePayableInfo> stored(String batchSeqId) {
        Map<String, NotePayableInfo> map = new HashMap<>();
        for (NotePayableInfo info : NotePayableInfoService.getInstance().selectByBatchSeqID(batchSeqId)) {
            map.put(info.getDetailSeqId(), info);
        }
        return map;
    }

    /**
     * Only for steps expected to fail: a response that is not a Throwable ends the test with a
     * ClassCastException.
     */
    private static String refusal(Object response) {
        return ((Throwable) response).getMessage();
    }

    @Test
    public void detailsOfOwnDraftsInBothGenerations() throws Exception {
        // new generation: the register asks us (acceptor) to sign; reply lists both, holdings too; page 1 twice is throttled
        List<Object> r = runFile("cib-detail.json");
        List<String> billNos = new ArrayList<>();
        // Every stored draft of DN1 must already carry the bank's draft number, or the reply check
        // below has nothing to match.
        for (NotePayableInfo info : stored("DN1").values()) {
            assertNotNull(info.getBillNo());
            billNos.add(info.getBillNo());
        }
        // Responses follow the file's step order: index 2 is the reply query, 3 holdings page 1, 4
        // the same page again.
        List<JSONObject> reply = details(r.get(2));
        assertEquals(2, reply.size());
        for (JSONObject d : reply) {
            assertTrue(billNos.contains(d.getString("noteNo")));
            assertEquals("CS01", d.getString("noteStatus"));
            assertNotNull(d.getString("bankRefKey"));
            assertTrue(d.getJSONArray("noteSidesInfo").isEmpty()); // endorsement history read, none yet
        }
        assertEquals(2, details(r.get(3)).size());
        assertEquals("1", body(r.get(3)).getString("keepFlag"));
        // The repeated page-1 holdings query falls inside the ten-minute window and is refused.
        assertTrue(refusal(r.get(4)).contains("十分钟内只能查询一次"));
        assertTrue(refusal(r.get(5)).contains("暂不支持的查询类型99"));

        // old generation: reply through EBSIGNQUERYTRNRQ + EBBACKQUERYTRNRQ; no holdings class
        r = runFile("cib-detail-old.json");
        Map<String, NotePayableInfo> old = stored("DO1");
        reply = details(r.get(2));
        assertEquals(2, reply.size());
        for (JSONObject d : reply) {
            String no = d.getString("noteNo");
            // Either draft may come first in the reply, so each number is matched against both
            // stored detail ids.
            assertTrue(no.equals(old.get("DO1-1").getBillNo()) || no.equals(old.get("DO1-2").getBillNo()));
            assertEquals("1", d.getString("isNewECDS"));
        }
        assertTrue(refusal(r.get(3)).contains("业务实现类为空"));
        assertTrue(refusal(r.get(4)).contains("没有匹配的业务号"));
    }

    @Test
    public void scheduleResubmitsPackagedBatches() throws Exception {
        runFile("cib-schedule.json");
        for (String batch : new String[]{"S001", "S002"}) {
            for (NotePayableInfo info : stored(batch).values()) {
                assertEquals(batch, 6, info.getStatus().intValue()); // SUCCESS, with the bank's draft number
                assertNotNull(info.getBillNo());
            }
        }
        NotePayableInfo refused = stored("S003").get("S003-1");
        assertEquals(7, refused.getStatus().intValue()); // FAIL: the bank refused the register
        assertTrue(refused.getBankMsg().contains("须晚于出票日"));
        // Too recent to be resubmitted: the job leaves it PACKAGED.
        assertEquals(1, stored("S004").get("S004-1").getStatus().intValue()); // inserted 10 minutes ago: still PACKAGED
        NotePayableInfo unknown = stored("S005").get("S005-1");
        assertEquals(5, unknown.getStatus().intValue()); // UNKNOWN: old register sync on a non-0 code
        assertTrue(unknown.getBankMsg().contains("6421"));
    }
}
