// Stand-in for the Cosmic platform's multi-language resource manager, written from its callers in this project.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String description, String resourceID, String systemType, Object... args) {
        if (args == null || args.length == 0) {
            return description;
        }
        return String.format(description, args);
    }
}
