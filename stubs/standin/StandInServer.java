// Stand-in for a Bukkit server (no Minecraft: no world, network or game rules): loads the plugin and runs a console.
package standin;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Runs everything the plugin does on one "main thread", in order and by tick delay (50 ms a tick),
 * and async tasks on a pool. Prints what players receive, the commands run, drops and boss bars,
 * and keeps them for the tests.
 */
public class StandInServer implements Server, PluginManager {

    /** Every dispatched line that no plugin command took, as the console ran it. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    public final List<Item> drops = new CopyOnWriteArrayList<>();
    public final List<BossBar> bossBars = new CopyOnWriteArrayList<>();
    public final Console console = new Console();

    private final File pluginsFolder;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, StandInWorld> worlds = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool();
    private final Queue<Future<?>> asyncTasks = new ConcurrentLinkedQueue<>();
    private final Scheduler scheduler = new Scheduler();
    private JavaPlugin plugin;

    public StandInServer(File folder) {
        this.pluginsFolder = new File(folder, "plugins");
        Bukkit.setServer(this);
    }

    /** Loads the plugin that plugin.yml on the class path names, gives it its folder and commands, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws Exception {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(
                (String) yml.get("name"), String.valueOf(yml.get("version")), (String) yml.get("main"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        Map<String, Object> declared = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        plugin.init(description, new File(pluginsFolder, description.getName()), declared.keySet());
        call(() -> plugin.setEnabled(true));
        return plugin;
    }

    /** Lets queued async tasks finish, then disables the plugin and stops the main thread. */
    public void stop() throws InterruptedException {
        sync();
        asyncPool.shutdown();
        asyncPool.awaitTermination(30, TimeUnit.SECONDS);
        call(() -> plugin.setEnabled(false));
        mainThread.shutdownNow();
    }

    public Player join(String name, String ip, String world, String... permissions) {
        // No join event reaches the listeners, unlike on a real server.
        return call(() -> {
            // The port is always 25565, where Bukkit reports the client's own remote port.
            StandInPlayer player = new StandInPlayer(name, new InetSocketAddress(InetAddress.getByName(ip), 25565),
                    worlds.computeIfAbsent(world, StandInWorld::new), Set.of(permissions));
            players.put(name, player);
            System.out.println(name + " joined from " + ip + " in " + world);
            return player;
        });
    }

    public Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online.");
        return player;
    }

    /** The victim dies, killed by the killer (null: no player killed it); waits for what that starts. */
    public void kill(Player killer, Player victim) {
        call(() -> {
            ((StandInPlayer) victim).killer = killer;
            callEvent(new PlayerDeathEvent(victim));
        });
        sync();
    }

    /** A line typed at the console; waits for what it starts. */
    public void console(String line) {
        call(() -> dispatchCommand(console, line));
        sync();
    }

    /** Waits until the tasks queued so far on the main thread and the async pool have run. */
    public void sync() {
        call(() -> null);
        for (Future<?> task; (task = asyncTasks.poll()) != null; ) await(task);
    }

    private void call(Runnable action) {
        await(mainThread.submit(action));
    }

    private <T> T call(Callable<T> action) {
        return await(mainThread.submit(action));
    }

    private static <T> T await(Future<T> future) {
        try {
            return future.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public int broadcastMessage(String message) {
        // Every player gets it whatever their permissions, while Bukkit sends only to holders of
        // its user broadcast permission.
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Runs of whitespace split words here; Bukkit splits on single spaces.
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = plugin == null ? null : plugin.getCommand(words[0].toLowerCase());
        // Unlike Bukkit, the label keeps the typed case; Bukkit passes it lower-cased.
        if (command != null) return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        // A line no plugin command takes is only recorded and reported as run with true; Bukkit
        // would try other commands and return false for an unknown one.
        commands.add(commandLine);
        System.out.println("[" + sender.getName() + " ran] " + commandLine);
        return true;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ItemFactory getItemFactory() {
        // Every material gets a fresh meta that is also a SkullMeta; Bukkit's meta type depends on
        // the material, and air gets null.
        return material -> new Meta();
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Style and flags are ignored.
        Bar bar = new Bar(title, color);
        bossBars.add(bar);
        return bar;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        // Paper also provides this scheduler on servers that are not Folia; here it throws.
        throw new UnsupportedOperationException("The stand-in server is not Folia.");
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        throw new UnsupportedOperationException("The stand-in server is not Folia.");
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // The owner is ignored and not checked for being enabled, where Bukkit throws for a
        // disabled plugin.
        listeners.add(listener);
    }

    /** PlaceholderAPI's stand-in is always on the class path, so it counts as enabled. */
    @Override
    public boolean isPluginEnabled(String name) {
        return name.equals("PlaceholderAPI");
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in order of registration, with no priorities, and only public methods are
        // found.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** The console: `join NAME IP WORLD [PERMISSION...]`, `kill KILLER VICTIM`, `stop`, or a command. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"));
        server.load();
        System.out.println("Ready: join NAME IP WORLD [PERMISSION...], kill KILLER VICTIM, stop, or a command.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("stop")) break;
                if (words[0].equals("join") && words.length >= 4) {
                    server.join(words[1], words[2], words[3], Arrays.copyOfRange(words, 4, words.length));
                } else if (words[0].equals("kill") && words.length == 3) {
                    server.kill(server.player(words[1]), server.player(words[2]));
                } else if (!line.isBlank()) {
                    server.console(line);
                }
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
        server.stop();
    }

    public class Console implements ConsoleCommandSender {

        public final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    }

    public static class StandInPlayer implements Player {

        public final List<String> messages = new CopyOnWriteArrayList<>();
        private final String name;
        private final InetSocketAddress address;
        private final World world;
        private final Set<String> permissions;
        private Player killer;

        StandInPlayer(String name, InetSocketAddress address, World world, Set<String> permissions) {
            this.name = name;
            this.address = address;
            this.world = world;
            this.permissions = permissions;
        }

        /** The same name always gives the same id, as an offline-mode server does. */
        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[to " + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only the permissions given at join count; Bukkit also applies permission defaults
            // and operator status.
            return permissions.contains(permission);
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            // Always the same spot in the player's world.
            return new Location(world, 0, 64, 0);
        }

        @Override
        public InetSocketAddress getAddress() {
            return address;
        }

        @Override
        public Player getKiller() {
            return killer;
        }
    }

    private class StandInWorld implements World {

        private final String name;

        StandInWorld(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Item dropItemNaturally(Location location, ItemStack stack) {
            // The item holds the very stack passed in, where Bukkit's dropped item holds a copy.
            Item item = () -> stack;
            drops.add(item);
            ItemMeta meta = stack.getItemMeta();
            System.out.println("[drop] " + stack.getType() + " \"" + meta.getDisplayName() + "\" " + meta.getLore() + " at " + location);
            return item;
        }
    }

    public static class Meta implements SkullMeta {

        private String displayName;
        private List<String> lore;
        private OfflinePlayer owner;

        @Override
        public void setDisplayName(String name) {
            displayName = name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setLore(List<String> lore) {
            // Keeps the caller's list, while Bukkit's meta keeps its own copy.
            this.lore = lore;
        }

        @Override
        public List<String> getLore() {
            return lore;
        }

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }

        @Override
        public OfflinePlayer getOwningPlayer() {
            return owner;
        }
    }

    private static class Bar implements BossBar {

        private final String title;
        private final BarColor color;
        private final List<Player> players = new CopyOnWriteArrayList<>();

        Bar(String title, BarColor color) {
            this.title = title;
            this.color = color;
        }

        @Override
        public void addPlayer(Player player) {
            // A player added twice is listed twice, while Bukkit's bar keeps each player once.
            players.add(player);
            System.out.println("[boss bar " + color + "] " + player.getName() + " sees " + title);
        }

        @Override
        public void removeAll() {
            players.clear();
            System.out.println("[boss bar " + color + "] hidden: " + title);
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public BarColor getColor() {
            return color;
        }

        @Override
        public List<Player> getPlayers() {
            return List.copyOf(players);
        }
    }

    private class Scheduler implements BukkitScheduler {

        @Override
        public BukkitTask runTask(Plugin owner, Runnable task) {
            return runTaskLater(owner, task, 0);
        }

        @Override
        public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
            // The owner is not checked, where Bukkit refuses tasks from a disabled plugin.
            Future<?> future = mainThread.schedule(logged(task), delay * 50, TimeUnit.MILLISECONDS);
            return () -> future.cancel(false);
        }

        @Override
        public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
            Future<?> future = asyncPool.submit(logged(task));
            asyncTasks.add(future);
            return () -> future.cancel(false);
        }
    }
}
