// Stand-in for the mecha library's logger factory: one SLF4J logger a class.
package leigh.mecha.log;

import org.slf4j.LoggerFactory;

public class MechaLoggerFactory {
    public static MechaLogger getLogger(Class<?> type) {
        return new MechaLogger(LoggerFactory.getLogger(type));
    }
}
