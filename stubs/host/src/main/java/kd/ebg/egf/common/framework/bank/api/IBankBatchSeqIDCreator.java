// Stand-in for the gateway framework's bank batch sequence id creator, written from its callers in this project.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankBatchSeqIDCreator {

    String getBankBatchSeqID();
}
