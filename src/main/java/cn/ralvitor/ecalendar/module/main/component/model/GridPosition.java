/*
 * Mutable pair of integer x and y grid coordinates, set by the constructor.
 */
package cn.ralvitor.ecalendar.module.main.component.model;

public class GridPosition {

    public int x;
    public int y;

    public GridPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
