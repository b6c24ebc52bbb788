/* Stand-in for the Bukkit API, not the real one: only what MutualCombat calls. */
package org.bukkit.event.player;

public class PlayerLoginEvent {

    public enum Result { ALLOWED, KICK_BANNED }

    private final Result result;
    private String kickMessage;

    public PlayerLoginEvent(Result result, String kickMessage) {
        this.result = result;
        this.kickMessage = kickMessage;
    }

    public Result getResult() {
        return result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void setKickMessage(String message) {
        this.kickMessage = message;
    }
}
