/*
 * Common base for the GDB receivable codeless operations, whose subclasses supply the biz code and
 * description. It reports a batch size of 1 and names QueryReceive as the result query. Connection
 * setup goes to SMUtil.configFactory, and doBiz calls SMUtil.getEncry before the parent's doBiz.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable;

import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.gdb.dc.services.util.SMUtil;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodeLessAbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;

/**
 * 广发银行应收票据业务（低代码接口 B060_*）：逐笔提交，操作员密码以银行 SM2 公钥加密后发送；
 * 背书、贴现、质押、提示付款的结果经 QueryReceive 同步
 */
public abstract class GdbCodelessNoteReceivableImpl extends CodeLessAbstractNoteReceivableImpl {

    /**
     * Same batch size of 1 as the payable base. QueryReceive, the result query, reports 0 instead.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceive.class;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        //企业密码是明文，此处进行加密发送
        SMUtil.getEncry();
        return super.doBiz(request);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        SMUtil.configFactory(factory);
    }
}
