/*
 * Declares a listener that is bound to a data buffer and can be switched on and off.
 */
package game2;

public interface ActionListener
{
    void bindTo(DataBuffer firstItem);
    
    void activate();
    
    void deactivate();
}
