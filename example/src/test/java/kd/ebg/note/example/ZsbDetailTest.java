/*
 * Runs zsb-detail.json once through ZsbPayableTest.run and reads the responses by step index.
 * Index 2 is the list of drafts awaiting an answer, 3 the holdings, and 4 one draft's details.
 * Index 5 is an unsupported query returned as an exception, 6 the discount trial, and 7 a trial
 * without a rate. The drafts are matched by bill number against the stored payables of batch
 * ZD001.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.details;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Test;

/** CZB's drafts awaiting an answer, holdings, one draft's details, and the discount trial. */
public class ZsbDetailTest {

    @Test
    public void replyHoldingsAndDetails() throws Exception {
        List<Object> r = ZsbPayableTest.run("zsb-detail.json");
        // The detail lists are flattened to text, so the checks only need to find each bill number
        // somewhere in them.
        String reply = details(r.get(2)).toString();
        String held = details(r.get(3)).toString();
        for (int n = 1; n <= 2; n++) { // registered commercial drafts await the company's own acceptance
            assertTrue(reply, reply.contains(payable("ZD001", n).getBillNo()));
            assertTrue(held, held.contains(payable("ZD001", n).getBillNo()));
        }
        JSONObject info = details(r.get(4)).get(0);
        assertEquals(payable("ZD001", 2).getBillNo(), info.getString("noteNo"));
        assertEquals("CS01", info.getString("noteStatus"));
        assertEquals("50000.00", info.getString("amount"));
        // The cast holds only because this step's response is an exception; any other response
        // makes the cast fail.
        assertTrue(((Throwable) r.get(5)).getMessage().contains("暂不支持该业务类型查询"));
    }

    /** interest = amount x rate x days / 360 from today to the due date; the rate is required */
    @Test
    public void discountTrial() throws Exception {
        List<Object> r = ZsbPayableTest.run("zsb-detail.json");
        List<JSONObject> trial = details(r.get(6));
        assertEquals(2, trial.size());
        for (JSONObject d : trial) {
            // Days run from today in the default zone to the dueDate, read in yyyyMMdd form such
            // as "20270610".
            long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(d.getString("dueDate"), DateTimeFormatter.BASIC_ISO_DATE));
            BigDecimal amount = new BigDecimal(d.getString("amount"));
            BigDecimal interest = amount.multiply(new BigDecimal(d.getString("discountRate"))).multiply(BigDecimal.valueOf(days))
                    .divide(BigDecimal.valueOf(36000), 2, BigDecimal.ROUND_HALF_UP);
            assertEquals(String.valueOf(days), d.getString("intDays"));
            // BigDecimal.equals compares scale too, so recInt must carry exactly two decimals.
            assertEquals(interest, new BigDecimal(d.getString("recInt")));
            // The discounted amount is the amount less interest. In the example above, 50000.00 −
            // 587.50 = 49412.50.
            assertEquals(amount.subtract(interest), new BigDecimal(d.getString("discountAmount")));
        }
        // A trial without a rate is refused with an exception.
        assertTrue(((Throwable) r.get(7)).getMessage().contains("利率不能为空"));
    }
}
