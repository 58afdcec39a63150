// Stand-in for the Cosmic platform's database: tables of DynamicObject rows kept in memory,
// shared by whatever writes them (e.g. PayAttachmentService) and reads them (QueryServiceHelper).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class MemoryTables {

    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static void insert(String entityName, DynamicObject row) {
        TABLES.computeIfAbsent(entityName, k -> new CopyOnWriteArrayList<>()).add(row);
    }

    public static List<DynamicObject> query(String entityName, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : TABLES.getOrDefault(entityName, new ArrayList<>())) {
            boolean match = true;
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (!filter.test(row)) {
                        match = false;
                        break;
                    }
                }
            }
            if (match) {
                result.add(row);
            }
        }
        return result;
    }
}
