package kd.ebg.note.example;

import static kd.ebg.note.example.GdbPayableTest.assertState;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** The rules under GDB's answers: what the bank refuses before any step, and a step its counterparty refused, give FAIL. */
public class GdbRulesTest {

    /** the first steps of an input file, its batch numbers' prefix renamed so that they do not meet the other tests' */
    private static JSONObject input(String file, String prefix, String renamed, int steps) throws Exception {
        // The prefix is replaced anywhere in the JSON text, not only in batch numbers; for example
        // "GP01" becomes "GW1". Parsing the text again gives a new object tree, so the edits below
        // do not touch the file's input.
        JSONObject input = JSON.parseObject(GdbPayableTest.input(file).toJSONString().replace(prefix, renamed));
        JSONArray all = input.getJSONArray("steps");
        // This clears the tail view, keeping steps 0 to steps - 1. A steps value larger than the
        // list's size throws IndexOutOfBoundsException.
        all.subList(steps, all.size()).clear();
        return input;
    }

    /** a wrong operator password: the bank refuses the exchange (E1001); without the bank's public key nothing is sent */
    @Test
    public void refusedSignOnOrNoBankKeyFails() throws Exception {
        JSONObject wrongPassword = input("gdb-payable.json", "GP0", "GW", 2);
        // The expected E1001 comes only from this password placed in the config.
        wrongPassword.getJSONObject("context").getJSONObject("config").put("PASSWORD", "Gdb2026xxx");
        StandIns.run(wrongPassword);
        JSONObject noKey = input("gdb-payable.json", "GP0", "GK", 1);
        // No certs and a login with no key uploaded: nothing reaches the bank, so no bank text is
        // expected (null) and the reason is read from the state message.
        noKey.getJSONObject("context").remove("certs");
        noKey.getJSONObject("context").put("bankLoginID", "gdb-login-nokey"); // a login with no key uploaded
        StandIns.run(noKey);
        for (int n = 1; n <= 2; n++) {
            assertState(PaymentState.FAIL, "GW1", n, "E1001");
            assertTrue(payable("GW1", n).getBankMsg(), payable("GW1", n).getBankMsg().contains("操作员密码错误"));
            assertState(PaymentState.FAIL, "GK1", n, null);
            assertTrue(payable("GK1", n).getStatusMsg(), payable("GK1", n).getStatusMsg().contains("获取银行公钥失败"));
        }
    }

    /** this account, the acceptor of its own drafts, refuses one acceptance: its sync is FAIL (0003 refused) */
    @Test
    public void counterpartyRefusalSyncsFail() throws Exception {
        JSONObject input = input("gdb-detail.json", "GDN", "GRF", 2);
        // A sign-in step whose placeholder names the bill of detail GRF1-1, answered with
        // operation code 02 and SU01.
        input.getJSONArray("steps").add(JSON.parseObject("{\"method\":\"NoteReceivableMethod\",\"batchSeqId\":\"GRFS\",\"request\":{\"header\":"
                + "{\"bizType\":\"noteReceivable\",\"subBizType\":\"note_signin\",\"customId\":\"demo\",\"currency\":\"CNY\"},\"body\":{\"batchSeqId\":"
                + "\"GRFS\",\"totalCount\":1,\"totalAmount\":\"100000.00\",\"details\":[{\"detailSeqID\":\"GRFS-1\",\"isNewECDS\":\"0\",\"draftType\":"
                + "\"AC02\",\"billNo\":\"${billNo:GRF1/GRF1-1}\",\"oppAmount\":\"100000.00\",\"operationCode\":\"02\",\"otherInfo\":\"SU01\"}]}}}"));
        // The sync that reads the counterparty's answer back into the stored payables.
        input.getJSONArray("steps").add(JSON.parseObject("{\"method\":\"QueryNotePayableMethod\",\"batchSeqId\":\"GRF2\",\"request\":{\"header\":"
                + "{\"bizType\":\"queryNotePayable\",\"customId\":\"demo\"},\"body\":{\"batchSeqId\":\"GRF2\",\"reserved1\":\"unittest\"}}}"));
        StandIns.run(input);
        assertState(PaymentState.FAIL, "GRF2", 1, "0003:对方已拒绝签收");
        // Draft 2 got no answer, so it stays SUBMITED while draft 1 is FAIL.
        assertState(PaymentState.SUBMITED, "GRF2", 2, "0001:已提交，待对方签收");
    }
}
