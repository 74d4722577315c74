/*
 * Plain holder of names, a count and an index starting at -1.
 */
package game;

public final class SelectionState {
	public String[] names;
	public int count;
	public int index = -1;
}
