/*
 * Issues a draft registration through the shared codeless payable base class. This subclass
 * supplies only the business code, the localized description and CodelessQueryImpl as the default
 * query class.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.payable.register;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.gdb.dc.services.newnote.payable.GdbCodelessNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;

/**
 * 出票登记
 */
public class CodelessRegisterNotePayableImpl extends GdbCodelessNotePayableImpl {

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryImpl.class;
    }

    @Override
    public String getBizCode() {
        // Business code that identifies this operation as registration to the shared base.
        return "B060_Register";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("出票登记", "CodelessRegisterNotePayableImpl_0", "ebg-note-banks-gdb-dc", new Object[0]);
    }
}
