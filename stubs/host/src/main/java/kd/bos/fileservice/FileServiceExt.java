// Stand-in for the Cosmic platform's file service extension, written from its callers in this project.
package kd.bos.fileservice;

public class FileServiceExt {

    /** The in-memory file service keeps no encrypted paths: a stored path is its own real path. */
    public String getRealPath(String path) {
        return path;
    }
}
