package zennovik.cti.jcom.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Reads a value from an INI file ([Section] lines, key=value lines). */
public class CTProfile {

    /** The value of key in section of file, or defaultValue when the file, section or key is missing. */
    public static String getProfileString(String file, String section, String key, String defaultValue)
    {
        // A missing or unreadable file lands in the catch below and gives defaultValue.
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            boolean inSection = false;
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // A bracketed line opens a section, and every later header switches inSection
                // again, so keys are read only up to the next header. Names match ignoring case
                // and surrounding spaces.
                if (line.startsWith("[") && line.endsWith("]")) {
                    inSection = line.substring(1, line.length() - 1).trim().equalsIgnoreCase(section);
                } else if (inSection) {
                    int eq = line.indexOf('=');
                    // eq > 0 skips lines with no '=' and lines that start with it. The first
                    // matching key in the section wins.
                    if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(key)) {
                        in.close();
                        return line.substring(eq + 1).trim();
                    }
                }
            }
            in.close();
        } catch (IOException x) {
            // a missing or unreadable file gives the default
        }
        return defaultValue;
    }
}
