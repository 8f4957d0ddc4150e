// Stand-in for the mecha library's LiteralMessageSubscription: a handler for the messages sent under one literal.
package leigh.mecha.fabric;

public class LiteralMessageSubscription {
    final MessageHandler handler;
    final String literal;

    public LiteralMessageSubscription(MessageHandler handler, String literal) {
        this.handler = handler;
        this.literal = literal;
    }
}
