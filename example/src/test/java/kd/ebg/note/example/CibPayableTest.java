package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.stubs.banks.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** CIB payable drafts (register, accept, receive, revoke, cancel, confirm) in both generations, against the stand-in. */
public class CibPayableTest {

    private static String port;
    private static final java.util.Map<String, String> RUNS = new java.util.HashMap<>();

    @BeforeClass
    public static void startStandIn() throws Exception {
        for (int p = 18150; p < 18200 && port == null; p++) {
            try (ServerSocket probe = new ServerSocket(p)) {
                port = String.valueOf(p);
            } catch (Exception busy) {
                // next port
            }
        }
        StubServer.main(new String[]{"cib", port});
    }

    /** runs every step of the input file (once per class: its batches are stored); returns what the example printed */
    private static synchronized String run(String file) throws Exception {
        if (RUNS.containsKey(file)) {
            return RUNS.get(file);
        }
        String text = new String(Files.readAllBytes(Paths.get("input", file)), StandardCharsets.UTF_8)
                .replace("\"18001\"", "\"" + port + "\"").replace("2026-12-10", LocalDate.now().toString());
        JSONObject input = JSON.parseObject(text);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Example example = new Example(input.getJSONObject("context"), new PrintStream(printed, true, "UTF-8"));
        for (Object step : input.getJSONArray("steps")) {
            example.run((JSONObject) step);
        }
        RUNS.put(file, printed.toString("UTF-8"));
        return RUNS.get(file);
    }

    private static NotePayableInfo draft(String batch, int n) {
        for (NotePayableInfo info : NotePayableInfoService.getInstance().selectByBatchSeqID(batch)) {
            if ((batch + "-" + n).equals(info.getDetailSeqId())) {
                return info;
            }
        }
        throw new AssertionError("no draft " + batch + "-" + n);
    }

    private static void assertState(PaymentState state, String batch, int n, String bankMsg) {
        NotePayableInfo info = draft(batch, n);
        assertEquals(batch + "-" + n + " " + info.getBankMsg(), (long) state.getId(), (long) info.getStatus());
        assertTrue(info.getBankMsg(), bankMsg == null || String.valueOf(info.getBankMsg()).contains(bankMsg));
    }

    @Test
    public void oldGenerationRegisterAcceptReceiveRevokeCancel() throws Exception {
        String printed = run("cib-payable.json");
        for (int n = 1; n <= 2; n++) {
            assertNotNull(draft("P001", n).getBillNo());
            assertEquals(draft("P001", n).getBillNo(), draft("P003", n).getBillNo());
            assertState(PaymentState.SUCCESS, "P001", n, "出票已登记");
            assertState(PaymentState.SUCCESS, "P002", n, "020006:提示承兑已签收");
            assertState(PaymentState.SUCCESS, "P003", n, "030006:提示收票已签收");
            assertNotNull(draft("P004", n).getBillNo());
        }
        assertState(PaymentState.SUCCESS, "P005", 1, null);
        assertState(PaymentState.SUCCESS, "P007", 1, "承兑撤销成功");
        assertEquals("010004", draft("P007", 1).getNoteStatus());
        assertState(PaymentState.FAIL, "P008", 1, null); // cancel of a kind the code does not support
        // refused while it looks for the operable draft: the stored message keeps the reason
        assertState(PaymentState.FAIL, "P009", 1, null);
        assertTrue(draft("P009", 1).getStatusMsg(), draft("P009", 1).getStatusMsg().contains("在查询可操作数据时发生异常：不支持的撤销类型：05"));
        assertTrue(printed.contains("payable P003-2 billNo=" + draft("P001", 2).getBillNo() + " state=SUCCESS"));
    }

    @Test
    public void newGenerationRegisterAndCancel() throws Exception {
        run("cib-payable-new.json");
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, "N001", n, "出票已登记");
            assertState(PaymentState.SUCCESS, "N003", n, "S02:处理成功");
            assertEquals(draft("N002", n).getBillNo(), draft("N003", n).getBillNo());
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
            assertEquals(draft("N001", n).getBillNo(), draft("N006", n).getBillNo());
            assertEquals("CS05", draft("N008", n).getNoteStatus());
        }
        assertState(PaymentState.FAIL, "N009", 1, "2003:票据[" + draft("N001", 1).getBillNo() + "]当前状态[030006");
    }

    @Test
    public void onlineFinancingRegisterAndConfirm() throws Exception {
        run("cib-payable-online.json");
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.SUCCESS, "R001", n, "电子合同生成成功");
            assertState(PaymentState.SUCCESS, "R002", n, "已通知出票");
            assertNotNull(draft("R002", n).getBillNo());
            assertState(PaymentState.SUCCESS, "O001", n, "电子合同生成成功");
        }
        for (int n = 1; n <= 2; n++) { // the old confirm sync reads one draft at a time: each is synced
            assertNotNull(draft("O002", n).getBillNo());
            assertTrue(draft("O002", n).getBankMsg(), draft("O002", n).getBankMsg().contains("已通知出票"));
        }
    }
}
