// Stand-in for the gateway framework's node id source, written from its callers in this project:
// a single node, identified by this process (pid@host).
package kd.ebg.egf.common.zookeeper.node;

import java.lang.management.ManagementFactory;

public class SingleNodeIDGetter {

    private static final SingleNodeIDGetter INSTANCE = new SingleNodeIDGetter();

    private final String nodeID = ManagementFactory.getRuntimeMXBean().getName();

    public static SingleNodeIDGetter getInstance() {
        return INSTANCE;
    }

    public String nodeID() {
        return nodeID;
    }
}
