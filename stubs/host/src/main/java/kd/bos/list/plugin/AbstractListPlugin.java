// Stand-in for the Cosmic platform's list form plugin base, written from its callers in this project.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.PackageDataEvent;

public abstract class AbstractListPlugin {

    public void packageData(PackageDataEvent evt) {
    }
}
