/*
 * Checks two behaviours of the note gateway by running Example on rewritten inputs. Detail and
 * holdings queries page through rows until the last page. A call refused through an empty password
 * ends FAIL on submit and UNKNOWN on sync. renamed rewrites names in the input text so batches and
 * accounts do not clash with other tests, and step copies one step, optionally widened to n
 * drafts. Every run is checked through its responses or through the payable records that
 * StandIns.payable reads back.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.CebPayableTest.input;
import static kd.ebg.note.example.StandIns.body;
import static kd.ebg.note.example.StandIns.details;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** The rules CEB's parsers rest on: paging by start row up to SUMNUM; a refusal by CsiiProxy is FAIL on submit, UNKNOWN on sync. */
public class CebRulesTest {

    /** a step of the input, with its first draft repeated n times (n > 0) */
    private static JSONObject step(JSONObject input, int index, int n) {
        // Round-tripping through JSON text gives a separate object, so the changes below never
        // touch the input's own step; later calls reuse that step with other counts.
        JSONObject step = JSON.parseObject(input.getJSONArray("steps").getJSONObject(index).toJSONString());
        JSONObject body = step.getJSONObject("request").getJSONObject("body");
        // With n of 0 the step is returned as written; steps without a details array must be
        // called this way, because the widening below reads details.
        if (n > 0) {
            String batch = body.getString("batchSeqId");
            JSONArray details = body.getJSONArray("details");
            // The first detail's text is the template; each copy renumbers its '-1' suffixes, e.g.
            // batch B with n = 3 gives B-1, B-2 and B-3. Only '-1' directly before a quote or a
            // closing brace is replaced, so a value such as '-15' stays as it is.
            String template = details.getJSONObject(0).toJSONString();
            details.clear();
            for (int i = 1; i <= n; i++) {
                details.add(JSON.parseObject(template.replace(batch + "-1\"", batch + "-" + i + "\"").replace("-1}", "-" + i + "}")));
            }
            // The amount is read from amount or, when that key is absent, from oppAmount. The
            // totals are restated for n copies, e.g. 100.00 with n = 21 gives totalCount 21 and
            // totalAmount 2100.00.
            BigDecimal amount = details.getJSONObject(0).getBigDecimal(details.getJSONObject(0).containsKey("amount") ? "amount" : "oppAmount");
            body.put("totalCount", n);
            body.put("totalAmount", amount.multiply(new BigDecimal(n)).toPlainString());
        }
        return step;
    }

    /** the input with some of its names changed */
    private static JSONObject renamed(String file, String... pairs) throws Exception {
        // Each pair replaces every occurrence in the whole text, keys and values alike, and the
        // pairs are applied in order; pairs needs an even length.
        String text = input(file).toJSONString();
        for (int i = 0; i < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return JSON.parseObject(text);
    }

    /**
     * Example's printed output goes to an in-memory stream that is never read.
     */
    private static Example example(JSONObject context) throws Exception {
        return new Example(context, new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"));
    }

    @Test
    public void pagingStopsOnTheLastPage() throws Exception {
        // another account (holdings are throttled per account and page) draws, accepts and is paid 21 drafts
        JSONObject input = renamed("ceb-detail.json", "37910188000054321", "37910188000099999", "CEBD", "CEBQ");
        Example example = example(input.getJSONObject("context"));
        // Steps 0 and 2 each carry 21 copies of the first draft, so the later queries have more
        // than one page to read.
        example.run(step(input, 0, 21));
        example.run(step(input, 2, 21));
        Object awaiting = example.run(step(input, 4, 0));   // pages from row 1 and row 21, then stops
        // The same hold step serves both pages: pageNum is set to 2 only after page 1 has run.
        JSONObject hold = step(input, 11, 0);
        Object page1 = example.run(hold);
        hold.getJSONObject("request").getJSONObject("body").put("pageNum", 2);
        Object page2 = example.run(hold);

        // Because a set is used, a size of 21 shows that the two pages together listed each draft
        // once.
        Set<String> noteNos = new HashSet<>();
        for (JSONObject d : details(awaiting)) {
            noteNos.add(d.getString("noteNo"));
        }
        assertEquals(21, noteNos.size());
        // A full first page has 20 rows, and keepFlag '0' marks that more rows follow; the second
        // page has the one remaining draft and keepFlag '1'.
        assertEquals(20, details(page1).size());
        assertEquals("0", body(page1).getString("keepFlag"));
        List<JSONObject> last = details(page2);
        assertEquals(1, last.size());
        assertTrue(!noteNos.isEmpty() && noteNos.contains(last.get(0).getString("noteNo")));
        assertEquals("1", body(page2).getString("keepFlag"));
    }

    @Test
    public void refusedByCsiiProxyIsFailOnSubmitAndUnknownOnSync() throws Exception {
        // Each row gives the input file, the batch prefix used in it and a new prefix; prefix+1
        // and prefix+2 make two separate batches from one file.
        for (String[] file : new String[][]{{"ceb-payable.json", "CEBP1", "CEBF"}, {"ceb-payable-new.json", "CEBN1", "CEBG"}}) {
            JSONObject input = renamed(file[0], file[1], file[2] + 1);
            JSONObject again = renamed(file[0], file[1], file[2] + 2);
            // The context is copied through its text before UserPassword is emptied, so the
            // original context keeps its password for the first run.
            JSONObject refused = JSON.parseObject(input.getJSONObject("context").toJSONString());
            refused.getJSONObject("config").put("UserPassword", "");
            // The order matters. Batch 1 is submitted with the good context and then synced (step
            // 1) with the refused one. Batch 2 is refused already at submit.
            example(input.getJSONObject("context")).run(step(input, 0, 0));
            example(refused).run(step(input, 1, 0));
            example(refused).run(step(again, 0, 0));
            for (int n = 1; n <= 2; n++) {
                // The refused sync leaves batch 1 UNKNOWN. The refused submit makes batch 2 FAIL
                // and keeps the refusal text in its bank message.
                assertEquals(file[2], PaymentState.UNKNOWN.getId(), (int) payable(file[2] + 1, n).getStatus());
                assertEquals(file[2], PaymentState.FAIL.getId(), (int) payable(file[2] + 2, n).getStatus());
                assertTrue(payable(file[2] + 2, n).getBankMsg().contains("无权访问"));
            }
        }
    }
}
