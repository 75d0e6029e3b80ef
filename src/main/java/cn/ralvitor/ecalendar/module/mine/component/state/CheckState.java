/*
 * Mutable holder for one checked flag, readable directly or through getChecked.
 */
package cn.ralvitor.ecalendar.module.mine.component.state;

public class CheckState {
    public boolean checked;

    public CheckState(boolean checked) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }
}
