// Stand-in for the mecha library's SubscriptionBase: offers a message to its subscribers in order.
package leigh.mecha.fabric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionBase {
    private final List<LiteralMessageSubscription> subscriptions = new CopyOnWriteArrayList<>();

    public void subscribe(LiteralMessageSubscription subscription) {
        subscriptions.add(subscription);
    }

    /** Offers the message to each subscriber of the literal until one answers BREAK; tells whether one did. */
    public boolean deliver(String literal, Object message) throws Throwable {
        for (LiteralMessageSubscription subscription : subscriptions) {
            if (subscription.literal.equals(literal) && subscription.handler.handle(message) == HandlerStatus.BREAK) {
                return true;
            }
        }
        return false;
    }
}
