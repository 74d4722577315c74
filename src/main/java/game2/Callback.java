/*
 * Declares an empty public interface in package game2, with no methods or constants.
 */
package game2;

public interface Callback {
}
