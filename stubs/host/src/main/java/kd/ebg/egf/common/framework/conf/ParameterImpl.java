// Stand-in for the gateway framework's bank login parameters, written from its callers in this project.
package kd.ebg.egf.common.framework.conf;

import java.util.HashMap;
import java.util.Map;

public class ParameterImpl implements IParameter {

    private final Map<String, String> bankParameters;

    public ParameterImpl(Map<String, String> bankParameters) {
        this.bankParameters = new HashMap<>(bankParameters);
    }

    @Override
    public String getBankParameter(String name) {
        return bankParameters.get(name);
    }

    public void setBankParameter(String name, String value) {
        bankParameters.put(name, value);
    }
}
