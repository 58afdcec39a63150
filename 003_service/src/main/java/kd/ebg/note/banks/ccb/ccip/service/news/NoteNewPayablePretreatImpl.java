/*
 * Routes new-generation payable notes to this bank's news implementations and inherits everything
 * else from the parent payable router. Only the batching of issue registration and cancellation
 * changes. Their package keys extend the parent's default key, so notes that differ in acceptance
 * agreement or operation code go to separate bank batches.
 */
package kd.ebg.note.banks.ccb.ccip.service.news;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.Revocation.RevocationImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.accept.AcceptImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.cancle.CanclePayableImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.receive.ReceiveImpl;
import kd.ebg.note.banks.ccb.ccip.service.news.payable.register.RegisterImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.NotePayablePretreatImpl;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 新一代票据应付路由: 一个银行批次里的票据种类相同, 银承出票的承兑协议相同, 撤回的业务类型相同
 */
public class NoteNewPayablePretreatImpl extends NotePayablePretreatImpl {

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Only isNewECDS "0" matches; null or any other value does not.
        return "0".equals(notePayableInfo.getIsNewECDS());
    }

    @Override
    protected String getRemitRegisterImplClass() {
        return RegisterImpl.class.getName();
    }

    @Override
    protected String getRemitRegisterPackageKey(NotePayableInfo notePayableInfo) {
        // Example: a default key K and contract C1 give K_C1, while a null contract number yields
        // K_null.
        return getDefautPackageKey(notePayableInfo) + "_" + notePayableInfo.getContractNo();
    }

    @Override
    protected String getRemitAcceptImplClass() {
        return AcceptImpl.class.getName();
    }

    @Override
    protected String getRemitReceiveImplClass() {
        return ReceiveImpl.class.getName();
    }

    @Override
    protected String getRemitRevocationImplClass() {
        return RevocationImpl.class.getName();
    }

    @Override
    protected String getNoteCancleImplClass() {
        return CanclePayableImpl.class.getName();
    }

    @Override
    protected String getNoteCanclePackageKey(NotePayableInfo notePayableInfo) {
        // Cancellation is split by operation code, so different cancellation types never share one
        // batch.
        return getDefautPackageKey(notePayableInfo) + "_" + notePayableInfo.getOperationCode();
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新一代票据应付路由", "NoteNewPayablePretreatImpl_0", "ebg-note-banks-ccb-ccip");
    }
}
