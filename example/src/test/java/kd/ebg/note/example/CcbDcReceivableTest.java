package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.Test;

/** CCB direct link (CCB_DC) receivable drafts: endorse (single, batch), discount, pledge, payment, synced; holdings. */
public class CcbDcReceivableTest {

    /**
     * Fails first on the record count, so a batch stored with more or fewer records than expected
     * is caught before any state is read.
     */
    private static void assertBatch(String batch, int count, PaymentState state, String bankSays) {
        List<NoteReceivableInfo> infos = NoteReceivableInfoService.getInstance().selectByBatchSeqID(batch);
        assertEquals(batch, count, infos.size());
        for (NoteReceivableInfo info : infos) {
            // Every record of the batch must be in the state and hold the text, not just the
            // first.
            assertEquals(batch + " " + info.getBankMsg(), state, PaymentState.getEnumById(info.getStatus()));
            assertTrue(batch + " " + info.getBankMsg(), info.getBankMsg().contains(bankSays));
        }
    }

    @Test
    public void stepsOnHeldDraftsSyncedAndHoldingsWithHistory() throws Exception {
        JSONObject input = CcbDcPayableTest.input("ccbdc-receivable.json");
        List<Object> r = StandIns.run(input);
        assertBatch("CE1", 1, PaymentState.SUCCESS, "0000:对方已签收：背书已签收");
        // two drafts go as one batch endorsement, each answered in its own record
        assertBatch("CE2", 2, PaymentState.SUCCESS, "0001:已提交：背书待签收__KDSPLITOR__0000:对方已签收");
        // Step 6 is expected to throw rather than answer, and its message names oppAccName.
        assertTrue(String.valueOf(r.get(6)), ((Throwable) r.get(6)).getMessage().contains("oppAccName"));
        assertBatch("CD1", 1, PaymentState.SUCCESS, "0000:对方已签收：买断式贴现已签收");
        // discounting a draft endorsed away: the bank refuses it
        assertBatch("CD2", 1, PaymentState.FAIL, "2004:账号不是票据[510510000001720260105000000101]的持票人");
        assertBatch("CG1", 2, PaymentState.SUCCESS, "0000:对方已签收：质押已签收");
        assertBatch("CY1", 2, PaymentState.SUCCESS, "0000:对方已签收：票据已结清");

        // holdings between pledge and payment: the drafts still held, each pledged one with its pledge on its back
        Map<String, JSONArray> held = new HashMap<>();
        // substring(27) keys each draft by the tail of its number, e.g.
        // "510510000001720260105000000101" gives "101"; two drafts sharing a tail would fold into
        // one entry and fail the size check.
        for (JSONObject d : StandIns.details(r.get(14))) {
            held.put(d.getString("noteNo").substring(27), d.getJSONArray("noteSidesInfo"));
        }
        assertEquals(held.toString(), 4, held.size());
        assertEquals("18", held.get("105").getJSONObject(0).getString("businessCode"));
        assertEquals("质权一号公司", held.get("106").getJSONObject(0).getString("opponentName"));
        assertTrue(held.get("107").isEmpty());
        // A keepFlag of "1" marks the last page of holdings.
        assertEquals("1", StandIns.body(r.get(14)).getString("keepFlag"));
    }
}
