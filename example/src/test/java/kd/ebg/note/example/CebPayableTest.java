package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

/** CEB payable drafts (register, accept, receive, cancel, revoke) in both generations, against the stand-in. */
public class CebPayableTest {

    private static int port;

    /** the input with its port set to this JVM's CEB stand-in (started once, on a free port in 19500-19599) */
    static synchronized JSONObject input(String file) throws Exception {
        if (port == 0) {
            port = StandIns.standIn("ceb", 19500, 19600);
        }
        return JSON.parseObject(StandIns.text(file, "18105", port));
    }

    /** runs the input's steps (once per file: its batches are stored); returns the responses, or what each step threw */
    static List<Object> run(String file) throws Exception {
        // Cached by file, so every class that runs a file sees the same responses and stored rows.
        return StandIns.runOnce(file, () -> input(file));
    }

    static void assertState(PaymentState state, String bankMsg, Integer status, String actualMsg) {
        assertEquals(actualMsg, (long) state.getId(), (long) status);
        // A null expected message checks the state alone.
        assertTrue(actualMsg, bankMsg == null || String.valueOf(actualMsg).contains(bankMsg));
    }

    private static void assertPayable(PaymentState state, String batch, int n, String bankMsg) {
        NotePayableInfo info = payable(batch, n);
        assertState(state, bankMsg, info.getStatus(), batch + "-" + n + " " + info.getBankMsg());
    }

    /** register, accept, receive, accept taken back, revoke, each synced; a revoke and a register the bank refuses */
    private static void registerAcceptReceiveCancelRevoke(String p, String revoked) {
        for (int n = 1; n <= 2; n++) {
            String billNo = payable(p + 1, n).getBillNo();
            assertNotNull(billNo);
            // Batch 3, the receive, acts on the same drafts batch 1 registered.
            assertEquals(billNo, payable(p + 3, n).getBillNo());
            assertPayable(PaymentState.SUCCESS, p + 1, n, "出票已登记");
            assertPayable(PaymentState.SUCCESS, p + 2, n, "提示承兑已签收");
            assertPayable(PaymentState.SUCCESS, p + 3, n, "提示收票已签收");
            assertPayable(PaymentState.SUCCESS, p + 6, n, "出票已登记");
            assertPayable(PaymentState.FAIL, p + 5, n, "申请已撤回");
            assertPayable(PaymentState.SUCCESS, p + 7, n, "票据已作废");
            // The revoked note status differs by generation: 000002 in the old one, CS05 in the
            // codeless new one.
            assertEquals(revoked, payable(p + 7, n).getNoteStatus());
        }
        // Batch 8 acts on a draft whose current state does not allow it, and the bank answers 2003
        // naming the draft.
        assertPayable(PaymentState.FAIL, p + 8, 1, "2003:票据[" + payable(p + 1, 1).getBillNo() + "]当前状态[030006");
        assertPayable(PaymentState.FAIL, p + 9, 1, "2001:到期日");
    }

    @Test
    public void oldGeneration() throws Exception {
        run("ceb-payable.json");
        registerAcceptReceiveCancelRevoke("CEBP", "000002");
        // the list's bank message column: the first answer and the latest sync's
        assertTrue(StandIns.printed("ceb-payable.json").contains("payable CEBP2-1 billNo=" + payable("CEBP1", 1).getBillNo()
                + " state=SUCCESS bank_msg=首次银行响应：0000:业务已受理。;最新同步银行响应：0000:提示承兑已签收。"));
    }

    @Test
    public void newGenerationCodeless() throws Exception {
        run("ceb-payable-new.json");
        registerAcceptReceiveCancelRevoke("CEBN", "CS05");
        // the codeless register asks one drawer and one acceptor per batch
        for (int n = 1; n <= 2; n++) {
            assertEquals(PaymentState.FAIL.getId(), (int) payable("CEBN10", n).getStatus());
            // The batch is refused as a whole, and the reason is kept in statusMsg for both
            // drafts.
            assertTrue(payable("CEBN10", n).getStatusMsg().contains("该批量接口需保持所有的出票人和承兑人一致"));
        }
    }
}
