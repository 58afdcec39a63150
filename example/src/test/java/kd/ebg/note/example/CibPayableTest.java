package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;


import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.BeforeClass;
import org.junit.Test;

/** CIB payable drafts (register, accept, receive, revoke, cancel, confirm) in both generations, against the stand-in. */
public class CibPayableTest {

    private static int port;

    @BeforeClass
    public static void startStandIn() throws Exception {
        port = StandIns.standIn("cib", 18150, 18200);
    }

    /** runs every step of the input file (once per JVM: its batches are stored); returns what the example printed */
    private static String run(String file) throws Exception {
        // Two tests read cib-payable-new.json and check different batches of the same stored run,
        // so either may run first.
        StandIns.runOnce(file, () -> JSON.parseObject(StandIns.text(file, "18001", port)));
        return StandIns.printed(file);
    }

    private static void assertState(PaymentState state, String batch, int n, String bankMsg) {
        NotePayableInfo info = payable(batch, n);
        // Both sides are cast to long so the numeric assertEquals is used. A null stored status
        // throws on unboxing.
        assertEquals(batch + "-" + n + " " + info.getBankMsg(), (long) state.getId(), (long) info.getStatus());
        // A null bankMsg skips the message check. String.valueOf turns a null stored message into
        // "null" rather than throwing.
        assertTrue(info.getBankMsg(), bankMsg == null || String.valueOf(info.getBankMsg()).contains(bankMsg));
    }

    @Test
    public void oldGenerationRegisterAcceptReceiveRevokeCancel() throws Exception {
        String printed = run("cib-payable.json");
        for (int n = 1; n <= 2; n++) {
            assertNotNull(payable("P001", n).getBillNo());
            // The receive acts on the drafts the register created, position by position.
            assertEquals(payable("P001", n).getBillNo(), payable("P003", n).getBillNo());
            assertState(PaymentState.SUCCESS, "P001", n, "出票已登记");
            assertState(PaymentState.SUCCESS, "P002", n, "020006:提示承兑已签收");
            assertState(PaymentState.SUCCESS, "P003", n, "030006:提示收票已签收");
            assertNotNull(payable("P004", n).getBillNo());
        }
        assertState(PaymentState.SUCCESS, "P005", 1, null);
        assertState(PaymentState.SUCCESS, "P007", 1, "承兑撤销成功");
        assertEquals("010004", payable("P007", 1).getNoteStatus());
        assertState(PaymentState.FAIL, "P008", 1, null); // cancel of a kind the code does not support
        // refused while it looks for the operable draft: the stored message keeps the reason
        assertState(PaymentState.FAIL, "P009", 1, null);
        // The stored status message keeps the reason from the search for an operable draft.
        assertTrue(payable("P009", 1).getStatusMsg(), payable("P009", 1).getStatusMsg().contains("在查询可操作数据时发生异常：不支持的撤销类型：05"));
        assertTrue(printed.contains("payable P003-2 billNo=" + payable("P001", 2).getBillNo() + " state=SUCCESS"));
    }

    @Test
    public void newGenerationRegisterAndCancel() throws Exception {
        run("cib-payable-new.json");
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, "N001", n, "出票已登记");
            assertState(PaymentState.SUCCESS, "N003", n, "S02:处理成功");
            assertEquals(payable("N002", n).getBillNo(), payable("N003", n).getBillNo());
        }
        assertState(PaymentState.FAIL, "N004", 1, null); // nothing pending to take back
    }

    /** codeless accept, receive, revoke (packed by the gateway's engine), then synced; revoking a received draft fails */
    @Test
    public void newGenerationCodelessAcceptReceiveRevoke() throws Exception {
        run("cib-payable-new.json");
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, "N005", n, "S04:对方已签收");
            assertState(PaymentState.SUCCESS, "N006", n, "S04:对方已签收");
            assertState(PaymentState.SUCCESS, "N008", n, "S02:处理成功");
            assertEquals(payable("N001", n).getBillNo(), payable("N006", n).getBillNo());
            assertEquals("CS05", payable("N008", n).getNoteStatus());
        }
        // The revoke is refused because the draft is already received, and the bank's message
        // names the first draft.
        assertState(PaymentState.FAIL, "N009", 1, "2003:票据[" + payable("N001", 1).getBillNo() + "]当前状态[030006");
    }

    @Test
    public void onlineFinancingRegisterAndConfirm() throws Exception {
        run("cib-payable-online.json");
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, "R001", n, "电子合同生成成功");
            assertState(PaymentState.SUCCESS, "R002", n, "已通知出票");
            assertNotNull(payable("R002", n).getBillNo());
            assertState(PaymentState.SUCCESS, "O001", n, "电子合同生成成功");
        }
        for (int n = 1; n <= 2; n++) { // the old confirm sync reads one draft at a time: each is synced
            assertNotNull(payable("O002", n).getBillNo());
            assertTrue(payable("O002", n).getBankMsg(), payable("O002", n).getBankMsg().contains("已通知出票"));
        }
        // Only the second draft's message also carries the draft status that set its state.
        assertState(PaymentState.SUCCESS, "O002", 2, "030006:提示收票已签收"); // the draft's status decides, not the notified apply
    }
}
