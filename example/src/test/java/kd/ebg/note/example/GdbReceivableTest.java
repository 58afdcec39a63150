/*
 * Runs gdb-receivable.json once, before any test, and checks the stored receivable drafts that the
 * run leaves behind. The helper finds draft batch-n among the stored receivables. It compares the
 * draft's status with a PaymentState and looks for a text in the latest bank answer. Both tests
 * read the same run, so neither depends on the order in which the tests run.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.BeforeClass;
import org.junit.Test;

/** GDB receivable drafts (sign in, endorse, discount, pledge, present for payment, cancel) in both generations, against the stand-in. */
public class GdbReceivableTest {

    private static List<Object> r;

    @BeforeClass
    public static void runInput() throws Exception {
        r = StandIns.runThenPrinted(GdbPayableTest.input("gdb-receivable.json"));
    }

    /** the draft's state, and its latest bank answer containing the text */
    private static void assertState(PaymentState state, String batch, int n, String bankMsg) {
        NoteReceivableInfo info = receivable(batch, n);
        // Both sides are compared as long values, so the states compare by number. The failure
        // text names the draft and its bank message.
        assertEquals(batch + "-" + n + " " + info.getBankMsg(), (long) state.getId(), (long) info.getStatus());
        String msg = String.valueOf(info.getBankMsg());
        // lastIndexOf gives -1 when the separator is absent, and the max turns that into 0 so the
        // whole message is searched. For "A__KDSPLITOR__B" only "__KDSPLITOR__B" is searched.
        // String.valueOf turns a null message into "null".
        assertTrue(msg, msg.substring(Math.max(0, msg.lastIndexOf("__KDSPLITOR__"))).contains(bankMsg));
    }

    @Test
    public void signInEndorseDiscountPledgePaymentSyncedInEachGeneration() {
        for (int n = 1; n <= 10; n++) {
            // Batches GSI1 and GRP2 each hold ten drafts. Each sign-in is checked from this
            // account's receivable side and from the drawer's payable side.
            assertState(PaymentState.SUCCESS, "GSI1", n, "0000:交易成功，票据状态：提示收票已签收");
            // the drawer's receive, signed by this account as payee
            GdbPayableTest.assertState(PaymentState.SUCCESS, "GRP2", n, "0000:对方已签收，票据状态：提示收票已签收");
        }
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, "GE1", n, "0000:对方已签收，票据状态：背书已签收");
            assertState(PaymentState.SUCCESS, "GD1", n, "0000:对方已签收，票据状态：买断式贴现已签收");
            assertState(PaymentState.SUCCESS, "GPL1", n, "0000:对方已签收，票据状态：质押已签收");
            assertState(PaymentState.SUCCESS, "GPM1", n, "0000:对方已签收，票据状态：票据已结清");
            // For these two batches only the status text is checked, without a result code in
            // front.
            assertState(PaymentState.SUCCESS, "GSO1", n, "提示收票已签收");
            assertState(PaymentState.SUCCESS, "GEO1", n, "背书已签收");
        }
    }

    @Test
    public void cancelAndTheStepsTheBankOrTheCodeRefuses() {
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, "GC1", n, "0000:交易成功");
            assertState(PaymentState.FAIL, "GE2", n, "2007:申请人已撤回");
        }
        // The expected refusal names the bill number stored for GE2-1.
        assertState(PaymentState.FAIL, "GC2", 1, "2003:票据[" + receivable("GE2", 1).getBillNo() + "]没有操作码[10]的待签收业务");
        assertState(PaymentState.FAIL, "GSI2", 1, "2003:");
        // The search covers the whole list, so the refusal text may appear in a returned exception
        // or in the printed output at the end.
        assertTrue(String.valueOf(r), String.valueOf(r).contains("未找到remove_pledge业务的实现类型"));
    }
}
