// Stand-in for the mecha library's UniversalJob: the start banner's version line.
package leigh.mecha.util;

import leigh.mecha.log.MechaLogger;

public class UniversalJob {
    public static void banner(MechaLogger logger, String version) {
        logger.info("Starting {} [java: {}]", version, System.getProperty("java.version"));
    }
}
