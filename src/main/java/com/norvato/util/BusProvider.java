package com.norvato.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the screens; post and register on the main thread only.
 */
public class BusProvider {
    private static final Bus UI_BUS = new Bus(ThreadEnforcer.MAIN);

    public static Bus getUIBusInstance() {
        return UI_BUS;
    }
}
