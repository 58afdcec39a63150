// Stand-in for the Cosmic platform's list row packing event, written from its callers in this project.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent {

    private final DynamicObject rowData;

    public PackageDataEvent(DynamicObject rowData) {
        this.rowData = rowData;
    }

    public DynamicObject getRowData() {
        return rowData;
    }
}
