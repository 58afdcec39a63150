package kd.ebg.note.example;

import static kd.ebg.note.example.CcipPayableTest.assertBatch;
import static kd.ebg.note.example.CcipPayableTest.assertRefused;
import static kd.ebg.note.example.StandIns.body;
import static kd.ebg.note.example.StandIns.payable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** CCB CCIP receivable drafts (new generation), details, holdings, endorsement history and the discount trial. */
public class CcipReceivableTest {

    @Test
    public void receivableStepsAndDetails() throws Exception {
        Map<String, Object> answers = CcipPayableTest.run("ccip-receivable.json");
        // Every one of the seven CRP0 drafts must appear among those awaiting our signature.
        Set<String> awaiting = noteNos(answers.get("reply"));
        for (int n = 1; n <= 7; n++) {
            assertTrue(awaiting.contains(payable("CRP0", n).getBillNo())); // the receives awaiting our sign
        }
        assertBatch("CRS1", 7, PaymentState.SUCCESS, "sign success");
        assertBatch("CRP1", 7, PaymentState.SUCCESS, "签收成功");
        assertBatch("CRE1", 2, PaymentState.SUCCESS, "14:签收成功");
        assertBatch("CRD1", 1, PaymentState.SUCCESS, "17:");
        assertBatch("CRG1", 1, PaymentState.SUCCESS, "14:签收成功");
        assertBatch("CRY1", 2, PaymentState.SUCCESS, "17:");
        assertBatch("CRC1", 1, PaymentState.SUCCESS, "12:处理成功");
        assertBatch("CRE3", 1, PaymentState.FAIL, "21:已撤回");
        assertBatch("CRE2", 1, PaymentState.FAIL, "2004 账号不是票据[" + payable("CRP0", 1).getBillNo() + "]的持票人");
        assertRefused(answers.get("CRR1"), "未找到remove_pledge业务的实现类型");
        assertBatch("CRS2", 1, PaymentState.FAIL, "暂不支持的业务类型：05");

        // holdings: the pledged draft and the one whose endorse was taken back, not those endorsed, discounted or paid
        Set<String> held = noteNos(answers.get("hold"));
        for (int n = 1; n <= 7; n++) {
            // Only drafts 4 and 7 may be held. Any other draft found in holdings, or either of
            // these missing, fails with its number.
            assertEquals("CRP0-" + n, n == 4 || n == 7, held.contains(payable("CRP0", n).getBillNo()));
        }
        // a draft endorsed away: its face and its endorsement history (背书, 10)
        JSONObject info = body(answers.get("info")).getJSONArray("details").getJSONObject(0);
        assertEquals("622200000000000011", info.getJSONArray("noteSidesInfo").getJSONObject(0).getString("opponentAcNo"));
        assertEquals("10", info.getJSONArray("noteSidesInfo").getJSONObject(0).getString("businessCode"));
        assertEquals("CS03", info.getString("noteStatus"));
        // the trial: interest = amount x rate x days / 360; a draft the bank does not know is left out
        JSONArray trial = body(answers.get("discount")).getJSONArray("details");
        assertEquals(1, trial.size());
        JSONObject t = trial.getJSONObject(0);
        // The rate is a yearly percent over a 360-day year, hence 36000 (100 x 360). For example,
        // 70000.00 x 2.35 x 180 / 36000 = 822.50, rounded half up to the cent.
        BigDecimal interest = new BigDecimal("70000.00").multiply(new BigDecimal("2.35")).multiply(t.getBigDecimal("intDays"))
                .divide(new BigDecimal("36000"), 2, RoundingMode.HALF_UP);
        assertEquals(interest, t.getBigDecimal("recInt"));
        // The discount amount is the face value less that interest.
        assertEquals(new BigDecimal("70000.00").subtract(interest), t.getBigDecimal("discountAmount"));
    }

    /**
     * The noteNo values of an answer's details, with duplicates folded into one.
     */
    private static Set<String> noteNos(Object answer) {
        Set<String> noteNos = new HashSet<>();
        for (Object d : body(answer).getJSONArray("details")) {
            noteNos.add(((JSONObject) d).getString("noteNo"));
        }
        return noteNos;
    }
}
