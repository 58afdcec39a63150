package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

/** CCB direct link (CCB_DC) payable register, by message and by uploaded file, synced; NoteScheduleJob re-submits it. */
public class CcbDcPayableTest {

    /** the input pointed at a fresh CCB stand-in (port in 19400-19499) that holds the bank's agreements and drafts */
    static JSONObject input(String name) throws Exception {
        // Set before the server starts and never cleared, so it stays for the rest of the JVM.
        System.setProperty("ccbdc.bank", "input/ccbdc-bank.json");
        int port = StandIns.standIn("ccbdc", 19400 + (int) (System.nanoTime() % 40), 19500);
        return JSON.parseObject(StandIns.text(name, "18104", port));
    }

    private static NotePayableInfo draft(String batch, int n, PaymentState state) {
        NotePayableInfo info = StandIns.payable(batch, n);
        // The ids are compared as longs. The failure text shows the bank message.
        assertEquals(batch + "-" + n + " " + info.getBankMsg(), (long) state.getId(), (long) info.getStatus());
        return info;
    }

    @Test
    public void registerByMessageAndByFileThenSync() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        List<Object> r = StandIns.run(input("ccbdc-payable.json"), printed);
        Set<String> billNos = new HashSet<>();
        for (int n = 1; n <= 2; n++) {
            billNos.add(draft("CP1", n, PaymentState.SUCCESS).getBillNo());
        }
        // a bill the acceptance agreement does not hold: the bank takes the batch, the sync says why that draft failed
        assertTrue(draft("CP1", 3, PaymentState.FAIL).getBankMsg().endsWith("2002:承兑协议[YC2026-001]中无票号[YC001-99]"));
        // 31 drafts go as an uploaded file (6WH218)
        for (int n = 1; n <= 31; n++) {
            billNos.add(draft("CP2", n, PaymentState.SUCCESS).getBillNo());
        }
        // 2 successful CP1 drafts plus 31 CP2 drafts. CP1-3 failed and is left out.
        assertEquals(33, billNos.size());
        for (String billNo : billNos) {
            // Each number is the 13-digit prefix followed by 17 more digits, 30 digits in all.
            assertTrue(billNo, billNo.matches("5105100000017\\d{17}"));
        }
        assertTrue(draft("CP2", 1, PaymentState.SUCCESS).getBankMsg().startsWith("000000:交易已受理，共31笔"));
        assertTrue(draft("CP3", 1, PaymentState.FAIL).getStatusMsg().contains("获取到的出票日期为空"));
        // CCB_DC has only the register: an accept naming the agreement's bills is refused, not issued
        assertTrue(String.valueOf(r.get(5)), String.valueOf(r.get(5)).contains("未找到remit_accept业务的实现类型"));
        // the list's bank message column: the first answer and the latest
        assertTrue(printed.toString("UTF-8").contains("payable CP1-1 billNo=" + draft("CP1", 1, PaymentState.SUCCESS).getBillNo()
                + " state=SUCCESS bank_msg=首次银行响应：000000:交易已受理，共3笔，出票结果请查询。;最新同步银行响应：0000:出票已登记"));
    }

    @Test
    public void scheduleJobResubmitsAPackagedRegister() throws Exception {
        StandIns.run(input("ccbdc-schedule.json"));
        for (int n = 1; n <= 2; n++) {
            NotePayableInfo info = draft("CS1", n, PaymentState.SUCCESS);
            // The re-submitted register's drafts carry the same number prefix as those registered
            // directly.
            assertTrue(info.getBillNo(), info.getBillNo().startsWith("5105100000017"));
        }
    }
}
