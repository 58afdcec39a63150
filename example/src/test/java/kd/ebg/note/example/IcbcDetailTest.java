/*
 * Runs icbc-detail.json once per JVM through IcbcPayableTest.run and reads the responses by step
 * index. Index 3 is the awaiting-sign list, 4 an unsupported query type, 9 one draft's details,
 * and 10 the holdings. Indexes 11 and 12 are the discount trials of the two generations, and 13 a
 * trial refused for an empty amount. Bill numbers are matched against the stored payables of batch
 * ID1. Both tests share the cached run, so each index depends on the order of steps in the input
 * file.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.body;
import static kd.ebg.note.example.StandIns.details;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Test;

/** ICBC drafts awaiting sign, draft details with the endorsement history, holdings and the discount trial, against the stand-in. */
public class IcbcDetailTest {

    @Test
    public void awaitingSignDetailsHistoryAndHoldings() throws Exception {
        List<Object> r = IcbcPayableTest.run("icbc-detail.json");
        String d1 = payable("ID1", 1).getBillNo();
        String d2 = payable("ID1", 2).getBillNo();
        List<JSONObject> reply = details(r.get(3)); // accepted by the bank, the receive awaits this account
        assertEquals(2, reply.size());
        for (JSONObject d : reply) {
            assertTrue(d.getString("noteNo"), d.getString("noteNo").equals(d1) || d.getString("noteNo").equals(d2));
            assertEquals("CS02", d.getString("noteStatus"));
        }
        assertTrue(String.valueOf(r.get(4)), String.valueOf(r.get(4)).contains("暂不支持的查询类型99"));

        // The first endorsement record in the draft's history.
        JSONObject info = details(r.get(9)).get(0); // signed in, then endorsed on
        assertEquals("0200004009000000004", info.getString("holderAccNo"));
        JSONObject endorse = info.getJSONArray("noteSidesInfo").getJSONObject(0);
        assertEquals("10", endorse.getString("businessCode"));
        assertEquals("0200001009000000001", endorse.getString("initiatorAcNo"));
        assertEquals("背书一号公司", endorse.getString("opponentName"));

        List<JSONObject> hold = details(r.get(10));
        assertEquals(1, hold.size());
        assertEquals(d2, hold.get(0).getString("noteNo"));
        // A keepFlag of "1" comes with the last page of holdings, here the only page.
        assertEquals("1", body(r.get(10)).getString("keepFlag"));
    }

    @Test
    public void discountTrialInBothGenerations() throws Exception {
        List<Object> r = IcbcPayableTest.run("icbc-detail.json");
        LocalDate due = LocalDate.of(2027, 6, 10);
        // Days are counted from today in the Asia/Shanghai zone, so the expected interest changes
        // with the day the test runs.
        long days = ChronoUnit.DAYS.between(LocalDate.now(ZoneId.of("Asia/Shanghai")), due);
        List<JSONObject> trial = details(r.get(11));
        assertEquals(2, trial.size());
        for (JSONObject d : trial) {
            // Picks draft 1 or 2 of ID1 by matching the trial line's bill number.
            BigDecimal amount = payable("ID1", d.getString("noteNo").equals(payable("ID1", 1).getBillNo()) ? 1 : 2).getAmount();
            // interest = amount × 2.35 × days / 36000, rounded half up to 2 places. For example,
            // 100000 at 360 days gives 100000 × 2.35 × 360 / 36000 = 2350.00.
            BigDecimal interest = amount.multiply(new BigDecimal("2.35")).multiply(BigDecimal.valueOf(days))
                    .divide(BigDecimal.valueOf(36000), 2, RoundingMode.HALF_UP);
            // compareTo ignores scale, so a bank value of "2350.0" still matches 2350.00.
            assertEquals(0, interest.compareTo(new BigDecimal(d.getString("recInt"))));
        }
        // the old generation's trial: the draft already due is left out
        assertEquals(1, details(r.get(12)).size());
        assertEquals(payable("ID1", 2).getBillNo(), details(r.get(12)).get(0).getString("noteNo"));
        // The last trial is refused because an amount field is empty.
        assertTrue(String.valueOf(r.get(13)), String.valueOf(r.get(13)).contains("的金额字段为空"));
    }
}
