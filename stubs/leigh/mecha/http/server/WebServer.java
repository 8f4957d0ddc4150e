// Stand-in for the mecha library's WebServer: a Jetty 9.4 server that sends each request,
// as a WebTransaction under the literal "service", to the handlers subscribed to its pipeline.
package leigh.mecha.http.server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import leigh.mecha.fabric.SubscriptionBase;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class WebServer {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(WebServer.class);
    private final Pipeline pipeline = new Pipeline();
    private final Server server;

    public WebServer(int port, int maxThreads) {
        server = new Server(new QueuedThreadPool(maxThreads));
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(port);
        server.addConnector(connector);
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse res) {
                baseRequest.setHandled(true);
                try {
                    if (!pipeline.subscriptionBase.deliver("service", new WebTransaction(req, res))) {
                        res.setStatus(404);
                    }
                } catch (Throwable t) {
                    logger.warn("Request failed. [uri: {}]", req.getRequestURI(), t);
                    if (!res.isCommitted()) {
                        res.setStatus(500);
                    }
                }
            }
        });
    }

    public Pipeline getWebPipeline() {
        return pipeline;
    }

    public void start() {
        try {
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("Web server did not start.", e);
        }
    }

    /** The web pipeline and its service pipeline, in one. */
    public static class Pipeline {
        private final SubscriptionBase subscriptionBase = new SubscriptionBase();

        public Pipeline getServicePipeline() {
            return this;
        }

        public SubscriptionBase getSubscriptionBase() {
            return subscriptionBase;
        }
    }
}
