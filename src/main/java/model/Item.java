/*
 * Memberless interface, used as the item type in the dispatcher's listener.
 */
package model;

public interface Item {
}
