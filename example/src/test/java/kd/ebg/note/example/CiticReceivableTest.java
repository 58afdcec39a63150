package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.Test;

/**
 * CITIC receivable drafts in both generations, against the stand-in: drafts drawn to ourselves (automatic accept and
 * receive) are signed in, then endorsed, discounted, pledged and presented for payment, an endorse taken back, each synced.
 */
public class CiticReceivableTest {

    /**
     * Reads the n-th draft of the batch from the store and checks its state and bank message with
     * the same rule the payable tests use.
     */
    private static void assertReceivable(PaymentState state, String batch, int n, String code) {
        NoteReceivableInfo info = StandIns.receivable(batch, n);
        CiticPayableTest.assertState(state, info.getStatus(), info.getBankMsg(), code);
    }

    /**
     * p is the generation's batch prefix: p+"00" registers ten drafts and p+"01" signs them in,
     * while each later batch has two details. refused is what that generation answers when a draft
     * no longer held is endorsed.
     */
    private static void assertFlow(String p, String refused) {
        for (int n = 1; n <= 10; n++) {
            assertReceivable(PaymentState.SUCCESS, p + "01", n, "B04");
            // the register is done once its automatic receive is signed in
            CiticPayableTest.assertState(PaymentState.SUCCESS, StandIns.payable(p + "00", n).getStatus(),
                    StandIns.payable(p + "00", n).getBankMsg(), "A11");
        }
        for (int n = 1; n <= 2; n++) {
            assertReceivable(PaymentState.SUCCESS, p + "02", n, "A05");
            assertReceivable(PaymentState.SUCCESS, p + "03", n, "A05");
            assertReceivable(PaymentState.SUCCESS, p + "04", n, "A05");
            assertReceivable(PaymentState.SUCCESS, p + "05", n, "A07");
            assertReceivable(PaymentState.SUCCESS, p + "07", n, "A03");
            assertReceivable(PaymentState.FAIL, p + "06", n, "A09");
        }
        assertEquals("TF0304", StandIns.receivable(p + "04", 1).getCirStatus()); // pledged
        assertReceivable(PaymentState.FAIL, p + "08", 1, refused); // endorsing a draft endorsed away
    }

    @Test
    public void oldGeneration() throws Exception {
        CiticPayableTest.run("citic-receivable.json");
        // The old generation refuses with a bare code.
        assertFlow("ZXR0", "ED2004");
    }

    @Test
    public void newGenerationCodeless() throws Exception {
        CiticPayableTest.run("citic-receivable-new.json");
        // The new generation refuses with a code followed by text, so only that prefix is matched.
        assertFlow("ZXQ0", "2004:账号不是票据");
    }
}
