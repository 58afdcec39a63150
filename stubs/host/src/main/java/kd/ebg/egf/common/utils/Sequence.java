// Stand-in for the gateway framework's sequence utility, written from its callers in this project.
// Shares the logical clock of kd.ebg.egf.common.framework.frame.Sequence.
package kd.ebg.egf.common.utils;

public class Sequence {

    public static String genSequence() {
        return kd.ebg.egf.common.framework.frame.Sequence.genSequence();
    }

    public static String gen8Sequence() {
        return kd.ebg.egf.common.framework.frame.Sequence.gen(8);
    }

    public static String gen14Sequence() {
        return kd.ebg.egf.common.framework.frame.Sequence.gen14Sequence();
    }

    public static String gen18Sequence() {
        return kd.ebg.egf.common.framework.frame.Sequence.gen18Sequence();
    }
}
