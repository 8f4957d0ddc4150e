// Stand-in for the mecha library's PrefixedHandler: takes the requests whose path starts with one of its prefixes.
package leigh.mecha.http.server;

import java.util.Set;

import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.fabric.MessageHandler;

public abstract class PrefixedHandler implements MessageHandler {
    private final Set<String> pathPrefixes;

    protected PrefixedHandler(Set<String> pathPrefixes) {
        this.pathPrefixes = pathPrefixes;
    }

    @Override
    public HandlerStatus handle(Object message) throws Throwable {
        WebTransaction transaction = (WebTransaction) message;
        String path = transaction.httpServletRequest.getRequestURI();
        for (String prefix : pathPrefixes) {
            if (path.startsWith(prefix)) {
                return handlePrefixedWebRequest(transaction);
            }
        }
        return HandlerStatus.CONTINUE;
    }

    public abstract HandlerStatus handlePrefixedWebRequest(WebTransaction request) throws Throwable;
}
