/*
 * Produces an occasional bounce in counter: while it rests at zero each advance may start a
 * negative step, which then grows by one per call until counter climbs back.
 */
package app.game;

public final class Drifter {
    public int counter;
    private int step;
    private boolean active = false;

    public final void advance() {
        if (counter == 0) {
            active = false;
            if (GameMath.nextInt(50) == 0) {
                step = -GameMath.randomInRange(2, 4);
                active = true;
            }
        } else if (counter > 0) {
            active = false;
            step = 0;
            counter = 0;
        }
        if (active || counter != 0) {
            counter += step;
        }
        ++step;
    }
}
