/*
 * Routes a note query to its concrete implementation by writing a class name into the request,
 * chosen from the header's subBizType. Subclasses supply the four class names, and appendData must
 * run before the request is dispatched by that name.
 */
package kd.ebg.note.business.noteDetail.atomic;

import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class AbstractNoteDetailPretreatImpl implements INoteDetailPretreat {

    /**
     * 前置处理类的全类名（subBizType "pre"），不需要时返回null
     */
    protected abstract String getPreClass();

    /**
     * 待应答（待签收）查询实现类的全类名（subBizType "reply"，也是默认）
     */
    protected abstract String getReplyClass();

    /**
     * 持票查询实现类的全类名（subBizType "hold"）
     */
    protected abstract String getHoldClass();

    /**
     * 票据详情查询实现类的全类名（subBizType "info"）
     */
    protected abstract String getInfoClass();

    @Override
    public void appendData(NoteDetailRequest request) {
        String subBizType = request.getHeader().getSubBizType();
        String implClassName;
        // Any other or null subBizType falls back to the reply class.
        if ("hold".equals(subBizType)) {
            implClassName = getHoldClass();
        } else if ("info".equals(subBizType)) {
            implClassName = getInfoClass();
        } else if ("pre".equals(subBizType)) {
            implClassName = getPreClass();
        } else {
            implClassName = getReplyClass();
        }
        // For "pre" a null from getPreClass is written as it is, leaving the request with no
        // implementation name.
        request.setImplClassName(implClassName);
    }
}
