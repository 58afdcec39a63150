package kd.ebg.note.example;

import static kd.ebg.note.example.CmbPayableTest.assertState;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** CMB draft details: drafts awaiting our signature, holdings, a draft's details with its endorsement history; NoteScheduleJob. */
public class CmbDetailTest {

    @Test
    public void replyHoldingsAndDetailsWithEndorsementHistory() throws Exception {
        // Responses come back in step order, so every index used below is tied to a step's
        // position in cmb-detail.json.
        List<Object> r = StandIns.run(CmbPayableTest.input("cmb-detail.json"));
        List<JSONObject> reply = StandIns.details(r.get(1)); // the two commercial drafts we are asked to accept
        assertEquals(2, reply.size());
        for (JSONObject d : reply) {
            assertEquals("02", d.getString("businessCode"));
            assertEquals("AC02", d.getString("draftType"));
            assertEquals("CS01", d.getString("noteStatus"));
        }
        List<String> held = new ArrayList<>();
        for (JSONObject d : StandIns.details(r.get(8))) {
            held.add(d.getString("noteNo"));
        }
        // Holdings are matched against bill numbers stored for batch MN2: draft 2 is still held,
        // and draft 1 must be absent.
        assertTrue(held.contains(payable("MN2", 2).getBillNo()));
        assertTrue(!held.contains(payable("MN2", 1).getBillNo())); // endorsed away
        // A keepFlag of "1" marks the last page, as in CmbParserRulesTest, so the holdings fit on
        // one page.
        assertEquals("1", StandIns.body(r.get(8)).getString("keepFlag"));

        List<JSONObject> info = StandIns.details(r.get(9));
        assertEquals(1, info.size());
        List<JSONObject> sides = info.get(0).getJSONArray("noteSidesInfo").toJavaList(JSONObject.class);
        assertEquals(1, sides.size());
        assertEquals("755915711210412", sides.get(0).getString("initiatorAcNo"));
        assertEquals("622200000000000001", sides.get(0).getString("opponentAcNo"));
        assertEquals("02", sides.get(0).getString("businessCode"));

        // Steps 10 and 11 end in exceptions rather than responses: a second query within ten
        // minutes, and business type 99.
        assertTrue(((Throwable) r.get(10)).getMessage().contains("十分钟内只能查询一次"));
        assertTrue(((Throwable) r.get(11)).getMessage().contains("暂不支持的业务类型：99"));
    }

    @Test
    public void scheduleJobResubmitsBatchesLeftPackaged() throws Exception {
        // Called only to run the file once per JVM; the printed text is not used here.
        CmbPayableTest.printed("cmb-schedule.json");
        assertState(PaymentState.SUCCESS, "MJ1", 1, "OPR__KDSPLITOR__S");
        assertState(PaymentState.SUCCESS, "MJ2", 1, "OPR__KDSPLITOR__S");
        assertTrue(payable("MJ1", 1).getBillNo().startsWith("5308584000013"));
        // A null text skips the message check; only the PACKAGED state is asserted.
        assertState(PaymentState.PACKAGED, "MJ3", 1, null); // stored ten minutes ago: not yet due
    }
}
