/*
 * Batch and detail client sequence IDs both come from Sequence.gen14Sequence, so the two kinds of
 * ID share one format.
 */
package kd.ebg.note.banks.citic.dc;

import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.frame.Sequence;

/**
 * 中信银企直联的客户流水号 clientID: 14 位数字, 批次号与明细号同规则
 */
public class CITIC_DC_BankSeqIDCreator implements IBankBatchSeqIDCreator, IBankDetailSeqIDCreator {
    @Override
    public String getBankBatchSeqID() {
        return Sequence.gen14Sequence();
    }

    @Override
    public String getBankDetailSeqID() {
        return Sequence.gen14Sequence();
    }
}
