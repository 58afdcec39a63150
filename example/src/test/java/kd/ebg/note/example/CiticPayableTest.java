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

/** CITIC payable drafts (register, accept, receive, revoke, cancel), each synced, in both generations, against the stand-in. */
public class CiticPayableTest {


    /** the input file with its port set to a fresh stand-in's (a free one in 19700-19799) */
    static JSONObject input(String file) throws Exception {
        int port = StandIns.standIn("citic", 19700, 19800);
        return JSON.parseObject(StandIns.text(file, "18107", port));
    }

    /** runs every step of an input (once per file: its batches are stored); returns the responses (or exceptions) */
    static List<Object> run(String file) throws Exception {
        return StandIns.runOnce(file, () -> input(file));
    }

    /** the stored state, and the bank's code in the stored bank message */
    static void assertState(PaymentState state, Integer status, String bankMsg, String code) {
        // Both sides are cast to long so the numeric assertEquals is used; a null status throws on
        // unboxing.
        assertEquals(bankMsg, (long) state.getId(), (long) status);
        // A null bank message throws here instead of failing the assertion.
        assertTrue(bankMsg, bankMsg.contains(code));
    }

    private static void assertPayable(PaymentState state, String batch, int n, String code) {
        NotePayableInfo info = payable(batch, n);
        assertState(state, info.getStatus(), info.getBankMsg(), code);
    }

    /** register, accept, receive and revoke synced to SUCCESS; a pending accept taken back (the cancel succeeds, the accept fails) */
    private static void assertFlow(String p, String revoked, String refused) {
        for (int n = 1; n <= 2; n++) {
            String billNo = payable(p + "01", n).getBillNo();
            assertNotNull(billNo);
            // The receive acts on the drafts the register created, position by position.
            assertEquals(billNo, payable(p + "03", n).getBillNo());
            assertPayable(PaymentState.SUCCESS, p + "01", n, "A11");
            assertPayable(PaymentState.SUCCESS, p + "02", n, "A05");
            assertPayable(PaymentState.SUCCESS, p + "03", n, "A05");
            assertPayable(PaymentState.SUCCESS, p + "05", n, "A11");
            // The draft status after a revoke differs by generation, so the caller passes it in.
            assertEquals(revoked, payable(p + "05", n).getNoteStatus());
            assertPayable(PaymentState.SUCCESS, p + "08", n, "A03");
            assertPayable(PaymentState.FAIL, p + "07", n, "A09");
        }
        // Checked on the first draft only.
        assertPayable(PaymentState.FAIL, p + "09", 1, refused); // revoking a received draft: the bank refuses
    }

    @Test
    public void oldGeneration() throws Exception {
        run("citic-payable.json");
        assertFlow("ZXP0", "000002", "ED2003");
        // the list's bank message column: the first answer and the latest sync
        assertTrue(StandIns.printed("citic-payable.json"), StandIns.printed("citic-payable.json").contains("payable ZXP003-2 billNo="
                + payable("ZXP001", 2).getBillNo() + " state=SUCCESS bank_msg=首次银行响应：AAAAAAA:交易成功。;最新同步银行响应：A05:对方已签收。"));
    }

    @Test
    public void newGenerationCodeless() throws Exception {
        run("citic-payable-new.json");
        // The refusal names the first draft's number and its received status.
        assertFlow("ZXN0", "CS05", "2003:票据[" + payable("ZXN001", 1).getBillNo() + "]当前状态[030006");
        assertTrue(payable("ZXN001", 1).getSubRange().startsWith("000000000001-"));
        assertTrue(payable("ZXN002", 1).getBankMsg(), payable("ZXN002", 1).getBankMsg().startsWith("0001:"));
    }
}
