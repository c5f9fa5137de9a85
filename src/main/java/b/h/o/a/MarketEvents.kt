package b.h.o.a

sealed class MarketEvents(val type: Int) {

}
