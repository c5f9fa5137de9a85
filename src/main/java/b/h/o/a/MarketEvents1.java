/*
 * Carries two Good values plus a request code, which is passed to MarketEvents as its type.
 */
package b.h.o.a;

import com.vk.dto.common.Good;

public final class MarketEvents1 extends MarketEvents {
    private final Good second;
    private final Good first;

    /**
     * The parameters take second before first; the getters return them by those names.
     */
    public MarketEvents1(Good second, Good first, int requestCode) {
        super(requestCode);
        this.second = second;
        this.first = first;
    }

    public final Good getFirst() {
        return this.first;
    }

    public final Good getSecond() {
        return this.second;
    }
}
