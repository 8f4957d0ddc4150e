/*
 * Pairs a symbol value with its update instant, both fixed at construction.
 */
package leigh.reactor;

import java.io.Serializable;
import java.time.Instant;

public class SymbolValue {
    private final Serializable value;
    private final Instant time;

    public SymbolValue( Serializable value, Instant time ) {
        this.value = value;
        this.time = time;
    }

    @Override
    public String toString( ) {
        // This text is what the reactor's update log prints for each symbol.
        return "SymbolValue{" +
                "value=" + value +
                ", time=" + time +
                '}';
    }
}
