/*
 * Marker interface with no members; it declares nothing to implement.
 */
package game;

public interface Observer {
}
