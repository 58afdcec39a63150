/*
 * Produces batch and detail IDs from the same sequence generator, told apart only by the prefix:
 * KB for batches and KD for details.
 */
package kd.ebg.note.banks.cmb.opa.service.note;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;

/**
 * 招行的银行批次号(即渠道流水号 cnlRef)与明细号(客户参考号 cltRef): 字母打头的 20 位
 */
public class CMB_OPA_BankSeqIDCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator {

    @Override
    public String getBankBatchSeqID() {
        return "KB" + Sequence.gen18Sequence();
    }

    @Override
    public String getBankDetailSeqID() {
        return "KD" + Sequence.gen18Sequence();
    }
}
