/*
 * Source of requests for the server once it has been started.
 */
package leigh.esp.kabe;

public interface ServiceBus {
	/**
	 * Open pipeline
	 */
	void start() throws Exception;
}
