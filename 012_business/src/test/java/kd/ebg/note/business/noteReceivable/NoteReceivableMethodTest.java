/*
 * Tests NoteReceivableMethod's input checks and how it stores a receivable batch. The request
 * helper wraps a raw JSON body string in a request object and attaches a TestBank header. The
 * refused helper submits that request and expects a RuntimeException whose message contains the
 * given text. The packaging test holds the FEP access lock while it submits and reads the rows
 * back, so the stored states are seen before any bank task can change them.
 */
package kd.ebg.note.business.noteReceivable;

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
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.services.NoteReceivableInfoService;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.Test;

public class NoteReceivableMethodTest {

    private static NoteReceivableRequest request(String body) {
        // The body text is spliced in unquoted, so passing "null" yields a request whose body is
        // null; SupportNonPublicField lets fastjson fill fields that have no public setter.
        NoteReceivableRequest request = JSON.parseObject("{body:" + body + "}", NoteReceivableRequest.class, Feature.SupportNonPublicField);
        request.setHeader(TestBank.header("noteReceivable", "note_signin"));
        return request;
    }

    /**
     * fail() throws an AssertionError, which is not a RuntimeException, so an accepted body
     * escapes the catch and fails the test instead of being mistaken for a refusal.
     */
    private static void refused(String body, String message) throws Exception {
        try {
            new NoteReceivableMethod().executeClientRequest(request(body), TestBank.enter("noteReceivable", "acc_r"));
            fail("accepted " + body);
        } catch (RuntimeException e) {
            assertTrue(e.toString(), e.getMessage().contains(message));
        }
    }

    @Test
    public void refusesWhatItsChecksName() throws Exception {
        // Stores a batch under R_OLD first, so the last case has an existing batch number to
        // collide with.
        NoteReceivableInfo old = new NoteReceivableInfo();
        old.setBatchSeqId("R_OLD");
        NoteReceivableInfoService.getInstance().save(Collections.singletonList(old));
        refused("null", "body 不能为空");
        refused("{batchSeqId:'R0'}", "明细不能为空");
        refused("{batchSeqId:'',details:[]}", "批次号不可为空");
        refused("{batchSeqId:'R_OLD',details:[]}", "batchSeqID 已经存在");
    }

    @Test
    public void storesDraftsPackagedInBankBatchesOfTwo() throws Exception {
        String body = "{batchSeqId:'R1',totalCount:3,totalAmount:'6.00',details:[{detailSeqID:'1',oppAmount:'1.00'},"
                + "{detailSeqID:'2',oppAmount:'2.00'},{detailSeqID:'3',oppAmount:'3.00'}]}";
        List<NoteReceivableInfo> rows;
        // the bank tasks wait for this lock before they change any state
        FEPAccess access = FEPAccessUtil.access(TestBank.VERSION, TestBank.LOGIN);
        try {
            new NoteReceivableMethod().executeClientRequest(request(body), TestBank.enter("noteReceivable", "acc_r"));
            rows = NoteReceivableInfoService.getInstance().selectByBatchSeqID("R1");
        } finally {
            // Released in finally so that a submit that throws still frees the lock for the bank
            // tasks.
            FEPAccessUtil.release(access);
        }
        assertEquals(3, rows.size());
        for (NoteReceivableInfo row : rows) {
            assertEquals(PaymentState.PACKAGED.getId(), row.getStatus().intValue());
        }
        // Three details in bank batches of two split 2+1: the first two rows share a bank batch
        // number and the third has its own.
        assertEquals(rows.get(0).getBankBatchSeqId(), rows.get(1).getBankBatchSeqId());
        assertNotEquals(rows.get(1).getBankBatchSeqId(), rows.get(2).getBankBatchSeqId());
    }
}
