// Stand-in for the gateway framework's codeless (low-code) interface definition, written from its callers in this project.
package kd.ebg.egf.common.model.codeless;

public class CodeLess {

    private Boolean needPage;
    private String firstPage;

    public Boolean getNeedPage() {
        return needPage;
    }

    public void setNeedPage(Boolean needPage) {
        this.needPage = needPage;
    }

    public String getFirstPage() {
        return firstPage;
    }

    public void setFirstPage(String firstPage) {
        this.firstPage = firstPage;
    }
}
