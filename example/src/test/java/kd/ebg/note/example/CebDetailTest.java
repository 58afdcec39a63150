/*
 * Runs the CEB detail inputs through CebPayableTest.run, which runs each file once and caches it,
 * then reads the answers by step position. Steps 4, 8 and 10 list drafts awaiting a signature,
 * step 11 lists holdings, and step 13 gives one draft's details. Steps 12 and 14 are expected to
 * throw. The bill numbers of payable batch N1 show which drafts each list holds. The schedule test
 * checks the states NoteScheduleJob leaves on the batches.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.CebPayableTest.run;
import static kd.ebg.note.example.StandIns.body;
import static kd.ebg.note.example.StandIns.details;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** CEB draft details (awaiting by type, holdings, one draft's details) in both generations, and NoteScheduleJob. */
public class CebDetailTest {

    /** drafts awaiting the account's signature by type (receive, endorse, payment), holdings, details, refusals */
    private static void awaitingHoldingsDetails(String file, String p) throws Exception {
        // Each element is a step's answer, or the Throwable that step raised.
        List<Object> r = run(file);
        // Drafts 1 and 2 of batch N1 are registered earlier in the same input, and their bill
        // numbers identify the drafts listed below.
        String first = payable(p + "N1", 1).getBillNo();
        String second = payable(p + "N1", 2).getBillNo();
        List<JSONObject> receive = details(r.get(4));
        assertEquals(2, receive.size());
        assertEquals("CS02", receive.get(0).getString("noteStatus"));
        List<JSONObject> endorse = details(r.get(8));
        assertEquals(1, endorse.size());
        assertEquals(first, endorse.get(0).getString("noteNo"));
        List<JSONObject> payment = details(r.get(10));
        assertEquals(second, payment.get(0).getString("noteNo"));
        assertEquals(2, details(r.get(11)).size());
        assertEquals("1", body(r.get(11)).getString("keepFlag"));
        // Step 12 repeats a query and is refused by the bank's once-per-ten-minutes limit.
        assertTrue(((Throwable) r.get(12)).getMessage().contains("十分钟内只能查询一次"));
        assertEquals(first, details(r.get(13)).get(0).getString("noteNo"));
        assertEquals("30000.00", details(r.get(13)).get(0).getString("amount"));
        // Step 14 asks for query type 02, which is refused.
        assertTrue(((Throwable) r.get(14)).getMessage().contains("暂不支持的查询类型02"));
    }

    @Test
    public void newGenerationCodeless() throws Exception {
        awaitingHoldingsDetails("ceb-detail.json", "CEBD");
        // the endorse type completes each draft from its details and reads its endorsement history (none yet)
        JSONObject endorse = details(run("ceb-detail.json").get(8)).get(0);
        assertEquals("示例科技有限公司", endorse.getString("payeeAccName"));
        assertTrue(endorse.getJSONArray("noteSidesInfo").isEmpty());
        // An absent isNoteSidesError flag means no history error was recorded.
        assertEquals(null, endorse.getString("isNoteSidesError"));
        // holdings and a draft's details read each draft's endorsement history too
        for (int step : new int[]{11, 13}) {
            // run returns the cached responses here, so the file is not run again.
            for (JSONObject d : details(run("ceb-detail.json").get(step))) {
                assertNotNull(d.getJSONArray("noteSidesInfo"));
                assertEquals(null, d.getString("isNoteSidesError"));
            }
        }
    }

    @Test
    public void oldGeneration() throws Exception {
        awaitingHoldingsDetails("ceb-detail-old.json", "CEBO");
    }

    @Test
    public void scheduleResubmitsPackagedBatches() throws Exception {
        run("ceb-schedule.json");
        for (String batch : new String[]{"CEBS1", "CEBS2"}) {
            assertEquals(PaymentState.SUCCESS.getId(), (int) payable(batch, 1).getStatus());
            assertNotNull(payable(batch, 1).getBillNo());
        }
        // CEBS3's register is refused because the due date must be later than the issue date.
        assertEquals(PaymentState.FAIL.getId(), (int) payable("CEBS3", 1).getStatus());
        assertTrue(payable("CEBS3", 1).getBankMsg().contains("须晚于出票日"));
        // CEBS4 is not resubmitted by the job and stays PACKAGED.
        assertEquals(PaymentState.PACKAGED.getId(), (int) payable("CEBS4", 1).getStatus());
    }
}
