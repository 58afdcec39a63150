/*
 * Routes detail-query requests to the query implementations by supplying class names to the
 * inherited pretreatment. NoteDetailImpl serves the reply, hold and single-note cases, and no
 * class is given for the pre-query step.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.detail;

import kd.ebg.note.banks.ccb.ccip.service.news.detail.NoteDetailPretreateImpl;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 电票(一代)票据查询路由: 待签收、持有、单张票据都由 NoteDetailImpl 查询, 一代没有出票登记前查询
 */
public class OldDetailPretreatImpl extends NoteDetailPretreateImpl {

    @Override
    protected String getPreClass() {
        // Null leaves the pre-query step without an implementation class.
        return null;
    }

    @Override
    protected String getReplyClass() {
        return NoteDetailImpl.class.getName();
    }

    @Override
    protected String getHoldClass() {
        return NoteDetailImpl.class.getName();
    }

    @Override
    protected String getInfoClass() {
        return NoteDetailImpl.class.getName();
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // True for any flag other than "0", including null or empty, so only requests whose flag
        // is exactly "0" are left to another router.
        return !"0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
