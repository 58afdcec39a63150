/*
 * Sends note detail requests whose isNewECDS is "0" to the codeless reply, hold and info classes,
 * which it names by their fully qualified names, and makes no bank call of its own.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class CodeLessNoteDetailPretreat extends AbstractNoteDetailPretreatImpl {
    /**
     * 前置处理 类名
     */
    @Override
    protected String getPreClass() {
        // Returns null, so no pre-step class is named, unlike the three steps below.
        return null;
    }

    /**
     * 回执 类名
     */
    @Override
    protected String getReplyClass() {
        return CodelessNoteDetailImpl.class.getName();
    }

    /**
     * 持有 类名
     */
    @Override
    protected String getHoldClass() {
        return CodelessNoteHoldImpl.class.getName();
    }

    /**
     * 取电票详情 类名
     */
    @Override
    protected String getInfoClass() {
        return CodelessNoteInfoImpl.class.getName();
    }

    /**
     * 该方法不需要实现
     *
     * @param bankNoteDetailRequest
     */
    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest bankNoteDetailRequest) {
        // Returns null; this class only names the classes that serve the request.
        return null;
    }

    /**
     * 前置处理暂不需要唯一标识
     */
    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * 前置处理暂不需要唯一标识
     */
    @Override
    public String getBizCode() {
        return null;
    }

    /**
     * 同上
     */
    @Override
    public String getBizDesc() {
        return null;
    }

    /**
     * True only when isNewECDS is exactly "0". A null or any other value gives false, while a null
     * body throws.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        //前置处理中判断条件只有一个：isNewECDS字段
        return "0".equals(noteDetailRequest.getBody().getIsNewECDS());
    }
}
