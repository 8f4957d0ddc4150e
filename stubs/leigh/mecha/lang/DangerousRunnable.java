// Stand-in for the mecha library's DangerousRunnable: a Runnable whose work may throw.
package leigh.mecha.lang;

public interface DangerousRunnable extends Runnable {
    void runDangerously() throws Exception;
}
