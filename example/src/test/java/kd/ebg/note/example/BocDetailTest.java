/*
 * Reads BOC draft details from the responses of the boc-detail.json steps, looking them up by step
 * index: pending lists in two generations, one draft's info with its endorsement, holdings and
 * refused queries. The second test builds its own steps from copies of that file's steps. One
 * account endorses a draft to a third account, and that account endorses it back. The pending
 * lists are then queried again to see the earlier endorsement.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.details;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** BOC draft details in both generations: pending lists with each draft's face, info and holdings with endorsements. */
public class BocDetailTest extends BocTest {

    /**
     * A third account, used only as the endorsee that sends the draft back.
     */
    static final String ACC3 = "342100000000000003";

    @Test
    public void pendingListsInfoAndHoldings() throws Exception {
        List<Object> r = run("boc-detail.json");
        // Steps 7 and 8 list the same three drafts, and each reports its own form of status code.
        List<JSONObject> fresh = details(r.get(7));
        List<JSONObject> old = details(r.get(8));
        assertEquals(3, fresh.size());
        assertEquals(3, old.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("CS02", fresh.get(i).getString("noteStatus")); // the receive waits for this account
            assertEquals("030001", old.get(i).getString("noteStatus"));
            assertEquals(ACC, fresh.get(i).getString("applicantAcNo"));
            // The message argument prints the bankRefKey, so a failure shows the value that was
            // found.
            assertTrue(fresh.get(i).getString("bankRefKey"), !fresh.get(i).getString("bankRefKey").isEmpty());
        }
        JSONObject info = details(r.get(14)).get(0); // endorsed away: its endorsement shows on the back
        assertEquals(payable("BOCDP1", 1).getBillNo(), info.getString("noteNo"));
        assertEquals("背书一号公司", info.getJSONArray("noteSidesInfo").getJSONObject(0).getString("opponentName"));
        Set<String> held = new HashSet<>(); // holdings: the two drafts still held, not the one endorsed away
        for (JSONObject d : details(r.get(15))) {
            held.add(d.getString("noteNo"));
        }
        assertTrue(held.contains(payable("BOCDP1", 2).getBillNo()) && held.contains(payable("BOCDP1", 3).getBillNo()));
        assertTrue(!held.contains(info.getString("noteNo")));
        // String.valueOf turns the response, whether a reply or a thrown error, into text that can
        // be searched for the refusal message.
        assertTrue(String.valueOf(r.get(16)), String.valueOf(r.get(16)).contains("查询类型错误"));
        assertTrue(String.valueOf(r.get(17)), String.valueOf(r.get(17)).contains("业务实现类为空")); // no new-generation holdings
    }

    /** another account endorses a draft back to this one: the pending list shows the draft's earlier endorsement */
    @Test
    public void endorsementHistoryOfPendingDrafts() throws Exception {
        // Runs the shared file first (once per JVM), so the BOCDP1 drafts this test endorses are
        // already stored.
        run("boc-detail.json");
        JSONObject input = input("boc-detail.json");
        JSONArray steps = input.getJSONArray("steps");
        JSONObject endorse = steps.getJSONObject(11);
        // A deep copy is taken before retarget edits the endorse step, so the step that endorses
        // the draft back starts from the unchanged step.
        JSONObject back = (JSONObject) copy(endorse);
        // Draft 2 goes from ACC to ACC3 under batch BOCDE2; the copy sends it back from ACC3 to
        // ACC under BOCDE3.
        retarget(endorse, "BOCDE2", 2, ACC3, "背书三号公司");
        retarget(back, "BOCDE3", 2, ACC, "示例科技有限公司");
        JSONArray mine = new JSONArray();
        mine.add(endorse);
        mine.add(sync(steps.getJSONObject(12), "BOCDE2"));
        mine.add(sync(steps.getJSONObject(12), "BOCDE2"));
        input.put("steps", mine);
        StandIns.run(input);
        // The second run acts as ACC3: the same context with the account number switched, running
        // only the endorsement back.
        JSONObject other = (JSONObject) copy(input);
        other.getJSONObject("context").getJSONObject("acnt").put("accNo", ACC3);
        other.put("steps", new JSONArray().fluentAdd(back));
        StandIns.run(other);
        JSONArray queries = new JSONArray();
        // Copies of the two pending-list queries (steps 7 and 8), each with tranType set to "10".
        for (int step : new int[]{7, 8}) {
            JSONObject q = (JSONObject) copy(steps.getJSONObject(step));
            q.getJSONObject("request").getJSONObject("body").put("tranType", "10");
            queries.add(q);
        }
        input.put("steps", queries);
        List<Object> r = StandIns.run(input);
        // Each generation's list shows draft 2 with ACC3 as applicant, and its first side names
        // the company of the earlier endorsement to ACC3.
        for (Object response : r) {
            JSONObject d = details(response).get(0);
            assertEquals(payable("BOCDP1", 2).getBillNo(), d.getString("noteNo"));
            assertEquals(ACC3, d.getString("applicantAcNo"));
            assertEquals("背书三号公司", d.getJSONArray("noteSidesInfo").getJSONObject(0).getString("opponentName"));
        }
    }

    /**
     * Round-trips through JSON text, so the result shares no nested objects with the source and
     * edits to it leave the source intact.
     */
    private static Object copy(Object o) {
        return JSON.parse(JSON.toJSONString(o));
    }

    /**
     * Points a one-detail endorsement at the given batch and draft. For example, batch BOCDE2 with
     * draft 2 gives the detail seq id "BOCDE2-1", and takes the bill number and amount from stored
     * payable BOCDP1-2. The total amount is set equal to that detail amount.
     */
    private static void retarget(JSONObject step, String batch, int draft, String acct, String name) {
        step.put("batchSeqId", batch);
        JSONObject body = step.getJSONObject("request").getJSONObject("body");
        body.put("batchSeqId", batch);
        JSONObject d = body.getJSONArray("details").getJSONObject(0);
        d.put("detailSeqID", batch + "-1");
        d.put("billNo", payable("BOCDP1", draft).getBillNo());
        d.put("oppAmount", payable("BOCDP1", draft).getAmount().toPlainString());
        body.put("totalAmount", d.getString("oppAmount"));
        d.put("oppAccNo", acct);
        d.put("oppAccName", name);
        d.put("oppBankName", "中国银行北京分行");
        d.put("oppCnapsCode", "104100000004");
    }

    /**
     * A copy of the sync step with its batch number set both on the step and in the body.
     */
    private static JSONObject sync(JSONObject step, String batch) {
        JSONObject s = (JSONObject) copy(step);
        s.put("batchSeqId", batch);
        s.getJSONObject("request").getJSONObject("body").put("batchSeqId", batch);
        return s;
    }
}
