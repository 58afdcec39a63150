/*
 * Checks the states, bank messages and circulation statuses that the CZB receivable flows end in,
 * then the holdings and history queries, all from one zsb-receivable.json run. ZsbPayableTest.run
 * caches each file's result list per JVM, so the three tests read the same stored batches whatever
 * order they run in.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.payable;
import static kd.ebg.note.example.StandIns.receivable;
import static kd.ebg.note.example.ZsbPayableTest.assertState;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** CZB receivable drafts (sign in, endorse, discount, pledge, present for payment and its answer, cancel) and holdings. */
public class ZsbReceivableTest {

    /** three-way register: the bank asks the acceptor, then the payee (here the company itself, which signs in) */
    @Test
    public void signInCompletesTheThreeWayRegister() throws Exception {
        // The first call in this JVM runs and stores the batches; later calls reuse that run's
        // results.
        ZsbPayableTest.run("zsb-receivable.json");
        for (int n = 1; n <= 10; n++) {
            assertState(PaymentState.SUCCESS, payable("ZRP1", n), "TS12:票据状态：提示收票已签收，三联动出票");
            assertState(PaymentState.SUCCESS, receivable("ZRS1", n), "TS12");
            // The signed-in receivable must carry the bill number that the three-way register of
            // the same detail number issued, so ZRS1-n matches ZRP1-n.
            assertEquals(payable("ZRP1", n).getBillNo(), receivable("ZRS1", n).getBillNo());
        }
        for (int n = 1; n <= 2; n++) { // the company accepts its own commercial drafts
            assertState(PaymentState.SUCCESS, receivable("ZRS0", n), "TS12");
            assertEquals("TF0101", receivable("ZRS0", n).getCirStatus());
        }
    }

    @Test
    public void endorseDiscountPledgePayCancel() throws Exception {
        ZsbPayableTest.run("zsb-receivable.json");
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, receivable("ZRE1", n), "TS12");
            assertEquals("TF0301", receivable("ZRE1", n).getCirStatus());
            assertState(PaymentState.SUCCESS, receivable("ZRD1", n), "TS12");
            assertState(PaymentState.SUCCESS, receivable("ZRG1", n), "TS12");
            assertEquals("TF0304", receivable("ZRG1", n).getCirStatus());
            assertState(PaymentState.SUCCESS, receivable("ZRC1", n), "TS22");
            // A trade the bank reports failed is expected for both detail numbers, not only the
            // first.
            assertState(PaymentState.FAIL, receivable("ZRE3", n), "TS03:申请已撤销");
            assertState(PaymentState.SUCCESS, receivable("ZRY1", n), "TS12");
            assertEquals("TF0501", receivable("ZRY1", n).getCirStatus());
            assertState(PaymentState.SUCCESS, receivable("ZRS3", n), "TS12"); // the acceptor's answer to a presentment
            assertState(PaymentState.SUCCESS, receivable("ZRY2", n), "TS12");
        }
        assertState(PaymentState.FAIL, receivable("ZRE2", 1), "银行返回该票据无法发起该业务"); // endorsed away already
        assertState(PaymentState.FAIL, receivable("ZRC2", 1), "银行返回该票据无法发起撤销");
        assertState(PaymentState.FAIL, receivable("ZRS2", 1), "提示付款拒签原因必输");
    }

    @Test
    public void holdingsAndEndorsementHistory() throws Exception {
        List<Object> r = ZsbPayableTest.run("zsb-receivable.json");
        // The last element of the run's list is what the example printed, so size-3 and size-2 are
        // the last two step responses: holdings, then history.
        String held = StandIns.details(r.get(r.size() - 3)).toString();
        for (int n = 1; n <= 10; n++) { // pledged drafts stay held; endorsed, discounted and paid ones do not
            // The message starts with n, so a failing assertion names the draft. Only n=5 and n=6
            // must appear in the holdings; for example, n=1 expects false.
            assertEquals(n + held, n == 5 || n == 6, held.contains(payable("ZRP1", n).getBillNo()));
        }
        // The history query's first detail must be ZRP1-1 and have exactly one side, with the
        // given counterparty account and subType "10".
        JSONObject detail = StandIns.details(r.get(r.size() - 2)).get(0);
        assertEquals(payable("ZRP1", 1).getBillNo(), detail.getString("noteNo"));
        JSONObject side = detail.getJSONArray("noteSidesInfo").getJSONObject(0);
        assertEquals(1, detail.getJSONArray("noteSidesInfo").size());
        assertEquals("622200000000000001", side.getString("opponentAcNo"));
        assertEquals("10", side.getString("subType"));
    }
}
