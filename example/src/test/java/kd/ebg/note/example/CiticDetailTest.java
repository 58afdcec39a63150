/*
 * Runs the detail and schedule inputs through CiticPayableTest.run and reads the responses by
 * their step index in the file. Index 3 is the list awaiting receive, 10 the holdings, 12 one
 * draft's info and 16 the old-generation list, while 4 and 11 are refusals. The two drafts of
 * batch ZXD000 are told apart by draft number, and the first one is the pledged one.
 */
package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

/** CITIC draft details, holdings with endorsement history, draft info (new generation), details (old), NoteScheduleJob. */
public class CiticDetailTest {

    @Test
    public void detailsHoldingsAndHistory() throws Exception {
        // r holds one response or exception per step of the file, in file order.
        List<Object> r = CiticPayableTest.run("citic-detail.json");
        String pledged = StandIns.payable("ZXD000", 1).getBillNo();
        String other = StandIns.payable("ZXD000", 2).getBillNo();
        List<JSONObject> reply = StandIns.details(r.get(3)); // drafts awaiting our receive
        assertEquals(2, reply.size());
        for (JSONObject d : reply) {
            assertTrue(d.getString("noteNo").equals(pledged) || d.getString("noteNo").equals(other));
            assertEquals("03", d.getString("businessCode"));
            assertEquals("1", d.getString("grdBag"));
        }
        assertTrue(((Throwable) r.get(4)).getMessage().contains("ED2005")); // a business type the bank does not serve

        // In the holdings, only the pledged draft has a history entry and the status TF0304; the
        // other draft has no entries and TF0301.
        List<JSONObject> hold = StandIns.details(r.get(10));
        assertEquals(2, hold.size());
        for (JSONObject d : hold) {
            boolean isPledged = d.getString("noteNo").equals(pledged);
            assertEquals(isPledged ? 1 : 0, d.getJSONArray("noteSidesInfo").size());
            assertEquals(isPledged ? "TF0304" : "TF0301", d.getString("cirStatus"));
            if (isPledged) { // the pledge, as the endorsement history's business code 18
                assertEquals("18", d.getJSONArray("noteSidesInfo").getJSONObject(0).getString("businessCode"));
            }
        }
        // A repeated holdings query within the throttle period is refused.
        assertTrue(((Throwable) r.get(11)).getMessage().contains("十分钟内只能查询一次"));

        JSONObject info = StandIns.details(r.get(12)).get(0);
        assertEquals(pledged, info.getString("noteNo"));
        // The info query's first history entry gives the opposite account from the input.
        assertEquals("6222000000000000077", info.getJSONArray("noteSidesInfo").getJSONObject(0).getString("opponentAcNo"));

        List<JSONObject> old = StandIns.details(r.get(16)); // old generation: awaiting our receive
        assertEquals(2, old.size());
        // Only the first row's status is checked.
        assertEquals("030001", old.get(0).getString("noteStatus"));
    }

    @Test
    public void scheduleResubmitsPackagedBatches() throws Exception {
        CiticPayableTest.run("citic-schedule.json");
        // Both batches must reach SUCCESS with A11 in their bank message and a draft number.
        for (String batch : new String[]{"ZXS01", "ZXS02"}) { // new and old generation register, left PACKAGED an hour ago
            NotePayableInfo info = StandIns.payable(batch, 1);
            CiticPayableTest.assertState(PaymentState.SUCCESS, info.getStatus(), info.getBankMsg(), "A11");
            assertNotNull(info.getBillNo());
        }
    }
}
