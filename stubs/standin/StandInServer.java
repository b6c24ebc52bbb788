/* Stand-in for a Minecraft server, not the real one: it loads the plugin, drives it and prints what players see. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

/**
 * Loads the plugin that plugin.yml on the class path names, runs its tasks on simulated
 * ticks (20 a second), fires events to its listeners and holds the players, the main
 * scoreboard and the name bans. Its console reads join, hit, die, quit, wait and stop.
 */
public class StandInServer implements Server, BukkitScheduler, PluginManager, ScoreboardManager, Scoreboard, BanList {

    public final JavaPlugin plugin;
    public final List<Listener> listeners = new ArrayList<>();

    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, StandInTeam> teams = new LinkedHashMap<>();
    private final Map<String, BanEntry> bans = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private int lastTaskId;

    /** Loads the plugin with the data folder pluginsFolder/name, enables it and lets one tick pass. */
    public StandInServer(File pluginsFolder) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugin.onEnable();
        tick();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && server.command(line); ) {
        }
        server.stop();
    }

    /** Runs one console line; false once it says stop. */
    public boolean command(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0] + " " + (words.length - 1)) {
                case "join 1" -> join(words[1]);
                case "hit 2" -> hit(words[1], words[2]);
                case "die 1" -> die(words[1]);
                case "quit 1" -> quit(words[1]);
                case "wait 1" -> pass(Integer.parseInt(words[1]));
                case "stop 0" -> {
                    return false;
                }
                default -> System.out.println("Unknown command '" + line
                        + "': join <name>, hit <damager> <victim>, die <name>, quit <name>, wait <seconds>, stop");
            }
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
        return true;
    }

    /** Logs the player in unless a ban refuses them, as the plugins leave the login. */
    public StandInPlayer join(String name) {
        if (online.containsKey(name)) {
            throw new IllegalArgumentException(name + " is online already");
        }
        BanEntry ban = bans.get(name);
        Date expiry = ban == null ? null : ban.getExpiration();
        boolean banned = ban != null && (expiry == null || expiry.after(new Date()));
        PlayerLoginEvent login = new PlayerLoginEvent(
                banned ? PlayerLoginEvent.Result.KICK_BANNED : PlayerLoginEvent.Result.ALLOWED,
                !banned ? "" : "You are banned from this server.\nReason: " + ban.getReason() + (expiry == null ? ""
                        : "\nYour ban will be removed on " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(expiry)));
        fire(login);
        StandInPlayer player = null;
        if (login.getResult() == PlayerLoginEvent.Result.ALLOWED) {
            player = new StandInPlayer(name);
            online.put(name, player);
            System.out.println(name + " joined the game");
        } else {
            System.out.println(name + " can't join: " + login.getKickMessage());
        }
        tick();
        return player;
    }

    /** The damager hits the victim for one point, unless the event is cancelled or their team has no friendly fire. */
    public EntityDamageByEntityEvent hit(String damager, String victim) {
        StandInPlayer attacker = player(damager);
        StandInPlayer target = player(victim);
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, target, 1);
        StandInTeam team = attacker.team();
        if (team != null && !team.friendlyFire && team.hasEntry(victim)) {
            event.setCancelled(true);
        } else {
            fire(event);
        }
        System.out.println(damager + " hits " + victim + ": "
                + (event.isCancelled() ? "cancelled" : event.getDamage() + " damage"));
        tick();
        return event;
    }

    public void die(String name) {
        fire(new PlayerDeathEvent(player(name)));
        System.out.println(name + " died");
        tick();
    }

    public void quit(String name) {
        fire(new PlayerQuitEvent(player(name)));
        online.remove(name);
        System.out.println(name + " left the game");
        tick();
    }

    /** Lets the given seconds of ticks pass. */
    public void pass(int seconds) {
        for (int i = 0; i < 20 * seconds; i++) {
            tick();
        }
    }

    public void stop() {
        plugin.onDisable();
        System.out.println("Server stopped");
    }

    /** Runs each task that is due, in the order they were scheduled; a cancelled one never runs. */
    public void tick() {
        tick++;
        for (Task task = due(); task != null; task = due()) {
            tasks.remove(task);
            task.run.run();
        }
    }

    private Task due() {
        return tasks.stream().filter(task -> task.due <= tick).findFirst().orElse(null);
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = online.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /**
     * Handlers run in the order their listeners were registered and are found only among public
     * methods. They ignore EventPriority and ignoreCancelled, which Bukkit uses to order handlers
     * and to skip them for cancelled events.
     */
    private void fire(Object event) {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // An exception from a handler stops the dispatch and reaches the caller
                        // here, while Bukkit logs it and goes on with the other handlers.
                        throw new RuntimeException("Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }

    // Server

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return this;
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact, case-sensitive name matches here, while Bukkit's getPlayer also matches
        // names case-insensitively and by prefix.
        return online.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public int broadcastMessage(String message) {
        online.values().forEach(player -> player.sendMessage(message));
        return online.size();
    }

    @Override
    public BanList getBanList(BanList.Type type) {
        // The type is ignored here, so every kind of ban list is this one map of name bans, while
        // Bukkit keeps a separate list for each type.
        return this;
    }

    // Scheduler

    private record Task(int id, long due, Runnable run) implements BukkitTask {
    }

    private Task schedule(Runnable run, long delay) {
        Task task = new Task(++lastTaskId, tick + Math.max(1, delay), run);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1);
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay).id;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.id == taskId);
    }

    // Plugin manager

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored, so listeners are not tied to their plugin and stay
        // registered after onDisable, while Bukkit unregisters a plugin's listeners when it
        // disables the plugin.
        listeners.add(listener);
    }

    // Main scoreboard

    @Override
    public Scoreboard getMainScoreboard() {
        return this;
    }

    @Override
    public StandInTeam getTeam(String teamName) {
        return teams.get(teamName);
    }

    @Override
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("The team " + name + " exists already");
        }
        StandInTeam team = new StandInTeam(name);
        teams.put(name, team);
        return team;
    }

    // Name bans

    @Override
    public BanEntry addBan(String target, String reason, Date expires, String source) {
        BanEntry ban = new BanEntry() {
            @Override
            public String getReason() {
                return reason;
            }

            @Override
            public Date getExpiration() {
                return expires;
            }
        };
        bans.put(target, ban);
        return ban;
    }

    public BanEntry getBan(String name) {
        return bans.get(name);
    }

    /** A team of the main scoreboard; an entry is in one team at a time. */
    public class StandInTeam implements Team {

        public boolean friendlyFire = true;
        public ChatColor color = ChatColor.WHITE;

        private final String name;
        private final Set<String> entries = new LinkedHashSet<>();

        StandInTeam(String name) {
            this.name = name;
        }

        @Override
        public void setAllowFriendlyFire(boolean enabled) {
            friendlyFire = enabled;
        }

        @Override
        public void setColor(ChatColor color) {
            this.color = color;
        }

        @Override
        public Set<String> getEntries() {
            return Set.copyOf(entries);
        }

        @Override
        public boolean hasEntry(String entry) {
            return entries.contains(entry);
        }

        @Override
        public void addEntry(String entry) {
            teams.values().forEach(team -> team.entries.remove(entry));
            entries.add(entry);
        }

        @Override
        public boolean removeEntry(String entry) {
            return entries.remove(entry);
        }

        @Override
        public void unregister() {
            // Only the map entry goes here, and the team object keeps working afterwards, while
            // Bukkit throws IllegalStateException when an unregistered team is used.
            teams.remove(name);
        }
    }

    /** An online player: keeps the messages it gets and prints them, and its glow. */
    public class StandInPlayer implements Player {

        public final List<String> messages = new ArrayList<>();

        private final String name;
        private boolean glowing;

        StandInPlayer(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public void setGlowing(boolean flag) {
            glowing = flag;
            System.out.println("* " + name + (flag ? " glows " + glow().name() : " stops glowing"));
        }

        /** The colour the player glows in, that of its team, or null when it doesn't glow. */
        public ChatColor glow() {
            StandInTeam team = team();
            return !glowing ? null : team == null ? ChatColor.WHITE : team.color;
        }

        StandInTeam team() {
            return teams.values().stream().filter(team -> team.hasEntry(name)).findFirst().orElse(null);
        }
    }
}
