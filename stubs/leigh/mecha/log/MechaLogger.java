// Stand-in for the mecha library's logger: hands each line on to SLF4J.
package leigh.mecha.log;

import org.slf4j.Logger;

public class MechaLogger {
    private final Logger logger;

    MechaLogger(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public void debug(String format, Object... args) {
        logger.debug(format, args);
    }
}
