/*
 * Routable endpoint that handles requests under its path prefix and reports its freshness, which
 * KabeServer uses for expiry.
 */
package leigh.esp.kabe;

import java.io.IOException;
import java.time.Instant;

public interface Service extends java.io.Serializable {
	void handleClientRequest(ClientRequest clientRequest) throws IOException, ClassNotFoundException;

	Instant lastKnownGood();

	String getPath();
}
