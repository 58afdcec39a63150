// Stand-in for the gateway framework's path cleaner, written from its callers in this project.
package kd.ebg.egf.common.utils.file;

public class CleanPathUtil {

    /** keeps only letters, digits and the characters of a file path (drops control and shell characters) */
    public static String cleanString(String path) {
        if (path == null) {
            return null;
        }
        StringBuilder clean = new StringBuilder(path.length());
        for (char c : path.toCharArray()) {
            if (Character.isLetterOrDigit(c) || "/\\:._- ()".indexOf(c) >= 0) {
                clean.append(c);
            }
        }
        return clean.toString();
    }
}
