package app.core;

/**
 * Callbacks a game screen exposes to the minigame fragments it hosts.
 */
public interface GameCallback {
    void finishGame(boolean finished);
    boolean isReady();
    void spendHelpCoins(String minigame);
    void onWrongAnswer(boolean wrong);
    /**
     * Reports how many items of the game are solved so far.
     */
    void reportProgress(boolean changed, int progress);
    void rewardCoins();
}
