/*
 * Returns the bank batch sequence id unchanged, to be used as the channel reference.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

/**
 * 招行业务的渠道流水号(cnlRef): 同一银行批次的申请、撤销与查询都以它对应银行的批次
 */
public class SaasUtil {

    public static String getRnlRef(String bankBatchSeqId) {
        return bankBatchSeqId;
    }
}
