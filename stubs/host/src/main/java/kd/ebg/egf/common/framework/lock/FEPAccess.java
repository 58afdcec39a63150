// Stand-in for the gateway framework's front-end processor access ticket, written from its callers in this project.
package kd.ebg.egf.common.framework.lock;

public class FEPAccess {

    private final String key;
    private boolean released;

    FEPAccess(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    boolean markReleased() {
        if (released) {
            return false;
        }
        released = true;
        return true;
    }
}
