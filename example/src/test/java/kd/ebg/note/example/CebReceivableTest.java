package kd.ebg.note.example;

import static kd.ebg.note.example.CebPayableTest.run;
import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.Test;

/**
 * CEB receivable drafts against the stand-in: sign in, endorse, discount, pledge and its release (old generation only),
 * present for payment, cancel, each synced; an endorse without the endorsee's name is refused.
 */
public class CebReceivableTest {

    private static void assertReceivable(PaymentState state, String batch, int n, String bankMsg) {
        NoteReceivableInfo info = receivable(batch, n);
        CebPayableTest.assertState(state, bankMsg, info.getStatus(), batch + "-" + n + " " + info.getBankMsg());
    }

    private static void signEndorseDiscountPayCancel(String p, List<Object> responses) {
        for (int n = 1; n <= 6; n++) {
            assertReceivable(PaymentState.SUCCESS, p + "S1", n, "提示收票已签收");
        }
        for (int n = 1; n <= 2; n++) {
            assertReceivable(PaymentState.SUCCESS, p + "E1", n, "背书已签收");
            assertReceivable(PaymentState.SUCCESS, p + "Y1", n, "票据已结清");
        }
        // Step 8, the endorse without the endorsee's name, throws with a message naming
        // oppAccName.
        assertTrue(((Throwable) responses.get(8)).getMessage().contains("oppAccName"));
        assertReceivable(PaymentState.SUCCESS, p + "D1", 1, "买断式贴现已签收");
        // The cancel's bank message is not checked.
        assertReceivable(PaymentState.SUCCESS, p + "C1", 1, null);
        // An endorse that was taken back ends as FAIL.
        assertReceivable(PaymentState.FAIL, p + "E3", 1, "申请已撤回");
    }

    @Test
    public void oldGeneration() throws Exception {
        signEndorseDiscountPayCancel("CEBR", run("ceb-receivable.json"));
        for (int n = 1; n <= 2; n++) {
            assertReceivable(PaymentState.SUCCESS, "CEBRG1", n, "质押已签收");
            assertReceivable(PaymentState.SUCCESS, "CEBRR1", n, "质押解除已签收");
        }
    }

    @Test
    public void newGenerationCodeless() throws Exception {
        List<Object> responses = run("ceb-receivable-new.json");
        signEndorseDiscountPayCancel("CEBT", responses);
        // the sign-in sync sets the statuses that the signed step leads to; a batch answer keeps the bank's code as sent
        assertEquals("TF0301", receivable("CEBTS1", 1).getCirStatus());
        assertTrue(receivable("CEBTS1", 1).getBankMsg().startsWith("0001:业务已受理"));
        // the new generation has no codeless pledge
        assertTrue(((Throwable) responses.get(12)).getMessage().contains("未找到pledge_note业务的实现类型"));
    }
}
