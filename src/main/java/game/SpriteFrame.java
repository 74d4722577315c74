/*
 * Holds an array of PositionData slots, with no behavior of its own.
 */
package game;

public final class SpriteFrame {
  public PositionData[] slots;
}
