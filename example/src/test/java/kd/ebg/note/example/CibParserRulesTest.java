/*
 * Builds a single run of 101 drafts on a second account from the detail input, keeping only a
 * register, a reply query and two holdings pages. It checks that the reply reads past the first
 * page of 100, and that the holdings split into 100 rows and then 1 row, with keepFlag marking the
 * last page.
 */
package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** Paging of CIB's new-generation queries stops on the page the bank marks MORE="N" (101 drafts, pages of 100). */
public class CibParserRulesTest {

    @Test
    public void pagingStopsOnTheLastPage() throws Exception {
        // another account of the company (holdings are throttled per account and page): it draws and accepts the drafts
        String acct = "117010100100000077";
        // CibDetailTest.input gives the input with a fresh port. Swapping the account in the
        // context keeps this run's holdings apart from other tests on the same account.
        JSONObject input = CibDetailTest.input("cib-detail.json");
        input.getJSONObject("context").getJSONObject("acnt").put("accNo", acct);
        JSONArray steps = input.getJSONArray("steps");
        JSONObject register = steps.getJSONObject(0);
        JSONObject body = register.getJSONObject("request").getJSONObject("body");
        JSONArray details = body.getJSONArray("details");
        // The template is cloned for each draft, and only detailSeqID and acceptorAccNo are
        // changed, so the 101 drafts share one amount.
        JSONObject template = details.getJSONObject(0);
        details.clear();
        for (int i = 1; i <= 101; i++) {
            JSONObject d = (JSONObject) template.clone();
            d.put("detailSeqID", "PG1-" + i);
            d.put("acceptorAccNo", acct);
            details.add(d);
        }
        // batchSeqId is set on both the step and its body. The totals are restated, e.g. an amount
        // of 500 gives totalAmount 50500 for 101 drafts.
        register.put("batchSeqId", "PG1");
        body.put("batchSeqId", "PG1");
        body.put("totalCount", 101);
        body.put("totalAmount", new BigDecimal(template.getString("amount")).multiply(new BigDecimal(101)).toPlainString());
        // Each level down to body is cloned separately, so setting pageNum 2 on hold2 leaves step
        // 3's body at its own page.
        JSONObject hold2 = (JSONObject) steps.getJSONObject(3).clone();
        hold2.put("request", hold2.getJSONObject("request").clone());
        hold2.getJSONObject("request").put("body", hold2.getJSONObject("request").getJSONObject("body").clone());
        hold2.getJSONObject("request").getJSONObject("body").put("pageNum", 2);
        // Only these four steps run, so the index into r follows this list rather than the file.
        JSONArray run = new JSONArray();
        run.add(register);
        run.add(steps.get(2));   // reply: fetches page 1 (MORE=Y) and page 2 (MORE=N), then stops
        run.add(steps.get(3));   // holdings page 1
        run.add(hold2);          // holdings page 2
        input.put("steps", run);
        List<Object> r = StandIns.run(input);

        Set<String> noteNos = new HashSet<>();
        for (JSONObject d : StandIns.details(r.get(1))) {
            noteNos.add(d.getString("noteNo"));
        }
        // 101 distinct draft numbers show the reply fetched both pages without repeats.
        assertEquals(101, noteNos.size());
        assertEquals(100, StandIns.details(r.get(2)).size());
        assertEquals("0", StandIns.body(r.get(2)).getString("keepFlag"));
        assertEquals(1, StandIns.details(r.get(3)).size());
        assertEquals("1", StandIns.body(r.get(3)).getString("keepFlag"));
    }
}
