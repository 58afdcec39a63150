// Stand-in for the gateway framework's object property repository, written from its callers in this project.
// Reads the rows of the in-memory Cosmic table "aqap_object_properties".
package kd.ebg.egf.common.repository.properties;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryTables;
import kd.ebg.egf.common.model.properties.ObjectProperties;

public class ObjectPropertiesRepository {

    public static final String ENTITY = "aqap_object_properties";

    private static final ObjectPropertiesRepository INSTANCE = new ObjectPropertiesRepository();

    public static ObjectPropertiesRepository getInstance() {
        return INSTANCE;
    }

    public ObjectProperties findByAttrKeyAndObjectNameAndObjectID(String attrKey, String objectName, String objectID) {
        List<DynamicObject> rows = MemoryTables.query(ENTITY, new QFilter[]{
                QFilter.of("attr_key = ?", attrKey),
                QFilter.of("object_name = ?", objectName),
                QFilter.of("object_id = ?", objectID)});
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject row = rows.get(0);
        ObjectProperties properties = new ObjectProperties();
        properties.setAttrKey(row.getString("attr_key"));
        properties.setObjectName(row.getString("object_name"));
        properties.setObjectID(row.getString("object_id"));
        properties.setAttrValue(row.getString("attr_value"));
        return properties;
    }
}
