package app.reflect;

/**
 * Major version of the running Java, read once from the java.version property:
 * "1.8.0_242" gives 8, "9" and "9-ea" give 9, "11.0.2" gives 11.
 */
public final class JavaVersion {
    // A version that cannot be read counts as 6, so the pre-Java 9 path is taken.
    private static final int UNKNOWN_VERSION = 6;

    private static final int majorJavaVersion = parseMajorJavaVersion(System.getProperty("java.version"));

    private JavaVersion() {
    }

    public static int getMajorJavaVersion() {
        return majorJavaVersion;
    }

    static int parseMajorJavaVersion(String version) {
        if (version == null) {
            return UNKNOWN_VERSION;
        }
        String[] parts = version.split("[._]");
        int major = leadingNumber(parts[0]);
        // Up to Java 8 the major version follows "1.", from Java 9 on it comes first.
        if (major == 1 && parts.length > 1) {
            major = leadingNumber(parts[1]);
        }
        return major < 0 ? UNKNOWN_VERSION : major;
    }

    /**
     * The digits at the start of part ("9-ea" gives 9), or -1 when it does not start with one.
     */
    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? -1 : Integer.parseInt(part.substring(0, end));
    }
}
