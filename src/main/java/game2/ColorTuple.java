/*
 * Holds one color as separate red, green, blue and alpha bytes plus a kind byte.
 */
package game2;

public final class ColorTuple {

	  public byte kind;
	  public byte red;
	  public byte green;
	  public byte blue;
	  public byte alpha;

	  public ColorTuple(byte alpha, byte kind, byte red, byte green, byte blue) {
	    this.alpha = alpha;
	    this.kind = kind;
	    this.red = red;
	    this.green = green;
	    this.blue = blue;
	  }
}
