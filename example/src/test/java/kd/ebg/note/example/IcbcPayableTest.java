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

/** ICBC payable drafts (both register calls, accept, receive, cancel, revoke, NoteScheduleJob), both generations, against the stand-in. */
public class IcbcPayableTest {


    /** the input, for a fresh stand-in on a free port of 20000-20099 */
    static synchronized JSONObject input(String file) throws Exception {
        // The file's port "18110" is replaced by the chosen one. Synchronized so concurrent calls
        // do not pick the same free port.
        String text = StandIns.text(file, "18110", StandIns.standIn("icbc", 20000, 20100));
        return JSON.parseObject(text);
    }

    /** runs every step of the input file once (its batches are stored); returns the responses (or the exceptions) */
    static List<Object> run(String file) throws Exception {
        return StandIns.runOnce(file, () -> input(file));
    }

    /** state, and a text that the stored bank message (or, with none, the state message) holds */
    static void assertState(PaymentState state, Integer status, String bankMsg, String statusMsg, String text) {
        assertEquals(bankMsg + " / " + statusMsg, (long) state.getId(), (long) status);
        // A null or empty bank message falls back to the state message.
        String msg = bankMsg == null || bankMsg.isEmpty() ? statusMsg : bankMsg;
        // A null text checks the state only. String.valueOf keeps a null message from throwing.
        assertTrue(msg, text == null || String.valueOf(msg).contains(text));
    }

    private static void assertPayable(PaymentState state, String batch, int n, String text) {
        NotePayableInfo info = payable(batch, n);
        assertState(state, info.getStatus(), info.getBankMsg(), info.getStatusMsg(), text);
    }

    @Test
    public void registerAcceptReceiveAndTheLinkedRegister() throws Exception {
        run("icbc-payable.json");
        // Only a file run through runOnce has printed text; otherwise this is null.
        String printed = StandIns.printed("icbc-payable.json");
        for (int n = 1; n <= 2; n++) {
            assertNotNull(payable("IP001", n).getBillNo());
            assertPayable(PaymentState.SUCCESS, "IP001", n, "出票已登记");
            assertPayable(PaymentState.SUCCESS, "IP002", n, "提示承兑已签收");
            assertPayable(PaymentState.SUCCESS, "IP003", n, "提示收票已签收");
            // IP003 acts on the same bill that IP001 registered.
            assertEquals(payable("IP001", n).getBillNo(), payable("IP003", n).getBillNo());
            // BSDRAWBILL accepted by the drawer itself and sent on to the payee: synced to CS03 through the draft's status
            assertPayable(PaymentState.SUCCESS, "IP004", n, "提示收票已签收");
            assertEquals("CS03", payable("IP004", n).getNoteStatus());
        }
        // the list's bank message column: the first answer and the latest sync
        assertTrue(printed.contains("payable IP001-1 billNo=" + payable("IP001", 1).getBillNo()
                + " state=SUCCESS bank_msg=首次银行响应：指令提交成功:交易成功。;最新同步银行响应：出票已登记。"));
    }

    @Test
    public void cancelRevokeAndTheStepsRefused() throws Exception {
        run("icbc-payable.json");
        for (int n = 1; n <= 2; n++) {
            assertPayable(PaymentState.SUCCESS, "IP007", n, "出票已登记");
            assertPayable(PaymentState.FAIL, "IP006", n, "已撤回"); // the accept taken back
            assertPayable(PaymentState.SUCCESS, "IP008", n, "票据已作废");
        }
        assertPayable(PaymentState.FAIL, "IP009", 1, "当前状态[000002 票据已作废]不允许此操作");
        // Matched exactly as the code's message stands.
        assertPayable(PaymentState.FAIL, "IP010", 1, "unsurpport Cancle type");
    }

    @Test
    public void scheduleJobSubmitsTheBatchLeftPackaged() throws Exception {
        run("icbc-payable.json");
        for (int n = 1; n <= 2; n++) {
            assertPayable(PaymentState.SUCCESS, "IS001", n, "出票已登记");
            assertNotNull(payable("IS001", n).getBillNo());
        }
    }
}
