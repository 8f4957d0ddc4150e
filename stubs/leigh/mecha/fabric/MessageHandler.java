// Stand-in for the mecha library's message handler type.
package leigh.mecha.fabric;

public interface MessageHandler {
    HandlerStatus handle(Object message) throws Throwable;
}
