/*
 * Carries only a request code, which is passed to MarketEvents as its type.
 */
package b.h.o.a;

public final class MarketEvents5 extends MarketEvents {
    public MarketEvents5(int requestCode) {
        super(requestCode);
    }
}
