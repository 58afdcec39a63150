package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** BOC receivable drafts (sign in, endorse, cancel, discount, present for payment), against the stand-in. */
public class BocReceivableTest extends BocTest {

    @Test
    public void signInEndorseCancelDiscountPayment() throws Exception {
        run("boc-receivable.json");
        for (int n = 1; n <= 6; n++) { // the payee signs the receive the drawer asked for; the drawer's sync sees it
            assertReceivable(PaymentState.SUCCESS, "BOCRS1", n, "A:处理成功");
            assertEquals("TF0301", receivable("BOCRS1", n).getCirStatus());
            assertPayable(PaymentState.SUCCESS, "BOCRP3", n, "A:处理成功");
        }
        for (int n = 1; n <= 2; n++) {
            assertReceivable(PaymentState.SUCCESS, "BOCRE1", n, "A:处理成功");
            // Drafts 3 and 4 of the batch are the ones BOCRC1 cancels.
            assertReceivable(PaymentState.FAIL, "BOCRE1", n + 2, "B:业务已撤回"); // taken back by BOCRC1
            assertReceivable(PaymentState.SUCCESS, "BOCRC1", n, null);
            assertReceivable(PaymentState.SUCCESS, "BOCRD1", n, null);
            assertReceivable(PaymentState.SUCCESS, "BOCRY1", n, null);
            assertEquals("TF0501", receivable("BOCRY1", n).getCirStatus()); // settled
        }
        // 30000.00 at 2.35% for the days from the booking date (today, China time) to 20270610, year of 360 days: the interest off
        long days = ChronoUnit.DAYS.between(LocalDate.now(ZoneId.of("Asia/Shanghai")), LocalDate.of(2027, 6, 10));
        // 36000 is 100 for the percent times a 360-day year, rounded half up to cents. For
        // example, 360 days gives 30000.00 × 2.35 × 360 / 36000 = 705.00 of interest, so the
        // discount amount is 29295.00.
        BigDecimal interest = new BigDecimal("30000.00").multiply(new BigDecimal("2.35")).multiply(BigDecimal.valueOf(days)).divide(BigDecimal.valueOf(36000), 2, RoundingMode.HALF_UP);
        assertEquals(new BigDecimal("30000.00").subtract(interest).toPlainString(), receivable("BOCRD1", 1).getDisCountAmount());
        assertReceivable(PaymentState.FAIL, "BOCRE2", 1, "B2004:账号不是票据"); // no longer the holder: the bank's code says FAIL
        assertReceivable(PaymentState.FAIL, "BOCRS2", 1, "不支持的签收业务类型");
        assertReceivable(PaymentState.FAIL, "BOCRC2", 1, "应收票据不支持的撤销类型");
        assertReceivable(PaymentState.FAIL, "BOCRD2", 1, "贴现利率不能为空");
    }
}
