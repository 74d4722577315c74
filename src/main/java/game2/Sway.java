/*
 * Produces a short dip in offset: when offset is zero, each update has a 1-in-50 chance of
 * starting a negative velocity that rises by one per call, so offset sinks and climbs back to
 * zero.
 */
package game2;

public final class Sway {
	public int offset;
	private int velocity;
	private boolean active;
	
	public Sway() {
		this.active = false;
	}
	
	public final void update() {
		if (this.offset == 0) {
			this.active = false;
			if ( MathUtil.randomBelow(50) == 0) {
				this.velocity =  - MathUtil.randomRange(2, 4);
				this.active = true;
			}
		} else if (this.offset > 0) {
			this.active = false;
			this.velocity = 0;
			this.offset = 0;
		}
		if (this.active || this.offset != 0) {
			final int offset;
			this.offset = (offset = this.offset) + this.velocity;
		}
		final int velocity;
		this.velocity = (velocity = this.velocity) + 1;
	}
}
