/*
 * Stores named symbols, each with the instant it was set, in a map; putSymbol stamps and logs
 * every update, and getValue returns the latest entry or null if the key was never put.
 */
package leigh.reactor;

import java.io.Serializable;
import java.time.Instant;
import java.util.HashMap;

import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class Reactor {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger( Reactor.class );

    private final HashMap< String, SymbolValue > symbols;

    public Reactor( ) {
        symbols = new HashMap<>( );
    }

    public void putSymbol( String key, Serializable value ) {
        final SymbolValue sv = new SymbolValue( value, Instant.now( ) );
        logger.info( "Symbol update. [key: {}] [symbol: {}]", key, sv );
        // A repeated key replaces the earlier value and time, so only the newest update is kept.
        symbols.put( key, sv );
    }

    public SymbolValue getValue( String key ) {
        return symbols.get( key );
    }

}
