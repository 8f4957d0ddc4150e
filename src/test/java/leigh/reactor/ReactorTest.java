/*
 * Checks that a symbol put into a Reactor reads back with its value shown in its text form, and
 * that an unknown key gives null.
 */
package leigh.reactor;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReactorTest {
    @Test
    void aPutSymbolIsReadBackAndAnUnknownKeyIsNot() {
        Reactor reactor = new Reactor();
        reactor.putSymbol("temperature", 21);
        assertTrue(reactor.getValue("temperature").toString().contains("value=21"));
        assertNull(reactor.getValue("pressure"));
    }
}
