package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.receivable;
import static kd.ebg.note.example.ZsbPayableTest.assertState;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** Rules that CZB's parsers rest on: how a bank failure sets a draft's state; paging stops on the last page. */
public class ZsbParserRulesTest {

    @Test
    public void bankFailureGivesUnknownOnSubmitAndFailOnAFailedTrade() throws Exception {
        ZsbPayableTest.run("zsb-receivable.json");
        // a submit the bank refuses (resultcode other than 000000) stays UNKNOWN, and so does its sync that finds no trade
        assertState(PaymentState.UNKNOWN, receivable("ZRS4", 1), "NBTS2003:票据[" + receivable("ZRS4", 1).getBillNo() + "]无待签收的业务");
        assertState(PaymentState.UNKNOWN, receivable("ZRS4", 1), "银行返回数据为空");
        // a trade that the bank reports failed (TS03) is FAIL with the bank's reason
        assertState(PaymentState.FAIL, receivable("ZRE3", 1), "TS03:申请已撤销");
    }

    /** 101 commercial drafts of another account await its acceptance: pages of 100 */
    @Test
    public void pagingStopsOnTheLastPage() throws Exception {
        String acct = "330000000000000077";
        JSONObject input = ZsbPayableTest.input("zsb-detail.json");
        input.getJSONObject("context").getJSONObject("acnt").put("accNo", acct);
        JSONArray steps = input.getJSONArray("steps");
        // fluentPut returns the same object, so the register step's batch number and body are
        // changed in place.
        JSONObject body = steps.getJSONObject(0).fluentPut("batchSeqId", "ZPG1").getJSONObject("request").getJSONObject("body");
        // The acceptor is set to this account, so every draft awaits its own acceptance.
        JSONObject template = body.getJSONArray("details").getJSONObject(0).fluentPut("acceptorAccNo", acct);
        JSONArray drafts = new JSONArray();
        for (int i = 1; i <= 101; i++) {
            // 101 copies, ZPG1-1 to ZPG1-101.
            drafts.add(((JSONObject) template.clone()).fluentPut("detailSeqID", "ZPG1-" + i));
        }
        body.fluentPut("batchSeqId", "ZPG1").fluentPut("details", drafts).fluentPut("totalCount", 101).fluentPut("totalAmount", "3030000.00");
        // This is a copy of the holdings step, so page 2 leaves step 3 asking for page 1.
        JSONObject page2 = JSONObject.parseObject(steps.getString(3));
        page2.getJSONObject("request").getJSONObject("body").put("pageNum", 2);
        // register; awaiting acceptance (fetches pages 1 and 2, then stops); holdings page 1 and page 2
        input.put("steps", Arrays.asList(steps.get(0), steps.get(2), steps.get(3), page2));
        List<Object> r = StandIns.runThenPrinted(input);

        // A distinct count of 101 means both pages of awaiting drafts were read, with no repeats.
        assertEquals(101, StandIns.details(r.get(1)).stream().map(d -> d.getString("noteNo")).distinct().count());
        for (int page = 1; page <= 2; page++) { // 100 and 1 drafts; keepFlag 1 marks the last page
            JSONObject held = StandIns.body(r.get(1 + page));
            assertEquals(page == 1 ? 100 : 1, held.getJSONArray("details").size());
            assertEquals(page == 1 ? "0" : "1", held.getString("keepFlag"));
        }
    }
}
