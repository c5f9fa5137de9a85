/*
 * Base class for bus events, each carrying an integer type code.
 */
package b.h.o.a

abstract class MarketEvents(val type: Int) {

}
