/*
 * Routes a receivable note to its plugin classes before submission. appendData fills in, in order,
 * a default package key, then the business implementation class and package key chosen by the
 * note's sub business type, and finally the query implementation class. The query class needs the
 * business class to be set first. Subclasses supply the class names and keys for each sub-type,
 * and an unknown sub-type or a missing class stops the note with a service exception.
 */
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由: 按子业务类型选出业务实现类与打包键, 再由业务实现的 defaultQueryClass 定查询实现类
 */
public abstract class AbstractNoteReceivablePretreatImpl implements INoteReceivablePretreat {

    @Override
    public void appendData(NoteReceivableInfo noteReceivableInfo) {
        completeBusiImplInfo(noteReceivableInfo);
    }

    public void completeBusiImplInfo(NoteReceivableInfo noteReceivableInfo) {
        // The default key is written first, so a sub-type key that comes back empty leaves it in
        // place; for example, default "K1" with a null endorse key keeps "K1".
        setPackageKey(noteReceivableInfo, getDefautPackageKey(noteReceivableInfo));
        String subBizType = noteReceivableInfo.getSubBizType();
        String implClass;
        String packageKey;
        // A null sub-type matches none of these literals and ends in the exception below.
        if ("note_discount".equals(subBizType)) {
            implClass = getNoteDiscountImplClass();
            packageKey = getNoteDiscountPackageKey(noteReceivableInfo);
        } else if ("note_endorse".equals(subBizType)) {
            implClass = getNoteEndoreseImplClass();
            packageKey = getNoteEndoresePackageKey(noteReceivableInfo);
        } else if ("note_signin".equals(subBizType)) {
            implClass = getNoteSignInImplClass();
            packageKey = getNoteSignInPackageKey(noteReceivableInfo);
        } else if ("pledge_note".equals(subBizType)) {
            implClass = getPledgeNoteImplClass();
            packageKey = getPledgeNotePackageKey(noteReceivableInfo);
        } else if ("present_payment".equals(subBizType)) {
            implClass = getPresentPaymentImplClass();
            packageKey = getPresentPaymentPackageKey(noteReceivableInfo);
        } else if ("remove_pledge".equals(subBizType)) {
            implClass = getRemovePledgeImplClass();
            packageKey = getRemovePledgePackageKey(noteReceivableInfo);
        } else if ("note_cancle".equals(subBizType)) {
            implClass = getNoteCancleImplClass();
            packageKey = getNoteCanclePackageKey(noteReceivableInfo);
        } else {
            // Seven sub-types are routed; any other value is rejected here, after only the default
            // package key has been written.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。",
                    "AbstractNoteReceivablePretreatImpl_0", "ebg-note-business", new Object[0]), subBizType));
        }
        // Order matters: setQueryImplClass looks up the business implementation by the class name
        // stored here.
        setImplClass(noteReceivableInfo, implClass, subBizType);
        setPackageKey(noteReceivableInfo, packageKey);
        setQueryImplClass(noteReceivableInfo);
    }

    protected void setImplClass(NoteReceivableInfo noteReceivableInfo, String implClass, String subBizType) {
        // An empty class name from a subclass is treated the same as an unknown sub-type.
        if (StringUtils.isEmpty(implClass)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。",
                    "AbstractNoteReceivablePretreatImpl_0", "ebg-note-business", new Object[0]), subBizType));
        }
        noteReceivableInfo.setImplClassName(implClass);
    }

    /**
     * 为空时保留原打包键
     */
    protected void setPackageKey(NoteReceivableInfo noteReceivableInfo, String packageKey) {
        if (!StringUtils.isEmpty(packageKey)) {
            noteReceivableInfo.setPackageKey(packageKey);
        }
    }

    protected void setQueryImplClass(NoteReceivableInfo noteReceivableInfo) {
        String bankVersionID = noteReceivableInfo.getBankVersionID();
        // Resolves the business plugin for this bank version by the stored class name; the query
        // class depends on that plugin's defaultQueryClass.
        INoteReceivable pay = BankBundleManager.getInstance().getImplByClassName(bankVersionID, INoteReceivable.class,
                noteReceivableInfo.getImplClassName());
        if (pay == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business"));
        }
        IQueryNoteReceivable queryImpl = null;
        Class<? extends IQueryNoteReceivable> queryClass = pay.defaultQueryClass();
        // defaultQueryClass may be null; in that case, or when its class is not found for this
        // bank version, the bundle manager's getImpl is asked with the note itself.
        if (Objects.nonNull(queryClass)) {
            queryImpl = BankBundleManager.getInstance().getImplByClassName(bankVersionID, IQueryNoteReceivable.class, queryClass.getName());
        }
        if (queryImpl == null) {
            queryImpl = BankBundleManager.getInstance().getImpl(bankVersionID, IQueryNoteReceivable.class, noteReceivableInfo);
        }
        if (queryImpl == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business"));
        }
        // Stores the class name of the instance actually found; QueryNoteReceivableUtil groups
        // notes by this name.
        noteReceivableInfo.setQueryImplClassName(queryImpl.getClass().getName());
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Every note matches, so this router accepts all notes handed to it.
        return true;
    }

    /**
     * The package key getters may return empty values, and setPackageKey then keeps the key that
     * was set before.
     */
    protected abstract String getDefautPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteDiscountImplClass();

    protected abstract String getNoteDiscountPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteEndoreseImplClass();

    protected abstract String getNoteEndoresePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteSignInImplClass();

    protected abstract String getNoteSignInPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getPledgeNoteImplClass();

    protected abstract String getPledgeNotePackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getPresentPaymentImplClass();

    protected abstract String getPresentPaymentPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getRemovePledgeImplClass();

    protected abstract String getRemovePledgePackageKey(NoteReceivableInfo noteReceivableInfo);

    /**
     * 贴现可用金额的实现 (银行插件按需提供)
     */
    protected abstract String getNoteDiscountAmountImplClass();

    protected abstract String getNoteDiscountAmountPackageKey(NoteReceivableInfo noteReceivableInfo);

    protected abstract String getNoteCancleImplClass();

    protected abstract String getNoteCanclePackageKey(NoteReceivableInfo noteReceivableInfo);
}
