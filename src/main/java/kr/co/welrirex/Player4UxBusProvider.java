package kr.co.welrirex;

import com.squareup.otto.Bus;

/**
 * The one event bus the helper, the manager and the viewer share.
 */
public final class Player4UxBusProvider {
    private static final Bus BUS = new Bus();

    private Player4UxBusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
