/*
 * Checks the compare-and-set state move on the payable service. Two drafts in batch CAS are saved,
 * one PACKAGED and one already SUBMITTING, and are then moved from PACKAGED to SUBMITTING. The
 * test expects only the PACKAGED draft back, every stored row of the batch to end SUBMITTING, and
 * a repeat call to move nothing.
 */
package kd.ebg.note.common.framework.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

public class NotePayableInfoServiceTest {

    private static NotePayableInfo draft(long id, PaymentState state) {
        NotePayableInfo info = new NotePayableInfo();
        info.setId(id);
        info.setBatchSeqId("CAS");
        info.setStatus(state.getId());
        return info;
    }

    @Test
    public void compareAndSetMovesOnlyDraftsInExpectedState() {
        NotePayableInfoService service = NotePayableInfoService.getInstance();
        List<NotePayableInfo> drafts = Arrays.asList(draft(101, PaymentState.PACKAGED), draft(102, PaymentState.SUBMITTING));
        service.save(drafts);

        // The very objects passed in are expected back, not reloaded copies, hence assertSame.
        List<NotePayableInfo> moved = service.compareAndStateState(drafts, PaymentState.PACKAGED, PaymentState.SUBMITTING);
        assertEquals(1, moved.size());
        assertSame(drafts.get(0), moved.get(0));
        for (NotePayableInfo row : service.selectByBatchSeqID("CAS")) {
            assertEquals(PaymentState.SUBMITTING.getId(), row.getStatus().intValue());
        }
        assertTrue(service.compareAndStateState(drafts, PaymentState.PACKAGED, PaymentState.SUBMITTING).isEmpty());
    }
}
