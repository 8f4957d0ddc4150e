// Stand-in for the mecha library's RuntimeMonitor: logs heap in use and threads once a minute.
package leigh.mecha.util;

import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class RuntimeMonitor implements Runnable {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(RuntimeMonitor.class);

    @Override
    public void run() {
        Runtime runtime = Runtime.getRuntime();
        while (true) {
            logger.info("Runtime: [heap used: {}] [threads: {}]",
                    NumberUtil.humanByteSize(runtime.totalMemory() - runtime.freeMemory()), Thread.activeCount());
            try {
                Thread.sleep(60_000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
