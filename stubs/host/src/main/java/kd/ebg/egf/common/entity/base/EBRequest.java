// Stand-in for the gateway framework's base of client requests, written from its callers in this project.
// A request type may override getHeader() with a subclass of EBRequestHeader.
package kd.ebg.egf.common.entity.base;

public class EBRequest {

    private EBRequestHeader header;

    public EBRequestHeader getHeader() {
        return header;
    }

    public void setHeader(EBRequestHeader header) {
        this.header = header;
    }
}
