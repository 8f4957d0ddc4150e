// Stand-in for the mecha library's HandlerStatus: whether a handler took the message.
package leigh.mecha.fabric;

public enum HandlerStatus {
    BREAK, CONTINUE
}
