/*
 * Declares a listener callback that receives an item and a state.
 */
package events;

import model.Item;

public interface Dispatcher {
    interface Listener {
        void handle(Item item, State state);
    }
}
