// Stand-in for the gateway framework's collection helper, written from its callers in this project.
package kd.ebg.egf.common.utils.collect;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
