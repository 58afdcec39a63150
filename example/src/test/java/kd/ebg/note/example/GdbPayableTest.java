package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

/** GDB payable drafts (register, accept, receive, revoke, cancel) in both generations, and NoteScheduleJob, against the stand-in. */
public class GdbPayableTest {

    static final String ACCT = "9550880012345600101";

    /**
     * The results of gdb-payable.json, run once and shared by the tests of this class.
     */
    private static List<Object> payable;

    /** an input file for a fresh stand-in on a free port of 19900-19999 */
    static JSONObject input(String name) throws Exception {
        // For example, a nanoTime of 1234567 gives 19900 + 7 = 19907. The search for a free port
        // stays below 20000.
        int port = StandIns.standIn("gdb", 19900 + (int) (System.nanoTime() % 60), 20000);
        return JSON.parseObject(StandIns.text(name, "18109", port));
    }

    /**
     * synchronized so two tests starting at once do not run the file twice.
     */
    private static synchronized List<Object> payableRun() throws Exception {
        if (payable == null) {
            payable = StandIns.runThenPrinted(input("gdb-payable.json"));
        }
        return payable;
    }

    /** the draft's state, and its latest bank answer containing the text (if one is given) */
    static void assertState(PaymentState state, String batch, int n, String bankMsg) {
        NotePayableInfo info = payable(batch, n);
        assertEquals(batch + "-" + n + " " + info.getBankMsg(), (long) state.getId(), (long) info.getStatus());
        String msg = String.valueOf(info.getBankMsg());
        // Only the text from the last __KDSPLITOR__ on is searched, which is the latest answer.
        // With no separator, lastIndexOf gives -1 and the whole message is searched.
        assertTrue(msg, bankMsg == null || msg.substring(Math.max(0, msg.lastIndexOf("__KDSPLITOR__"))).contains(bankMsg));
    }

    @Test
    public void registerAcceptReceiveRevokeSyncedInEachGeneration() throws Exception {
        // The printed output is the last element.
        String printed = (String) payableRun().get(payableRun().size() - 1);
        for (int n = 1; n <= 2; n++) {
            String billNo = payable("GP01", n).getBillNo();
            assertNotNull(billNo);
            assertState(PaymentState.SUCCESS, "GP01", n, "0000:交易成功，票据状态：出票已登记");
            assertState(PaymentState.SUCCESS, "GP02", n, "0000:对方已签收，票据状态：提示承兑已签收");
            assertState(PaymentState.SUCCESS, "GP03", n, "0000:对方已签收，票据状态：提示收票已签收");
            assertEquals(billNo, payable("GP03", n).getBillNo());
            assertEquals("CS03", payable("GP03", n).getNoteStatus());
            assertState(PaymentState.SUCCESS, "GP05", n, "票据已作废");
            assertEquals("CS05", payable("GP05", n).getNoteStatus());
            // the old generation, through the old adapter: whole drafts, no sub-range
            assertState(PaymentState.SUCCESS, "GP11", n, "出票已登记");
            assertEquals("0", payable("GP11", n).getSubRange());
            assertState(PaymentState.SUCCESS, "GP12", n, "提示承兑已签收");
        }
        // the list's bank message column: the first answer (submitted) and the latest (synced)
        assertTrue(printed, printed.contains("payable GP02-1 billNo=" + payable("GP01", 1).getBillNo()
                + " state=SUCCESS bank_msg=首次银行响应：0001:已提交，待对方签收，票据状态：提示承兑待签收。;最新同步银行响应：0000:对方已签收"));
        assertState(PaymentState.FAIL, "GP06", 1, "2003:票据[" + payable("GP01", 1).getBillNo() + "]当前状态[030006");
    }

    @Test
    public void cancelTakesBackAPendingAcceptOnce() throws Exception {
        List<Object> r = payableRun();
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, "GP09", n, "票据状态：出票已登记");
            // Cancel GP09 takes back each pending accept GP08, so the accept fails and the draft
            // is back at registered.
            assertState(PaymentState.FAIL, "GP08", n, "2007:申请人已撤回");
        }
        assertState(PaymentState.FAIL, "GP10", 1, "2003:");
        // The second-to-last result is the error for a business with no implementation.
        assertTrue(String.valueOf(r.get(r.size() - 2)).contains("未找到remit_confirm业务的实现类型"));
    }

    /** drafts from before: PACKAGED an hour ago are re-submitted, ten minutes ago not yet; one the bank never got is UNKNOWN */
    @Test
    public void scheduleResubmitsPackagedDrafts() throws Exception {
        StandIns.run(input("gdb-schedule.json"));
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, "GS1", n, "出票已登记");
            assertNotNull(payable("GS1", n).getBillNo());
        }
        // Stored only ten minutes ago, this draft is neither resubmitted nor numbered.
        assertState(PaymentState.PACKAGED, "GS2", 1, null);
        assertNull(payable("GS2", 1).getBillNo());
        assertState(PaymentState.UNKNOWN, "GS3", 1, "0002:未查到流水[GDGS3001]的交易");
    }
}
