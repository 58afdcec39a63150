package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.payable;
import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

/** CMB payable drafts (三联动 register, cancel, revoke) through the example against the stand-in; the signed and encrypted jobs and the register with its attachment (NORMAL mode). */
public class CmbPayableTest {

    /** the input with a fresh stand-in on a free port of 19800-19899 */
    static JSONObject input(String name) throws Exception {
        // For example, a nanoTime of 1234567 gives 19800 + 7 = 19807. The search for a free port
        // stays below 19900.
        int port = StandIns.standIn("cmb", 19800 + (int) (System.nanoTime() % 60), 19900);
        return JSON.parseObject(StandIns.text(name, "18108", port));
    }

    /** runs the input file once per JVM (its batches are stored); what the example printed */
    static String printed(String name) throws Exception {
        // Later calls with the same name do not run the file again, so every test reading one file
        // shares a single run and its stored batches.
        StandIns.runOnce(name, () -> input(name));
        return StandIns.printed(name);
    }

    /** the draft's state; its bank message or status message holds the text, when one is given */
    static void assertState(PaymentState state, String batch, int n, String text) {
        // A batch with no payables is read as a receivable batch.
        List<NotePayableInfo> payables = NotePayableInfoService.getInstance().selectByBatchSeqID(batch);
        Object info = payables.isEmpty() ? receivable(batch, n) : payable(batch, n);
        JSONObject fields = (JSONObject) JSON.toJSON(info);
        // The two messages are joined by a space, and a null message shows as "null".
        String messages = fields.getString("bankMsg") + " " + fields.getString("statusMsg");
        // Both sides are compared as long. The failure text names the batch, the index and the
        // messages.
        assertEquals(batch + "-" + n + " " + messages, (long) state.getId(), (long) fields.getIntValue("status"));
        // A null text checks only the state.
        assertTrue(messages, text == null || messages.contains(text));
    }

    @Test
    public void registerCancelRevokeSyncedToTheirEnd() throws Exception {
        String printed = printed("cmb-payable.json");
        for (int n = 1; n <= 2; n++) {
            NotePayableInfo registered = payable("MP1", n);
            assertTrue(registered.getBillNo().startsWith("5308584000013"));
            assertTrue(registered.getBankBatchSeqId().startsWith("KB") && registered.getBankDetailSeqId().startsWith("KD"));
            // the payable list's column: the bank's first answer and the latest
            assertTrue(printed, printed.contains("payable MP1-" + n + " billNo=" + registered.getBillNo()
                    + " state=SUCCESS bank_msg=首次银行响应：OPR。;最新同步银行响应：S。"));
            assertState(PaymentState.SUCCESS, "MP4", n, null); // a finished cancel: no result flag, its business status SY
            assertState(PaymentState.SUCCESS, "MP5", n, "S");
            assertEquals("CS05", payable("MP5", n).getNoteStatus());
        }
        assertState(PaymentState.FAIL, "MP2", 1, "有前置机模式暂不支持文件上传");
        assertState(PaymentState.FAIL, "MP6", 1, "暂不支持票据类型");
        assertState(PaymentState.FAIL, "MP7", 1, "2003:票据");
        // The printed list was taken while MP7 was still UNKNOWN, and the stored draft ends FAIL.
        assertTrue(printed.contains("payable MP7-1 billNo=" + payable("MP1", 1).getBillNo() + " state=UNKNOWN"));
    }

    /** 标准模式 (cmb-payable-normal.json): SM2-signed, SM4-encrypted messages with the keys of the host's stores; the attachment goes up first and the register names its file key */
    @Test
    public void normalModeSignedAndEncrypted() throws Exception {
        // the bank's side of the input's keys, as the README starts the stand-in
        System.setProperty("bank.cmb.symKey", "VuAzSWQhsoNqzn0K");
        // Set before input() below, so they are in place when the run starts.
        System.setProperty("bank.cmb.userPublicKey", "MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEKE0/D74gKrW1n1ODldx5k0oK7+5HuvgwNguonD6x7YUvuGn7tF8qgNEDR1EmVBGbXkf6QbnyT4u5hLVPSOE/vA==");
        System.setProperty("bank.cmb.bankPrivateKey", "MIGTAgEAMBGQGpiRXU92OjVILPaDUW7TVKWuDGjemdOBGZGvEpmrOZVTmHB6hhAEZFZdUm5YgCHhkwOeSLhi609iUVTkBkXWOeDxj3LXca7sRHXRZNTorly06Z8NSoU5hFv5SU6bQRnQ+LA+f0HSV32Yn3bn7188thmTGTZaOI5QQbjEsF+r+Q9HLHAfs/7QbzwRTaNm");
        StandIns.run(input("cmb-payable-normal.json"));
        for (int n = 1; n <= 2; n++) {
            // The message holds the first and the latest answer joined by __KDSPLITOR__, and the
            // latest is S.
            assertState(PaymentState.SUCCESS, "MK1", n, "__KDSPLITOR__S");
            assertState(PaymentState.SUCCESS, "MK4", n, null);
        }
        assertState(PaymentState.SUCCESS, "MK2", 1, "__KDSPLITOR__S");
        // The register that carries the attachment still yields a draft number.
        assertNotNull(payable("MK2", 1).getBillNo());
    }
}
