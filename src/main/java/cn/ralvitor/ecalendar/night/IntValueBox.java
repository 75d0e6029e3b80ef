/*
 * Holds one int that is fixed at construction and read back through getValue.
 */
package cn.ralvitor.ecalendar.night;

public class IntValueBox {

    private int value;

    public IntValueBox(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
