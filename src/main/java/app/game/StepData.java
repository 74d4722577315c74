/*
 * Stores one step record: a type byte plus start and end byte coordinates, set once by the
 * constructor and publicly writable.
 */
package app.game;

public final class StepData {
        public byte type;
        public byte startX;
        public byte startY;
        public byte endX;
        public byte endY;

        public StepData(byte type, byte startX, byte startY, byte endX, byte endY) {
            this.type = type;
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }
