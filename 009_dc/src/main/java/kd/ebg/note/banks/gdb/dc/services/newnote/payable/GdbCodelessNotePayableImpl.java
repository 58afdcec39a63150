/*
 * Common base for the GDB payable codeless operations, whose subclasses supply only a biz code and
 * a description. It reports a batch size of 1 and names CodelessQueryRegisterImpl as the result
 * query. It hands connection setup to SMUtil.configFactory, and in doBiz it calls SMUtil.getEncry
 * before the parent's doBiz.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.payable;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.gdb.dc.services.util.SMUtil;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.atomic.codeless.CodeLessAbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;

/**
 * 广发银行应付票据业务（低代码接口 B060_*）：逐笔提交，操作员密码以银行 SM2 公钥加密后发送；
 * 提示承兑、提示收票、撤票的结果经 CodelessQueryRegisterImpl 同步
 */
public abstract class GdbCodelessNotePayableImpl extends CodeLessAbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * CodelessCancelNotePayableImpl overrides this with CodelessQueryCancelImpl. Accept, receive
     * and revocation keep this default.
     */
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return CodelessQueryRegisterImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        //企业密码是明文，此处进行加密发送
        SMUtil.getEncry();
        // The SMUtil call runs first, so whatever it prepares is in place before the parent builds
        // and sends the request.
        return super.doBiz(request);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        SMUtil.configFactory(factory);
    }
}
