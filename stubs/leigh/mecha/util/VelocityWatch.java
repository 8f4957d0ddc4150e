// Stand-in for the mecha library's VelocityWatch: counts events, logs their count and rate every 10 s.
package leigh.mecha.util;

import leigh.mecha.log.MechaLogger;

public class VelocityWatch {
    private static final long INTERVAL_NANOS = 10_000_000_000L;
    private final MechaLogger logger;
    private final long start = System.nanoTime();
    private long lastLog = start;
    private long count;

    public VelocityWatch(MechaLogger logger) {
        this.logger = logger;
    }

    public synchronized void event(String name) {
        count++;
        long now = System.nanoTime();
        if (now - lastLog >= INTERVAL_NANOS) {
            lastLog = now;
            logger.info("Velocity: [event: {}] [count: {}] [per second: {}]", name, count, count * 1e9 / (now - start));
        }
    }
}
