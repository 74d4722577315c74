package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;

/**
 * Item with a duration timer
 */
public final class TimedEffect extends Item {

    /**
     * Constructor that always passes type 3 to Item
     * @param x ignored; 3 is passed to Item instead
     * @param y passed to Item
     * @param slotIndex slot index
     * @param name effect name
     * @param data additional data
     */
    public TimedEffect(byte x, short y, short slotIndex, String name, byte data) {
        // The first argument is dropped and type 3 is always passed, so every effect built this
        // way has type 3 whatever x holds.
        super((byte) 3, y, slotIndex, name, data);
        // Category is set to 3 to match the type passed above.
        this.category = 3;
    }

    /**
     * Constructor with duration and values
     * @param x passed to Item
     * @param y passed to Item
     * @param slotIndex slot index
     * @param name effect name
     * @param duration effect duration
     * @param remaining stored as maxCount
     * @param value stored as damage
     */
    public TimedEffect(byte x, short y, short slotIndex, String name,
                       short duration, short remaining, short value) {
        // Unlike the other constructor, x is passed through and the extra data byte is always 0.
        super(x, y, slotIndex, name, (byte) 0);

        this.duration = duration;
        // A zero or negative duration is stored as given and skips the timing call; a positive one
        // is scaled by 60, so a duration of 5 becomes 300 and replaces the raw value stored just
        // before.
        if (duration > 0) {
            onLevelChanged(duration * 60);
        }
        this.maxCount = remaining;
        this.damage = value;
    }

    /**
     * Add the description lines and the slot entries
     * @param slots array of slot entries
     */
    public final void applySlots(SlotInfo[] slots) {
        // Skill-based status messages
        if (this.sortOrder > 0) {
            // The same message is added with a different color depending on whether useSkill
            // returns true; the index must be within Strings.messages.
            if (!Player.useSkill(this.sortOrder)) {
                this.addLine(Strings.messages[this.sortOrder], (byte) 3);
            } else {
                this.addLine(Strings.messages[this.sortOrder], (byte) 1);
            }
        }

        // Requirement line, colored by whether the player's level reaches it
        if (this.tier != 10) {
            // Color 3 when the required value is above the player's current level, color 4
            // otherwise; a tier of 10 omits the line entirely.
            this.addColoredLine(
                    Strings.speedLabel + this.speed,
                    this.speed > BattleScene.player.level ? (byte) 3 : (byte) 4,
                    TextLabel.defaultOffset
            );
        }

        // Add marker indicator if present
        if (this.hasMarker > 0) {
            this.addLine(Strings.markerText, (byte) 6);
        }

        // Add color type indicator if applicable
        if (this.colorCode == 2) {
            this.addLine(Strings.colorLabel, (byte) 3);
        }

        // Add all additional slot entries
        for (int i = 0; i < slots.length; i++) {
            this.addStat(slots[i].type, slots[i].amount, slots[i].index);
        }
    }

    /**
     * Get entries for entry screen menu
     * @param menuType menu type identifier
     * @return entry array
     */
    public final ObjectList getSubEntries(byte menuType) {
        ObjectList subEntries = new ObjectList();

        // Menu types 3, 4 and any other value not listed return an empty list rather than null.
        if (menuType == 0) {
            subEntries.add(GameCanvas.actionMenu.thirdButton);
            subEntries.add(GameCanvas.actionMenu.backButton);
        } else if (menuType == 1) {
            subEntries.add(GameCanvas.actionMenu.fourthButton);
            subEntries.add(GameCanvas.actionMenu.auxButton);
        } else if (menuType == 2) {
            subEntries.add(GameCanvas.actionMenu.extraButton);
        } else if (menuType == 5) {
            subEntries.add(GameCanvas.menuState.optionButton);
        }

        return subEntries;
    }

    /**
     * Get entries for touch menu
     * @param menuType menu type identifier
     * @return entry array
     */
    public final ObjectList getAltEntries(byte menuType) {
        ObjectList altEntries;
        altEntries = new ObjectList();
        altEntries.add(ActionScene.menuButton);
        return altEntries;
    }

    /**
     * Get entries for control screen menu
     * @return entry array
     */
    public final ObjectList getEntries() {
        ObjectList entries;
        entries = new ObjectList();
        entries.add(ActionMenu.primaryButton);
        entries.add(ActionMenu.backButton);
        return entries;
    }

    /**
     * Get extra entries for selection box
     * @return entry array
     */
    public final ObjectList getExtras() {
        ObjectList extras = new ObjectList();
        // The button is only added while a CraftPanel instance exists, so the list can be empty.
        if (CraftPanel.instance != null) {
            extras.add(CraftPanel.instance.actionButton);
        }
        return extras;
    }

    /**
     * Get options for level up screen
     * @return options array
     */
    public final ObjectList getOptions() {
        ObjectList options = new ObjectList();
        // Empty when no CraftPanel3 instance16 is present.
        if (CraftPanel3.instance16 != null) {
            options.add(CraftPanel3.instance16.confirmButton);
        }
        return options;
    }

    /**
     * Load and return the item's icon
     * @return icon loaded through ImageLoader
     */
    public final ItemRef getDisplay() {
        // Loads through the shared ImageLoader cache on every call.
        return ImageLoader.loadIcon(this.iconId, ImageLoader.cache, (short) 3000);
    }

    /**
     * Draw the effect item
     * @param canvas canvas to draw on
     * @param x screen X position
     * @param y screen Y position
     * @param f passed on to Item.draw
     */
    public final void draw(Canvas2 canvas, int x, int y, int f) {
        super.draw(canvas, x, y, f);
    }

    /**
     * Set the duration and pass it to the behavior timing
     * @param durationFrames new duration
     */
    public final void onLevelChanged(int durationFrames) {
        // Stores the value without scaling; the constructor passes an already scaled frame count
        // here.
        this.duration = durationFrames;
        ActorBehavior.setTiming(durationFrames);
    }
}
