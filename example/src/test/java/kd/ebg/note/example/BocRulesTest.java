/*
 * Checks two rules BOC's parsers rely on, using the server StandIns starts. First, a failure code
 * listed by the bank gives FAIL, while a token the bank reports as out of date gives UNKNOWN and
 * the next request still goes through. Second, paged queries stop on the last page: 51 drafts are
 * registered to one account, then pending lists and two holdings pages are read. Both tests derive
 * their steps from boc-payable.json and boc-detail.json.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.body;
import static kd.ebg.note.example.StandIns.details;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** The rules BOC's parsers rest on: failure codes give FAIL or UNKNOWN as the code says; paging stops on the last page. */
public class BocRulesTest extends BocTest {

    /**
     * B2003 is in the bank's table of failure codes (bocnetcode.xlsx): FAIL. An out-of-date token (B011) is not: UNKNOWN,
     * and the session signs on again, so that the next request goes through.
     */
    @Test
    public void failureCodesAndOutOfDateToken() throws Exception {
        // Runs the shared payable file so batch BOCP008 is stored with its result.
        run("boc-payable.json");
        assertPayable(PaymentState.FAIL, "BOCP008", 1, "B2003:票据[" + payable("BOCP004", 1).getBillNo() + "]当前状态[000002");
        // The property is set only while this second server starts and is cleared in finally, so
        // later server starts do not see it.
        System.setProperty("bank.tokenSeconds", "1");
        int port;
        try {
            port = standIn();
        } finally {
            System.clearProperty("bank.tokenSeconds");
        }
        JSONObject input = input("boc-payable.json");
        JSONObject context = input.getJSONObject("context");
        // A separate login id and the new server's port keep this session apart from the shared
        // one.
        context.put("bankLoginID", "boc-login-2");
        context.getJSONObject("acnt").put("bankLoginId", "boc-login-2");
        context.getJSONObject("config").put("exchangePort", String.valueOf(port));
        JSONArray steps = new JSONArray();
        for (String batch : new String[]{"BOCT1", "BOCT2", "BOCT3"}) {
            // Each register step is step 0 with every BOCP001 replaced by the new batch number.
            JSONObject register = (JSONObject) JSON.parse(input.getJSONArray("steps").getJSONObject(0).toJSONString().replace("BOCP001", batch));
            // Index 2 is removed before index 1; removing index 1 first would shift the third
            // detail into index 1 and remove it instead of the second. Only the first detail is
            // left, so the totals become 1 and 100000.00.
            register.getJSONObject("request").getJSONObject("body").getJSONArray("details").remove(2);
            register.getJSONObject("request").getJSONObject("body").getJSONArray("details").remove(1);
            register.getJSONObject("request").getJSONObject("body").fluentPut("totalCount", 1).fluentPut("totalAmount", "100000.00");
            steps.add(register);
        }
        input.put("steps", new JSONArray().fluentAdd(steps.get(0)));
        StandIns.run(input);
        // The 1500 ms pause outlasts the one-second setting before BOCT2 is sent.
        Thread.sleep(1500);
        input.put("steps", new JSONArray().fluentAdd(steps.get(1)).fluentAdd(steps.get(2)));
        StandIns.run(input);
        // BOCT2, sent after the pause, gets B011 and stays UNKNOWN, while BOCT3 right after it is
        // submitted again.
        assertPayable(PaymentState.SUBMITED, "BOCT1", 1, "B001:交易已提交");
        assertPayable(PaymentState.UNKNOWN, "BOCT2", 1, "B011:令牌已失效");
        assertPayable(PaymentState.SUBMITED, "BOCT3", 1, "B001:交易已提交");
    }

    /** 51 accepts wait for one account: both generations' pending lists fetch the two pages; holdings page by request */
    @Test
    public void pagingStopsOnTheLastPage() throws Exception {
        String acct = "342100000000000002"; // another account: holdings are throttled per account and page
        JSONObject input = input("boc-payable.json");
        input.getJSONObject("context").getJSONObject("acnt").put("accNo", acct);
        JSONObject register = input.getJSONArray("steps").getJSONObject(0);
        JSONObject body = register.getJSONObject("request").getJSONObject("body");
        JSONObject template = body.getJSONArray("details").getJSONObject(2); // AC02 accepted by the drawer itself
        JSONArray details = new JSONArray();
        // 51 copies of the detail, each with its own seq id and ACC's neighbour account as
        // acceptor, with autoAccept and autoReceive set to "1".
        for (int i = 1; i <= 51; i++) {
            JSONObject d = (JSONObject) template.clone();
            d.put("detailSeqID", "BOCPG1-" + i);
            d.put("acceptorAccNo", acct);
            d.put("autoAccept", "1");
            d.put("autoReceive", "1");
            details.add(d);
        }
        register.put("batchSeqId", "BOCPG1");
        body.fluentPut("batchSeqId", "BOCPG1").fluentPut("details", details).fluentPut("totalCount", 51).fluentPut("totalAmount", "1530000.00");
        JSONArray steps = new JSONArray().fluentAdd(register);
        JSONObject detailInput = input("boc-detail.json");
        // Steps 7 and 8 are the pending lists, with tranType "02". Step 15, taken twice, is
        // holdings with an empty tranType. All queries ask for AC02 drafts.
        for (int step : new int[]{7, 8, 15, 15}) {
            JSONObject q = (JSONObject) JSON.parse(detailInput.getJSONArray("steps").getJSONObject(step).toJSONString());
            q.getJSONObject("request").getJSONObject("body").fluentPut("tranType", step == 15 ? "" : "02").fluentPut("draftType", "AC02");
            steps.add(q);
        }
        // Index 4 is the second holdings query (index 0 is the register), so it asks for page 2.
        steps.getJSONObject(4).getJSONObject("request").getJSONObject("body").put("pageNum", 2);
        input.put("steps", steps);
        List<Object> r = StandIns.run(input);
        for (int i = 1; i <= 2; i++) {
            Set<String> noteNos = new HashSet<>();
            for (JSONObject d : details(r.get(i))) {
                noteNos.add(d.getString("noteNo"));
            }
            // 51 distinct note numbers mean each pending list read both of its pages.
            assertEquals(51, noteNos.size());
        }
        // 51 = 50 + 1: page 1 holds 50 with keepFlag "0", and page 2 holds the last one with "1".
        assertEquals(50, details(r.get(3)).size());
        assertEquals("0", body(r.get(3)).getString("keepFlag"));
        assertEquals(1, details(r.get(4)).size());
        assertEquals("1", body(r.get(4)).getString("keepFlag"));
    }
}
