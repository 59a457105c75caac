package app.core;

/**
 * Callbacks a game screen exposes for showing, locking and resetting its state.
 */
public interface GameCallback {
    void setActive(boolean active);
    boolean isReady();
    void showMessage(String message);
    void setVisible(boolean visible);
    /**
     * Locks or unlocks the level at the given position.
     */
    void setLevelLocked(boolean locked, int position);
    void reset();
}
