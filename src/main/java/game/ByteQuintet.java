/*
 * Bundles five public byte fields, a kind and four values, all set by the constructor and freely
 * changeable afterwards.
 */
package game;

public final class ByteQuintet
{
    public byte first;
    public byte second;
    public byte third;
    public byte fourth;
    public byte kind;
    
    public ByteQuintet(final byte kind, final byte first, final byte second, final byte third, final byte fourth) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
