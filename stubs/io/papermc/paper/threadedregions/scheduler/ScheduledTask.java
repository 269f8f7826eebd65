// Stand-in for the Paper API.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {

    CancelledState cancel();

    enum CancelledState {
        /**
         * Only this state here; Paper's enum has more, such as CANCELLED_ALREADY.
         */
        CANCELLED_BY_CALLER
    }
}
