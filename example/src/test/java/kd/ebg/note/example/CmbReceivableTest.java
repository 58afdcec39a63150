package kd.ebg.note.example;

import static kd.ebg.note.example.CmbPayableTest.assertState;
import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertTrue;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** CMB receivable drafts (sign in, endorse, discount, pledge, present for payment, cancel), each synced, against the stand-in. */
public class CmbReceivableTest {

    @Test
    public void receivableBusinessesSyncedToTheirEnd() throws Exception {
        // This shares the single run of cmb-receivable.json with any other test in the JVM.
        String printed = CmbPayableTest.printed("cmb-receivable.json");
        for (int n = 1; n <= 6; n++) {
            assertState(PaymentState.SUCCESS, "MS1", n, "__KDSPLITOR__S");
            assertState(PaymentState.SUCCESS, "MR0", n, "__KDSPLITOR__S"); // 三联动出票 done once the payee signed
        }
        // Both answers are kept: OPR on submission and S on the sync.
        assertState(PaymentState.SUCCESS, "ME1", 1, "OPR__KDSPLITOR__S");
        assertState(PaymentState.SUCCESS, "ME1", 2, "OPR__KDSPLITOR__S");
        assertState(PaymentState.SUCCESS, "MD1", 1, "OPR__KDSPLITOR__S");
        assertState(PaymentState.SUCCESS, "MG1", 1, "OPR__KDSPLITOR__S");
        assertState(PaymentState.SUCCESS, "MY1", 1, "OPR__KDSPLITOR__S");
        // A finished cancel has no result flag, so only its state is checked.
        assertState(PaymentState.SUCCESS, "MC1", 1, null);
        assertState(PaymentState.FAIL, "ME3", 1, "申请人已撤销"); // the endorse taken back by MC1

        // the bank's rejections: unknown at once, failed on the sync
        assertState(PaymentState.FAIL, "MS2", 1, "ET3SG01");
        assertState(PaymentState.FAIL, "MD2", 1, "贴现利率须大于零");
        assertState(PaymentState.FAIL, "MY2", 1, "180006 质押已签收");
        // The printed list shows MS2 as UNKNOWN, its state right after submission, on the draft
        // number of MS1-1.
        assertTrue(printed.contains("receivable MS2-1 billNo=" + receivable("MS1", 1).getBillNo() + " state=UNKNOWN"));
        // refused by the code: an endorse without the endorsee's name, a cancel of nothing pending
        assertTrue(printed.contains("refused: 非法输入:'被背书人账户名称 [oppAccName]'的值为空。"));
        assertState(PaymentState.FAIL, "MC2", 1, "银行返回此票据不能撤销");
    }
}
