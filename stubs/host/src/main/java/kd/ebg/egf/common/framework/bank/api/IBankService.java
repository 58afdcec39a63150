// Stand-in for the gateway framework's bank service (every bank implementation class), written from its callers in this project.
package kd.ebg.egf.common.framework.bank.api;

public interface IBankService {

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
