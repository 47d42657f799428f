/*
 * Holds one pointer event: type 0 is pressed, 1 released and 2 dragged, as toString reads them.
 * Coordinates are stored as shorts, and VitualJoystick uses the pointer id to track the finger it
 * owns.
 */
package com.syvavan.aszj;

public class TouchEvent {
    public int pointerId;

    public int type;

    public short x;

    public short y;

    /**
     * Leaves pointerId at its default of 0.
     */
    public TouchEvent(int type, int x, int y) {
        this.type = type;
        this.x = (short) x;
        this.y = (short) y;
    }

    public TouchEvent(){
        initialize();
    }

    public String toString() {
        String s = null;
        switch (type) {
            case 0: // pressed
                s = "pressed at:[" + x + ", " + y + "]";
                break;
            case 1: // released
                s = "released at:[" + x + ", " + y + "]";
                break;
            case 2: // dragged

                s = "dragged at:[" + x + ", " + y + "]";
                break;
            default:
                s = "unkonwn motion event";
                break;
        }
        return s;
    }

    private void initialize(){
        x = 0;
        y = 0;
        type = 0;
    }

    /**
     * Reuses this instance for a new event. Float coordinates are truncated to whole numbers and
     * narrowed to short, so 12.9 becomes 12.
     */
    public void set(int type, float x, float y, int id){
        this.type = type;
        this.x = (short)x;
        this.y = (short)y;
        pointerId=id;
    }



}
