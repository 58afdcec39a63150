package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** BOC payable drafts (register, accept, receive, revoke, cancel) and the schedule re-submit, against the stand-in. */
public class BocPayableTest extends BocTest {

    @Test
    public void registerAcceptReceiveRevokeCancel() throws Exception {
        // The file runs once per JVM. Later calls return what the first run printed.
        String printed = printed("boc-payable.json");
        for (int n = 1; n <= 3; n++) { // AC01 through b2e0704, the AC02 through b2e0685: the draft number comes with the sync
            assertPayable(PaymentState.SUCCESS, "BOCP001", n, "A:处理成功");
            String row = "payable BOCP001-" + n + " billNo=" + payable("BOCP001", n).getBillNo() + " state=SUCCESS";
            assertTrue(printed, printed.contains(row + " bank_msg=首次银行响应：B001:交易已提交。;最新同步银行响应：A:处理成功。"));
        }
        for (int n = 1; n <= 2; n++) {
            assertPayable(PaymentState.SUCCESS, "BOCP002", n, "A:处理成功");
            assertPayable(PaymentState.SUCCESS, "BOCP003", n, "A:处理成功");
            assertEquals("CS03", payable("BOCP003", n).getNoteStatus());
            assertEquals("TF0301", payable("BOCP003", n).getCirStatus());
            // A null part checks only the state. The cancel's own answer carries no message to
            // match.
            assertPayable(PaymentState.SUCCESS, "BOCP005", n, null);
            assertEquals("CS05", payable("BOCP005", n).getNoteStatus());
            // the accept taken back by the cancel: the cancel succeeds, the accept fails, the draft is registered again
            assertPayable(PaymentState.SUCCESS, "BOCP007", n, null);
            assertPayable(PaymentState.FAIL, "BOCP006", n, "B:业务已撤回_申请人已撤回");
            assertEquals("CS01", payable("BOCP006", n).getNoteStatus());
        }
        // Both batches must fail without any draft reaching SUBMITED.
        assertPayable(PaymentState.FAIL, "BOCP009", 1, "应付票据不支持的撤销类型");
        assertPayable(PaymentState.FAIL, "BOCP010", 1, "自动承兑和自动出票必须保持一致");
    }

    @Test
    public void scheduleResubmitsPackaged() throws Exception {
        run("boc-schedule.json");
        for (int n = 1; n <= 2; n++) {
            assertPayable(PaymentState.SUCCESS, "BOCS1", n, "A:处理成功");
            // The re-submitted register must come back with draft numbers from the sync.
            assertNotNull(payable("BOCS1", n).getBillNo());
        }
    }
}
