/*
 * Dispatcher listener that keeps a reference to its host; each event ignores the item and state.
 */
package app.callback;

import events.Dispatcher;
import events.State;
import java.util.Objects;
import model.Item;

public final class ReferenceCallback implements Dispatcher.Listener {
    public final CallbackHost owner;

    /**
     * A null owner is accepted here and only fails later, as a NullPointerException thrown by
     * handle.
     */
    public ReferenceCallback(CallbackHost owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(Item item, State state) {
        // Only checks that the owner is not null
        Objects.requireNonNull(owner);
    }
}
