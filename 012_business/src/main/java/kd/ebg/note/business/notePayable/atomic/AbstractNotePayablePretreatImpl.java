/*
 * Prepares a NotePayableInfo in place by setting, in order, its package key, its business
 * implementation class name and its query implementation class name. completeBusiImplInfo applies
 * the default package key, then picks the class and key for the subBizType. setQueryImplClass then
 * loads that business implementation through BankBundleManager to learn which query class syncs
 * its result. An unknown subBizType, an empty class name or an unresolved plugin throws a service
 * exception.
 */
package kd.ebg.note.business.notePayable.atomic;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.framework.frame.BankBundleManager;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由: 按子业务类型选出业务实现类与打包键, 再由业务实现的 defaultQueryClass 定查询实现类
 */
public abstract class AbstractNotePayablePretreatImpl implements INotePayablePretreat {

    @Override
    public void appendData(NotePayableInfo notePayableInfo) {
        completeBusiImplInfo(notePayableInfo);
    }

    public void completeBusiImplInfo(NotePayableInfo notePayableInfo) {
        // The default key goes first so an empty subtype key keeps it: with default "K0" and a
        // null from getRemitAcceptPackageKey, the package key stays "K0".
        setPackageKey(notePayableInfo, getDefautPackageKey(notePayableInfo));
        String subBizType = notePayableInfo.getSubBizType();
        String implClass;
        String packageKey;
        if ("remit_register".equals(subBizType)) {
            implClass = getRemitRegisterImplClass();
            packageKey = getRemitRegisterPackageKey(notePayableInfo);
        } else if ("remit_accept".equals(subBizType)) {
            implClass = getRemitAcceptImplClass();
            packageKey = getRemitAcceptPackageKey(notePayableInfo);
        } else if ("remit_receive".equals(subBizType)) {
            implClass = getRemitReceiveImplClass();
            packageKey = getRemitReceivePackageKey(notePayableInfo);
        } else if ("remit_revocation".equals(subBizType)) {
            implClass = getRemitRevocationImplClass();
            packageKey = getRemitRevocationPackageKey(notePayableInfo);
        } else if ("remit_cancle".equals(subBizType)) {
            implClass = getNoteCancleImplClass();
            packageKey = getNoteCanclePackageKey(notePayableInfo);
        } else {
            // Unknown or null subBizType throws after only the default package key has been
            // applied.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。",
                    "AbstractNotePayablePretreatImpl_0", "ebg-note-business", new Object[0]), subBizType));
        }
        // Order matters: setQueryImplClass looks up the business implementation by the class name
        // set here, so this must run first.
        setImplClass(notePayableInfo, implClass, subBizType);
        setPackageKey(notePayableInfo, packageKey);
        setQueryImplClass(notePayableInfo);
    }

    /**
     * An empty class name from a subclass throws instead of leaving the info without an
     * implementation name.
     */
    protected void setImplClass(NotePayableInfo notePayableInfo, String implClass, String subBizType) {
        if (StringUtils.isEmpty(implClass)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到%s业务的实现类型。",
                    "AbstractNotePayablePretreatImpl_0", "ebg-note-business", new Object[0]), subBizType));
        }
        notePayableInfo.setImplClassName(implClass);
    }

    /**
     * 为空时保留原打包键
     */
    protected void setPackageKey(NotePayableInfo notePayableInfo, String packageKey) {
        if (!StringUtils.isEmpty(packageKey)) {
            notePayableInfo.setPackageKey(packageKey);
        }
    }

    /**
     * Prefers the query class the business implementation names; when that is null or not found
     * for this bank version, it falls back to a lookup that matches against the info itself.
     */
    protected void setQueryImplClass(NotePayableInfo notePayableInfo) {
        String bankVersionID = notePayableInfo.getBankVersionID();
        INotePayable pay = BankBundleManager.getInstance().getImplByClassName(bankVersionID, INotePayable.class,
                notePayableInfo.getImplClassName());
        if (pay == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business"));
        }
        IQueryNotePayable queryImpl = null;
        Class<? extends IQueryNotePayable> queryClass = pay.defaultQueryClass();
        if (Objects.nonNull(queryClass)) {
            queryImpl = BankBundleManager.getInstance().getImplByClassName(bankVersionID, IQueryNotePayable.class, queryClass.getName());
        }
        if (queryImpl == null) {
            queryImpl = BankBundleManager.getInstance().getImpl(bankVersionID, IQueryNotePayable.class, notePayableInfo);
        }
        if (queryImpl == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("插件实现错误", "NotePayableUtil_0", "ebg-note-business"));
        }
        // Records the class of the instance actually found, so the fallback choice is stored too.
        notePayableInfo.setQueryImplClassName(queryImpl.getClass().getName());
    }

    /**
     * Accepts every payable info; the routing here depends only on subBizType.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * May return an empty key; setPackageKey then keeps whatever key the info already had.
     */
    protected abstract String getDefautPackageKey(NotePayableInfo notePayableInfo);

    /**
     * Each class and key pair below feeds exactly one subBizType branch of completeBusiImplInfo.
     */
    protected abstract String getRemitRegisterImplClass();

    protected abstract String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitAcceptImplClass();

    protected abstract String getRemitAcceptPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitReceiveImplClass();

    protected abstract String getRemitReceivePackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getRemitRevocationImplClass();

    protected abstract String getRemitRevocationPackageKey(NotePayableInfo notePayableInfo);

    protected abstract String getNoteCancleImplClass();

    protected abstract String getNoteCanclePackageKey(NotePayableInfo notePayableInfo);
}
