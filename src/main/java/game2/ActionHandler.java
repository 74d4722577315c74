/*
 * Contract for a callback that receives a DataBuffer and acts on it.
 */
package game2;

public interface ActionHandler {
   void handle(DataBuffer data);
}
