/*
 * Routes note-detail queries whose request body has isNewECDS equal to "0" to this bank's
 * implementations. It does this by returning their fully qualified class names from the hooks of
 * AbstractNoteDetailPretreatImpl.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class NoteDetailPretreat extends AbstractNoteDetailPretreatImpl
{
    /**
     * 前置处理类的全类名，不需要前置处理时返回null
     *
     * @return the pretreat class name
     */
    @Override
    protected String getPreClass()
    {
        return null;
    }

    /**
     * 票据详情查询实现类的全限定名称
     */
    @Override
    protected String getReplyClass() {
        return NoteDetailImpl.class.getName();
    }

    /**
     * 持票信息查询实现类的全限定名称
     */
    @Override
    protected String getHoldClass() {
        return HoldInfoImpl.class.getName();
    }

    /**
     * The info hook and the hold hook both resolve to HoldInfoImpl, so the two lookups are served
     * by the same implementation class.
     */
    @Override
    protected String getInfoClass() {
        return HoldInfoImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        return null;
    }

    public String getDeveloper()
    {
        return null;
    }

    public String getBizCode()
    {
        return null;
    }

    public String getBizDesc()
    {
        return null;
    }

    /**
     * Accepts a request only when its isNewECDS body field is exactly "0"; any other value returns
     * false and leaves the request to other handlers.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        String isNewECDS = noteDetailRequest.getBody().getIsNewECDS();
        if(isNewECDS.equals("0")){
            return true;
        }
        return false;
    }
}
