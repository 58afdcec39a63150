// Stand-in for the gateway framework's bank metadata config types, written from its callers in this project.
package kd.ebg.egf.common.framework.meta;

public enum MetaDataConfigType {
    PGP_CONFIG("pgp_config");

    private final String name;

    MetaDataConfigType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
