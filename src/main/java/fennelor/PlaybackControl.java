/*
 * Contract for a controllable player: integer position, volume, balance, visibility and reset.
 */
package fennelor;

public interface PlaybackControl {
    void setPosition(int pos);
    int getPosition();
    void setVolume(int volume);
    void setBalance(int balance);
    void setVisible(boolean visible);
    boolean isVisible();
    void reset();
}
