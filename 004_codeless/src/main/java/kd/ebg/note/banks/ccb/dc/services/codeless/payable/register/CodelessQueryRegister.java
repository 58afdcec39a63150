/*
 * Declares the codeless issue-registration result query with bank code 6WH200Q and a localized
 * description. The querying itself is inherited from CodeLessAbstractQueryNotePayableImpl, while
 * getBatchSize returns 0 and getDeveloper returns null.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.register;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractQueryNotePayableImpl;

/**
 * 出票登记结果查询（无码化）：按出票时的协议票号（reserved1）查每张票的登记结果，成功时银行给出电子票据号
 */
public class CodelessQueryRegister extends CodeLessAbstractQueryNotePayableImpl {

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "6WH200Q";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("出票登记结果查询", "CodelessQueryRegister_0", "ebg-note-banks-ccb-dc", new Object[0]);
    }
}
