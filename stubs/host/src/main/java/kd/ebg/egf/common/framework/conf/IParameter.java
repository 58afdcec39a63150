// Stand-in for the gateway framework's bank login parameter access, written from its callers in this project.
package kd.ebg.egf.common.framework.conf;

public interface IParameter {

    String getBankParameter(String name);
}
