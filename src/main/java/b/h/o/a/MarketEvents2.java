/*
 * Carries one Good plus a request code, which the constructor passes to MarketEvents as its type.
 */
package b.h.o.a;

import com.vk.dto.common.Good;

public final class MarketEvents2 extends MarketEvents {
    private final Good good;

    public MarketEvents2(Good good, int requestCode) {
        super(requestCode);
        this.good = good;
    }

    public final Good getGood() {
        return this.good;
    }
}
