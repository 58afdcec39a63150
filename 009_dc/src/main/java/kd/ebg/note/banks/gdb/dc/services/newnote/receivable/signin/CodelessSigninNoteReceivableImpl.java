/*
 * Signs for pending operations through the shared codeless receivable base class. This subclass
 * supplies the business code, the localized description and QuerySigninReceive as the default
 * query class.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable.signin;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.receivable.GdbCodelessNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;

/**
 * 签收待签收的业务（操作码 02 提示承兑、03 提示收票、10 背书、11 贴现、18 质押、20 提示付款），签收标志 SU00 同意、SU01 拒绝
 */
public class CodelessSigninNoteReceivableImpl extends GdbCodelessNoteReceivableImpl {

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Sign-in results are fetched by their own query class, not the inherited default.
        return QuerySigninReceive.class;
    }

    @Override
    public String getBizCode() {
        return "B060_Signin";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("签收", "CodelessSigninNoteReceivableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
