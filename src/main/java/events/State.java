/*
 * Memberless interface, used as the listener callback's state parameter type.
 */
package events;

public interface State {
}
