package game;

/**
 * Holds only an array of PositionData.
 */
public final class Display2 {
  public PositionData[] slots;
}
