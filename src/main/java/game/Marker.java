/*
 * Declares an empty final class with no members of its own.
 */
package game;

public final class Marker {
}
