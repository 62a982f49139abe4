/*
 * Marker interface with no members; any object can implement it.
 */
package app.callback;

public interface CallbackHost {
}
