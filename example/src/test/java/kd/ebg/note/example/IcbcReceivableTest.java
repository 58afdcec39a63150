/*
 * Runs icbc-receivable.json once per JVM through IcbcPayableTest.run and checks the stored
 * receivable drafts by batch and number. The check is made through IcbcPayableTest.assertState,
 * which searches the bank message, or the status message when the bank message is empty. Both
 * tests read the same cached run.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.Test;

/** ICBC receivable drafts (sign in, endorse, discount, pledge, present for payment, cancel), both generations, against the stand-in. */
public class IcbcReceivableTest {

    private static void assertReceivable(PaymentState state, String batch, int n, String text) {
        NoteReceivableInfo info = receivable(batch, n);
        IcbcPayableTest.assertState(state, info.getStatus(), info.getBankMsg(), info.getStatusMsg(), text);
    }

    @Test
    public void signInEndorseDiscountPledge() throws Exception {
        IcbcPayableTest.run("icbc-receivable.json");
        for (int n = 1; n <= 8; n++) {
            // All eight drafts of INS1 are signed in.
            assertReceivable(PaymentState.SUCCESS, "INS1", n, "提示收票已签收");
        }
        // A completed refusal counts as SUCCESS. The refusal itself shows in isRefuse.
        assertReceivable(PaymentState.SUCCESS, "INS2", 1, "已拒绝签收"); // the refusal is done: success, refused
        // Field-based serialization exposes isRefuse for the check.
        assertEquals("1", JSON.parseObject(JSON.toJSONString(receivable("INS2", 1), new SerializeConfig(true))).getString("isRefuse"));
        for (int n = 1; n <= 2; n++) {
            assertReceivable(PaymentState.SUCCESS, "INE1", n, "背书已签收");
            assertReceivable(PaymentState.SUCCESS, "IND1", n, "买断式贴现已签收");
            assertReceivable(PaymentState.SUCCESS, "ING1", n, "质押已签收");
        }
        // The refusal names INE1-1's bill number, whose holder this account no longer is.
        assertReceivable(PaymentState.FAIL, "INE2", 1, "不是票据[" + receivable("INE1", 1).getBillNo() + "]的持票人");
        assertReceivable(PaymentState.FAIL, "IND0", 1, "该银行只支持持票人付息");
    }

    @Test
    public void paymentTakenBackThenPresentedAgain() throws Exception {
        List<Object> responses = IcbcPayableTest.run("icbc-receivable.json");
        for (int n = 1; n <= 2; n++) {
            // A null text checks the state only.
            assertReceivable(PaymentState.SUCCESS, "INC1", n, null);
            assertReceivable(PaymentState.FAIL, "INY1", n, "已撤回");
            // The stored message holds the first answer and the latest sync, joined by the
            // separator.
            assertReceivable(PaymentState.SUCCESS, "INY2", n, "指令提交成功:交易成功__KDSPLITOR__交易成功:交易成功：票据已结清");
        }
        // release of a pledge: this bank has no implementation, the request is refused
        assertTrue(String.valueOf(responses.get(18)), String.valueOf(responses.get(18)).contains("未找到remove_pledge业务的实现类型"));
    }
}
