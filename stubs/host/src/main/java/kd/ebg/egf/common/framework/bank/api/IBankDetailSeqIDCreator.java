// Stand-in for the gateway framework's bank detail sequence id creator, written from its callers in this project.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankDetailSeqIDCreator {

    String getBankDetailSeqID();
}
