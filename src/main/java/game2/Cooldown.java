/*
 * Holds one countdown, its time left and full length, and draws it over a square icon area.
 * getOrCreate finds the entry in Player.statusMap under the decimal string of an id, or stores a
 * new one that counts as finished and draws nothing. draw fills a rounded box for a short time
 * after the countdown runs out, and while time remains it shows one of five sweep frames and the
 * seconds left.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import game2.com.dorverio.onepiece.font.NumberFont;

public final class Cooldown {
    /**
     * Set from GameCanvas.lastTime when getOrCreate makes the entry.
     */
    public long startTime;
    public int timeLeft = 0;
    public int maxTime;
	
	 
    
    /**
     * The size jj is capped at 32, and sizes of 24 or less use the small sheet. While time
     * remains, the frame row is 4 - timeLeft/(maxTime/5): for maxTime 5000 and timeLeft 3200 that
     * is 4 - 3 = 1. The label shows whole seconds ("3" for 3200) or, under one second, tenths
     * ("0.7" for 750).
     */
    public final void draw(Graphics2 g, int t, int d, int jj) {
    	SpriteSheet spriteSheet = UiAssets.largeCooldownSheet;
        int j1 = jj;
        if(jj > 32) {
            j1 = 32;
        }
        if(j1 <= 24) {
            spriteSheet = UiAssets.smallCooldownSheet;
        }
         
        if(maxTime > 0) {
            if(timeLeft <= 0) {
                if(timeLeft > -150) {
                    g.setColor(-1118516);
                    g.fillRoundRect(t + 1, d + 1, j1 - 2, j1 - 2, 4, 4);
 
                }
            } else {
                final int k1;
                if((k1 = -((timeLeft/(maxTime/5))) + 4) >= 0 && k1 <= 5) {
					g.drawRegion(spriteSheet.image, spriteSheet.frameWidth/2 -j1/2 , spriteSheet.frameWidth/2 -j1/2 + k1*spriteSheet.frameHeight, j1, j1, 0, t , d, 0);
                }
                String s = null;
                int j2 = timeLeft / 1000;
                if(j2 == 0) {
                    s = new StringBuffer().append(j2).append(".").append(timeLeft % 1000 / 100).toString();
                } else {
                    s = new StringBuffer().append(j2).toString();
                }
				NumberFont.drawString(g, s, t + j1 / 2 , d + j1 / 2 - 5, 2);
            }
        }
    }
	public final boolean isFinished() {
        if(timeLeft > 0) {
            return false;
        } else {
            return true;
        }
    }
    
	/**
	 * New entries start at timeLeft -150 and maxTime 0, so draw skips them and isFinished returns
	 * true until a caller sets the times.
	 */
	public static Cooldown getOrCreate(final int n) {
        Cooldown reference;
        if ((reference = (Cooldown) Player.statusMap.get(new StringBuffer().append(n).toString())) == null) {
            reference = new Cooldown();
            reference.timeLeft = -150;
            reference.maxTime = 0;
            reference.startTime = GameCanvas.lastTime;
            Player.statusMap.put(new StringBuffer().append(n).toString(), reference);
        }
        return reference;
    }
}
