// Stand-in for a Minecraft server: loads the plug-in that plugin.yml names and lets a person act as the players from a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** The console's words for the events that a player causes with no other argument. */
    private static final Map<String, Class<? extends Event>> EVENTS = Map.of("move", PlayerMoveEvent.class,
            "teleport", PlayerTeleportEvent.class, "place", BlockPlaceEvent.class,
            "break", BlockBreakEvent.class, "drop", PlayerDropItemEvent.class, "pickup", PlayerPickupItemEvent.class,
            "click", InventoryClickEvent.class, "quit", PlayerQuitEvent.class);

    private final List<Player> players = new ArrayList<>();
    /** The items of each player who left, given back when they join again. */
    private final Map<String, ItemStack[]> saved = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println("[console] " + message.replace("\n", "\n[console] "));
        }
    };
    private final File pluginFolder;
    private final Set<String> commands;
    private final JavaPlugin plugin;

    /** Starts a server in FOLDER and enables the plug-in that plugin.yml on the class path names. */
    public Server(File folder) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        pluginFolder = new File(folder, "plugins/" + description.get("name"));
        commands = ((Map<String, ?>) description.get("commands")).keySet();
        Bukkit.setServer(this);
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.onEnable();
    }

    /** Reads console lines until stop or the end of input; the folder it starts in is the server's. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(System.getProperty("user.dir")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); server.run(line == null ? "stop" : line); line = in.readLine()) {
        }
    }

    public File getPluginFolder() {
        return pluginFolder;
    }

    public List<Player> getOnlinePlayers() {
        return players;
    }

    /** The stand-in server is its own plugin manager. */
    public Server getPluginManager() {
        return this;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new SimpleEntry<>(listener, method));
            }
        }
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String name = words[0].toLowerCase();
        // A command the plug-in does not declare is only printed, with no effect, unlike a real
        // server, which runs built-in commands such as ban.
        if (!commands.contains(name)) {
            System.out.println(sender == console ? "[server] console ran: " + commandLine : "[server] error: unknown command /" + commandLine);
            return false;
        }
        return plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs one console line; false once it was stop. */
    public boolean run(String line) {
        line = line.trim();
        String[] words = line.split("\\s+");
        try {
            if (line.isEmpty()) {
                return true;
            } else if (words[0].equals("stop")) {
                // After stop the plug-in is disabled, but players stay online and later lines
                // still run, which the tests use to read state; a real server shuts down.
                plugin.onDisable();
                return false;
            } else if (words[0].equals("join")) {
                boolean op = words.length > 2 && words[2].equals("op");
                Player p = new Player(words[1], op, new HashSet<>(Arrays.asList(words).subList(2, words.length)));
                p.getInventory().setContents(saved.getOrDefault(words[1], p.getInventory().getContents()));
                players.add(p);
                call(new PlayerJoinEvent(p));
            } else if (line.startsWith("/")) {
                dispatchCommand(console, line.substring(1));
            } else {
                act(player(words[0]), words, line.substring(words[0].length()).trim());
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            System.out.println("[server] error: " + (e.getCause() != null ? e.getCause() : e));
        }
        return true;
    }

    private void act(Player p, String[] words, String rest) throws ReflectiveOperationException {
        String verb = words[1];
        if (rest.startsWith("/")) {
            dispatchCommand(p, rest.substring(1));
        } else if (verb.equals("give")) {
            p.getInventory().setItem(p.getInventory().firstEmpty(), new ItemStack(Material.valueOf(words[2])));
        } else if (verb.equals("hold")) {
            p.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
        } else if (verb.equals("info")) {
            System.out.println(p.info(players));
        } else if (verb.equals("hit")) {
            player(words[2]);
            report(p, verb, call(new EntityDamageByEntityEvent(p)));
        } else if (verb.equals("rightclick")) {
            Player other = player(words[2]);
            report(p, verb, call(new PlayerInteractEntityEvent(p, other, EquipmentSlot.HAND))
                    | call(new PlayerInteractEntityEvent(p, other, EquipmentSlot.OFF_HAND)));
        } else if (verb.equals("use")) {
            report(p, verb, call(new PlayerInteractEvent(p, EquipmentSlot.HAND))
                    | call(new PlayerInteractEvent(p, EquipmentSlot.OFF_HAND)));
        } else if (verb.equals("quit")) {
            call(new PlayerQuitEvent(p));
            players.remove(p);
            saved.put(p.getName(), p.getInventory().getContents());
        } else if (EVENTS.containsKey(verb)) {
            report(p, verb, call(EVENTS.get(verb).getConstructor(Player.class).newInstance(p)));
        } else {
            throw new IllegalArgumentException("unknown line: " + String.join(" ", words));
        }
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("unknown player " + name);
        }
        return player;
    }

    /** Hands EVENT to the handlers whose parameter is exactly its class; true if one cancelled it. */
    private boolean call(Event event) throws ReflectiveOperationException {
        for (Map.Entry<Listener, Method> handler : handlers) {
            // Handlers run in registration order; EventHandler here has no priority or
            // ignoreCancelled, both of which Bukkit honours.
            if (handler.getValue().getParameterTypes()[0] == event.getClass()) {
                handler.getValue().invoke(handler.getKey(), event);
            }
        }
        return event.isCancelled();
    }

    private static void report(Player p, String verb, boolean cancelled) {
        System.out.println(p.getName() + " " + verb + ": " + (cancelled ? "cancelled" : "allowed"));
    }
}
