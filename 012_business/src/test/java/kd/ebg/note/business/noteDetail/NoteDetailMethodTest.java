/*
 * Runs the same holdings-detail request twice for one account and page, and checks that only the
 * second call hits the ten-minute throttle.
 */
package kd.ebg.note.business.noteDetail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.ebg.note.business.TestBank;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.junit.Test;

public class NoteDetailMethodTest {

    /**
     * Returns the message of any runtime exception, or null on success; the first call may fail
     * for other reasons, as long as the throttle text is absent.
     */
    private static String failure() throws Exception {
        NoteDetailRequest request = JSON.parseObject("{body:{pageNum:1}}", NoteDetailRequest.class, Feature.SupportNonPublicField);
        try {
            new NoteDetailMethod().executeClientRequest(request, TestBank.enter("hold", "acc_hold"));
        } catch (RuntimeException e) {
            return e.getMessage();
        }
        return null;
    }

    @Test
    public void refusesSecondHoldingsQueryOfSameAccountAndPageWithinTenMinutes() throws Exception {
        String throttle = "同一账号十分钟内只能查询一次";
        String first = failure();
        assertFalse(String.valueOf(first), first != null && first.contains(throttle));
        // The second call reuses account "acc_hold" and page 1, so it must hit the throttle.
        String second = failure();
        assertTrue(String.valueOf(second), second != null && second.contains(throttle));
    }
}
