/*
 * Drives NotePayableMethod with JSON request bodies through the test bank. One test checks that
 * bad bodies are refused with the expected messages; the other checks that three drafts are stored
 * as packaged in bank batches of two.
 */
package kd.ebg.note.business.notePayable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.note.business.TestBank;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NotePayableInfoService;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

public class NotePayableMethodTest {

    private static NotePayableRequest request(String body) {
        NotePayableRequest request = JSON.parseObject("{body:" + body + "}", NotePayableRequest.class, Feature.SupportNonPublicField);
        request.setHeader(TestBank.header("notePayable", "remit_register"));
        return request;
    }

    /**
     * fail throws an AssertionError, which this catch for RuntimeException does not take, so an
     * accepted body still fails the test.
     */
    private static void refused(String body, String message) throws Exception {
        try {
            new NotePayableMethod().executeClientRequest(request(body), TestBank.enter("notePayable", "acc_p"));
            fail("accepted " + body);
        } catch (RuntimeException e) {
            assertTrue(e.toString(), e.getMessage().contains(message));
        }
    }

    @Test
    public void refusesWhatItsChecksName() throws Exception {
        // A stored batch "P_OLD" makes the duplicate batch serial check fire below.
        NotePayableInfo old = new NotePayableInfo();
        old.setBatchSeqId("P_OLD");
        NotePayableInfoService.getInstance().save(Collections.singletonList(old));
        // Each body is built to trip a different check: no body, no details, an empty batch serial
        // with empty details, and a serial already stored.
        refused("null", "body 不能为空");
        refused("{batchSeqId:'P0'}", "明细不能为空");
        refused("{batchSeqId:'',details:[]}", "批次号不能为空");
        refused("{batchSeqId:'P_OLD',details:[]}", "batchSeqID 已经存在");
    }

    @Test
    public void storesDraftsPackagedInBankBatchesOfTwo() throws Exception {
        String body = "{batchSeqId:'P1',totalCount:3,totalAmount:'6.00',details:[{detailSeqID:'1',amount:1.00},"
                + "{detailSeqID:'2',amount:2.00},{detailSeqID:'3',amount:3.00}]}";
        List<NotePayableInfo> rows;
        // the bank tasks wait for this lock before they change any state
        FEPAccess access = FEPAccessUtil.access(TestBank.VERSION, TestBank.LOGIN);
        try {
            new NotePayableMethod().executeClientRequest(request(body), TestBank.enter("notePayable", "acc_p"));
            // Rows are read while the lock is still held, before any bank task can change their
            // status.
            rows = NotePayableInfoService.getInstance().selectByBatchSeqID("P1");
        } finally {
            FEPAccessUtil.release(access);
        }
        assertEquals(3, rows.size());
        for (NotePayableInfo row : rows) {
            assertEquals(PaymentState.PACKAGED.getId(), row.getStatus().intValue());
        }
        // Drafts 1 and 2 share a bank batch and draft 3 starts another, matching batches of two
        // for three drafts.
        assertEquals(rows.get(0).getBankBatchSeqId(), rows.get(1).getBankBatchSeqId());
        assertNotEquals(rows.get(1).getBankBatchSeqId(), rows.get(2).getBankBatchSeqId());
    }
}
