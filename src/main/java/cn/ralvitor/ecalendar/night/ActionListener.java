package cn.ralvitor.ecalendar.night;

/**
 * What the night radio's views ask of their screen: a programme chosen from the list, the end of
 * a programme, back and close, and the player's buttons. A screen overrides what it handles;
 * the player's back button counts as back.
 */
public abstract class ActionListener implements NightActionListener {
    public void onItemSelected(int position) {
    }

    public void onPlayCompleted() {
    }

    public void onBack() {
        onClose();
    }

    public void onClose() {
    }

    @Override
    public void onBackClick() {
        onBack();
    }

    @Override
    public void onScaleClick() {
    }

    @Override
    public void onShareClick() {
    }
}
