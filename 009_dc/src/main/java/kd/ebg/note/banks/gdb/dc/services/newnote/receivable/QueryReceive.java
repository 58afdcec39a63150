/*
 * Result query for GDB receivable operations under biz code B070_Receivable, built on the
 * framework's codeless receivable query. Like the operation bases, it delegates connection setup
 * to SMUtil.configFactory and calls SMUtil.getEncry before the parent's doBiz. QueryCancelReceive
 * reuses all of this with the B070_Cancel code.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.receivable;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.note.banks.gdb.dc.services.util.SMUtil;
import kd.ebg.note.business.noteReceivable.atomic.codeless.CodelessAbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;

/**
 * 应收票据业务（背书、贴现、质押、提示付款）结果查询：按原交易流水查询
 */
public class QueryReceive extends CodelessAbstractQueryNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        // Returns 0, unlike the batch size of 1 used by the submitting operation bases.
        return 0;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "B070_Receivable";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应收票据业务结果查询", "QueryReceive_0", "ebg-note-banks-gdb-dc", new Object[0]);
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
