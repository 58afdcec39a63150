/*
 * Routes note-detail queries for stock bills, where the request body's isNewECDS flag is "0", to
 * codeless classes. Pending-reply queries go to CodelssNoteDetailImpl, holding queries to
 * CodelssNoteHoldImpl and pending-reply counts to CodelssNoteInfoImpl. getPreClass, doBiz and the
 * descriptive getters return null.
 */
package kd.ebg.note.banks.zsb.opa.services.codeless.detail;

import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailPretreatImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public class CodelessNoteDetailPretreatImpl extends AbstractNoteDetailPretreatImpl {
    /**
     * 写具体的bank实现类
     * @return PreClass
     */
    protected String getPreClass() {
        return null;
    }

    /**
     * 待应答实现
     * @return
     */
    protected String getReplyClass() {
        return CodelssNoteDetailImpl.class.getName();
    }

    /**
     * 持票情况查询实现
     * @return
     */
    protected String getHoldClass() {
        return CodelssNoteHoldImpl.class.getName();
    }

    /**
     * 待应答数量查询实现
     *
     * @return
     */
    protected String getInfoClass() {
        return CodelssNoteInfoImpl.class.getName();
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        return null;
    }

    /**
     * 开发者
     *
     * @return
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * 业务编码
     * 如：000001
     *
     * @return
     */
    public String getBizCode() {
        return null;
    }

    /**
     * 业务描述
     * 如：银行支付业务
     *
     * @return
     */
    public String getBizDesc() {
        return null;
    }

    /**
     * Reads the flag through request.getBody() with no null check, so the body must be present. A
     * null flag, or any value other than "0", gives false.
     */
    @Override
    public boolean match(NoteDetailRequest request) {
        //存量票据为匹配项
        if ("0".equals(request.getBody().getIsNewECDS())){
            return true;
        }else {
            return false;
        }
    }
}
