// Stand-in for the Cosmic platform's query service, written from its callers in this project.
package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return !MemoryTables.query(entityName, filters).isEmpty();
    }
}
