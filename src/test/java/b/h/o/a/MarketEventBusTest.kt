/*
 * Subscribes a test observer to MarketEventBus before posting anything. It then checks that both
 * event kinds arrive in posting order, with their type and the very same Good instances.
 */
package b.h.o.a

import com.vk.dto.common.Good
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class MarketEventBusTest {

    @Test
    fun postedEventsReachSubscribersWithTypeAndGoods() {
        val received = MarketEventBus.getEvents().test()
        val first = Good()
        val second = Good()
        MarketEventBus.post(MarketEvents2(first, 7))
        // MarketEvents1 takes its second good as the first argument: `second` is passed first
        // here, yet it ends up in `pair.second`.
        MarketEventBus.post(MarketEvents1(second, first, 9))

        received.assertValueCount(2)
        val single = received.values()[0] as MarketEvents2
        assertEquals(7, single.type)
        assertSame(first, single.good)
        val pair = received.values()[1] as MarketEvents1
        assertEquals(9, pair.type)
        assertSame(first, pair.first)
        assertSame(second, pair.second)
    }
}
