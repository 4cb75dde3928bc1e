/*
 * Provides staff tools on a Bukkit server: a staff mode that swaps a player's inventory for
 * configured tool items and grants flight and invulnerability, a freeze toggle that blocks a
 * player's movement and actions, a vanish toggle that hides a player from others, and a view of
 * another player's inventory. State lives in three in-memory player lists and one map of saved
 * inventories, and onCommand and the event handlers share all of it. Commands and tool items
 * change the same lists, so a player frozen with /freeze can be unfrozen by right-clicking with
 * the freeze tool, and the reverse. Most message texts, item materials, names, lore and slots are
 * read from the config when they are used, so a reload takes effect at once.
 */
package caltetec.mcpl.ks.karmastaff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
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
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class KarmaStaff extends JavaPlugin implements Listener {

    /**
     * Read once when the plugin object is constructed, and read again by the reload subcommand.
     * Other messages are fetched from the config each time they are sent, so only these two
     * strings are cached.
     */
    String np = ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPermission"));
    String deny = ChatColor.translateAlternateColorCodes('&', getConfig().getString("CommandDenied"));
    /**
     * Players currently vanished. vanish(Player) toggles membership, and onPlayerJoin reads it to
     * hide them from newcomers.
     */
    ArrayList<Player> vanish = new ArrayList<>();
    /**
     * Players currently frozen. The move, teleport, damage, place and break handlers check this
     * list to cancel events, and quitting removes the player from it.
     */
    ArrayList<Player> freeze = new ArrayList<>();
    /**
     * Players currently in staff mode. While a player is listed, inventory clicks, pickups, drops
     * and block placing are cancelled for them.
     */
    ArrayList<Player> staffmode = new ArrayList<>();
    /**
     * Saved inventory per staff-mode player, keyed by the same Player objects as staffmode. An
     * entry is put when staff mode turns on and removed, then written back into the inventory,
     * when it turns off, on quit or on disable.
     */
    HashMap<Player, ItemStack[]> contents = new HashMap<>();

    /**
     * Toggles vanish for p based on whether p is already in the list, then sends VanishToggled
     * with %status% filled from Status.Enabled or Status.Disabled. Hiding and showing apply only
     * to players online at the moment of the call. Players who join later are handled by
     * onPlayerJoin.
     */
    private void vanish(Player p) {
        if (vanish.contains(p) == false) {
            // Loops over every online player, including p, and hides p from each of them with this
            // plugin as the owner of the hide.
            for (Player player : getServer().getOnlinePlayers()) {
                player.hidePlayer(this, p);
            }
            String vt = ChatColor.translateAlternateColorCodes('&', getConfig().getString("VanishToggled").replace("%status%", getConfig().getString("Status.Enabled")));
            vanish.add(p);
            p.sendMessage(vt);
        } else {
            // Reverses the hide for each online player. Players who joined during the vanish were
            // hidden by onPlayerJoin, so this loop covers them too.
            for (Player player : getServer().getOnlinePlayers()) {
                player.showPlayer(this, p);
            }
            String vt = ChatColor.translateAlternateColorCodes('&', getConfig().getString("VanishToggled").replace("%status%", getConfig().getString("Status.Disabled")));
            vanish.remove(p);
            p.sendMessage(vt);
        }
    }
    /**
     * Main-hand item. Used by the tool handlers to recognise staff tools by material and display
     * name.
     */
    public ItemStack handItem(Player player) {
        return player.getInventory().getItemInMainHand();
    }

    @Override
    public void onEnable() {
        // Plugin startup logic
        System.out.println("[KarmaStaff] Plugin enabled.");
        // copyDefaults() is called without an argument here, so it only reads the option.
        // saveDefaultConfig on the next line writes the bundled config.yml to disk if no file
        // exists yet.
        getConfig().options().copyDefaults();
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        // Plugin shutdown logic
        System.out.println("[KarmaStaff] Plugin disabled.");
        // Staff-mode inventories exist only in memory, so they are written back before the plugin
        // stops. Otherwise staff members online at shutdown would keep only their tool items.
        for (Player p : staffmode) {
            p.getInventory().setContents(contents.remove(p));
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // One method serves three commands: staff, freeze and vanish. Within each, the branch is
        // chosen by args.length, and permission checks come before any work.
        if(command.getName().equalsIgnoreCase("staff")) {

            // With no arguments, /staff toggles staff mode for the sender. This needs
            // karmastaff.mode and a player sender. Console senders get the CommandDenied text.
            if (args.length == 0) {
                if (sender.hasPermission("karmastaff.mode")) {
                    if (sender instanceof Player) {
                        Player p = (Player) sender;
                        Inventory s = p.getInventory();
                        // The staffmode list decides the direction of the toggle. Enabling builds
                        // the three tool items, saves and clears the inventory, then places the
                        // enabled tools.
                        if (staffmode.contains(p) == false) {
                            String msg = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffmodeToggled").replace("%status%", getConfig().getString("Status.Enabled")));

                            // Material.valueOf throws IllegalArgumentException unless
                            // VanishItem.Material exactly matches a Material constant name, such
                            // as DIAMOND. The same holds for the freeze and invsee items below.
                            // Items are built before the Enabled flags are checked, so even
                            // disabled items need a valid material.
                            ItemStack vanish = new ItemStack(Material.valueOf(getConfig().getString("VanishItem.Material")));
                            ItemMeta vanish_meta = vanish.getItemMeta();

                            String vanish_meta_d = ChatColor.translateAlternateColorCodes('&', getConfig().getString("VanishItem.Name"));
                            vanish_meta.setDisplayName(vanish_meta_d);
                            ArrayList<String> v_lore = new ArrayList<>();
                            for (String sv : getConfig().getStringList("VanishItem.Lore")) {
                                v_lore.add(ChatColor.translateAlternateColorCodes('&', sv));
                            }
                            // The name and lore here are what onItemUse and freezeInvsee compare
                            // against later to recognise the tool. Changing Name in the config and
                            // reloading makes tools already handed out stop matching.
                            vanish_meta.setUnbreakable(true);
                            vanish_meta.setLore(v_lore);
                            vanish.setItemMeta(vanish_meta);

                            ItemStack freeze = new ItemStack(Material.valueOf(getConfig().getString("FreezeItem.Material")));
                            ItemMeta freeze_meta = freeze.getItemMeta();

                            String freeze_meta_d = ChatColor.translateAlternateColorCodes('&', getConfig().getString("FreezeItem.Name"));
                            freeze_meta.setDisplayName(freeze_meta_d);
                            ArrayList<String> f_lore = new ArrayList<>();
                            for (String sf : getConfig().getStringList("FreezeItem.Lore")) {
                                f_lore.add(ChatColor.translateAlternateColorCodes('&', sf));
                            }

                            freeze_meta.setUnbreakable(true);
                            freeze_meta.setLore(f_lore);
                            freeze.setItemMeta(freeze_meta);

                            ItemStack invsee = new ItemStack(Material.valueOf(getConfig().getString("InvseeItem.Material")));
                            ItemMeta invsee_meta = invsee.getItemMeta();

                            String invsee_meta_d = ChatColor.translateAlternateColorCodes('&', getConfig().getString("InvseeItem.Name"));
                            invsee_meta.setDisplayName(invsee_meta_d);
                            ArrayList<String> i_lore = new ArrayList<>();
                            for (String si : getConfig().getStringList("InvseeItem.Lore")) {
                                i_lore.add(ChatColor.translateAlternateColorCodes('&', si));
                            }

                            invsee_meta.setUnbreakable(true);
                            invsee_meta.setLore(i_lore);
                            invsee.setItemMeta(invsee_meta);

                            // If all three tools are disabled, the player gets StaffmodeEmpty and
                            // the method returns before saving or clearing anything. The
                            // inventory, the staffmode list and the flight flags stay untouched.
                            if (getConfig().getBoolean("VanishItem.Enabled") != true && getConfig().getBoolean("FreezeItem.Enabled") != true && getConfig().getBoolean("InvseeItem.Enabled") != true) {
                                String error = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffmodeEmpty"));
                                p.sendMessage(error);
                                return true;

                            } else {
                                // The contents are saved before clear() runs. In the other order
                                // the saved array would hold only empty slots and the player's
                                // items would be lost.
                                contents.put(p, s.getContents());
                                p.getInventory().clear();

                                // Each enabled tool goes into its configured Slot. If two tools
                                // share a slot, the later setItem wins: vanish is placed first,
                                // then freeze, then invsee.
                                if (getConfig().getBoolean("VanishItem.Enabled") == true) {
                                    p.getInventory().setItem(getConfig().getInt("VanishItem.Slot"), vanish);
                                }
                                if (getConfig().getBoolean("FreezeItem.Enabled") == true) {
                                    p.getInventory().setItem(getConfig().getInt("FreezeItem.Slot"), freeze);
                                }
                                if (getConfig().getBoolean("InvseeItem.Enabled") == true) {
                                    p.getInventory().setItem(getConfig().getInt("InvseeItem.Slot"), invsee);
                                }

                                staffmode.add(p);
                            }
                            // Flight is allowed before setFlying(true) is called. The player is
                            // marked invulnerable so staff cannot be harmed while inspecting
                            // others.
                            p.setAllowFlight(true);
                            p.setFlying(true);
                            p.setInvulnerable(true);
                            p.sendMessage(msg);

                        } else {
                            // Disabling reverses the enable steps. It removes the player from the
                            // list, drops flight and invulnerability, and restores the saved
                            // contents, taking the entry out of the map in the same call.
                            String msgd = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffmodeToggled").replace("%status%", getConfig().getString("Status.Disabled")));
                            staffmode.remove(p);
                            p.setAllowFlight(false);
                            p.setFlying(false);
                            p.setInvulnerable(false);
                            p.getInventory().setContents(contents.remove(p));
                            p.sendMessage(msgd);
                        }
                    } else {
                        sender.sendMessage(deny);
                    }
                } else {
                    sender.sendMessage(np);
                }
            } else if (args.length == 1) {
                if (args[0].equalsIgnoreCase("reload")) {
                    if (sender.hasPermission("karmastaff.reload")) {
                        // After reloadConfig, the two cached fields np and deny are rebuilt so
                        // that later permission and deny replies use the new text.
                        reloadConfig();
                        np = ChatColor.translateAlternateColorCodes('&', getConfig().getString("NoPermission"));
                        deny = ChatColor.translateAlternateColorCodes('&', getConfig().getString("CommandDenied"));
                        String rc = ChatColor.translateAlternateColorCodes('&', getConfig().getString("ReloadMessage"));
                        sender.sendMessage(rc);
                    } else {
                        sender.sendMessage(np);
                    }
                } else if (args[0].equalsIgnoreCase("help")) {
                    if (sender.hasPermission("karmastaff.help")) {
                        // HelpMessage is a list of lines. They are joined with newlines and
                        // colour-translated once, then sent as a single message.
                        String help = String.join("\n", getConfig().getStringList("HelpMessage"));
                        String helpf = ChatColor.translateAlternateColorCodes('&', help);
                        sender.sendMessage(helpf);
                    } else {
                        sender.sendMessage(np);
                    }
                } else if (sender.hasPermission("karmastaff.mode.others")) {
                    Player t = Bukkit.getPlayerExact(args[0]);
                    if (t != null) {
                        Inventory s = t.getInventory();
                        if (staffmode.contains(t) == false) {
                            String msg = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffmodeToggled").replace("%status%", getConfig().getString("Status.Enabled")));

                            ItemStack vanish = new ItemStack(Material.valueOf(getConfig().getString("VanishItem.Material")));
                            ItemMeta vanish_meta = vanish.getItemMeta();

                            String vanish_meta_d = ChatColor.translateAlternateColorCodes('&', getConfig().getString("VanishItem.Name"));
                            vanish_meta.setDisplayName(vanish_meta_d);
                            ArrayList<String> v_lore = new ArrayList<>();
                            for (String sv : getConfig().getStringList("VanishItem.Lore")) {
                                v_lore.add(ChatColor.translateAlternateColorCodes('&', sv));
                            }
                            vanish_meta.setUnbreakable(true);
                            vanish_meta.setLore(v_lore);
                            vanish.setItemMeta(vanish_meta);

                            ItemStack freeze = new ItemStack(Material.valueOf(getConfig().getString("FreezeItem.Material")));
                            ItemMeta freeze_meta = freeze.getItemMeta();

                            String freeze_meta_d = ChatColor.translateAlternateColorCodes('&', getConfig().getString("FreezeItem.Name"));
                            freeze_meta.setDisplayName(freeze_meta_d);
                            ArrayList<String> f_lore = new ArrayList<>();
                            for (String sf : getConfig().getStringList("FreezeItem.Lore")) {
                                f_lore.add(ChatColor.translateAlternateColorCodes('&', sf));
                            }

                            freeze_meta.setUnbreakable(true);
                            freeze_meta.setLore(f_lore);
                            freeze.setItemMeta(freeze_meta);

                            ItemStack invsee = new ItemStack(Material.valueOf(getConfig().getString("InvseeItem.Material")));
                            ItemMeta invsee_meta = invsee.getItemMeta();

                            String invsee_meta_d = ChatColor.translateAlternateColorCodes('&', getConfig().getString("InvseeItem.Name"));
                            invsee_meta.setDisplayName(invsee_meta_d);
                            ArrayList<String> i_lore = new ArrayList<>();
                            for (String si : getConfig().getStringList("InvseeItem.Lore")) {
                                i_lore.add(ChatColor.translateAlternateColorCodes('&', si));
                            }

                            invsee_meta.setUnbreakable(true);
                            invsee_meta.setLore(i_lore);
                            invsee.setItemMeta(invsee_meta);

                            // As in the self branch, with all tools disabled only the target is
                            // told that staff mode would be empty. The command sender gets no
                            // reply in that case.
                            if (getConfig().getBoolean("VanishItem.Enabled") != true && getConfig().getBoolean("FreezeItem.Enabled") != true && getConfig().getBoolean("InvseeItem.Enabled") != true) {
                                String error = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffmodeEmpty"));
                                t.sendMessage(error);
                                return true;

                            } else {
                                contents.put(t, s.getContents());
                                t.getInventory().clear();

                                if (getConfig().getBoolean("VanishItem.Enabled") == true) {
                                    t.getInventory().setItem(getConfig().getInt("VanishItem.Slot"), vanish);
                                }
                                if (getConfig().getBoolean("FreezeItem.Enabled") == true) {
                                    t.getInventory().setItem(getConfig().getInt("FreezeItem.Slot"), freeze);
                                }
                                if (getConfig().getBoolean("InvseeItem.Enabled") == true) {
                                    t.getInventory().setItem(getConfig().getInt("InvseeItem.Slot"), invsee);
                                }

                                staffmode.add(t);
                                // Confirms the change to the sender with StaffmodeOthers, filling
                                // %status% and %player% with the target's display name. The target
                                // also gets the normal StaffmodeToggled message on the line after
                                // the flags are set.
                                String tgl = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffmodeOthers").replace("%status%", getConfig().getString("Status.Enabled")).replace("%player%", t.getDisplayName()));
                                sender.sendMessage(tgl);
                            }
                            t.setAllowFlight(true);
                            t.setFlying(true);
                            t.setInvulnerable(true);
                            t.sendMessage(msg);

                        } else {
                            String msgd = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffmodeToggled").replace("%status%", getConfig().getString("Status.Disabled")));
                            staffmode.remove(t);
                            t.setAllowFlight(false);
                            t.setFlying(false);
                            t.setInvulnerable(false);
                            t.getInventory().setContents(contents.remove(t));
                            t.sendMessage(msgd);
                            // On disable, the sender's confirmation is sent after the target's
                            // inventory has been restored.
                            String tgl = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffmodeOthers").replace("%status%", getConfig().getString("Status.Disabled")).replace("%player%", t.getDisplayName()));
                            sender.sendMessage(tgl);
                        }
                    }
                } else {
                    sender.sendMessage(np);
                }
            } else if (args.length == 2) {
                // /staff invsee <player> needs karmastaff.invsee and a player sender, since it
                // opens an inventory view for the sender.
                if (args[0].equalsIgnoreCase("invsee")) {
                    if (sender.hasPermission("karmastaff.invsee")) {
                        Player target = Bukkit.getPlayer(args[1]);
                        if (!(sender instanceof Player)) {
                            sender.sendMessage(deny);
                        } else if (target != null) {
                            String imsg = ChatColor.translateAlternateColorCodes('&', getConfig().getString("InvseeMessage").replace("%player%", target.getDisplayName()));
                            Inventory inv = target.getInventory();
                            // The view is a separate inventory of the same type as the target's,
                            // titled from InvseeInventoryName and filled once from the target's
                            // contents at open time. It does not follow later changes to the
                            // target's inventory.
                            ItemStack[] originalContents = inv.getContents();
                            String title = ChatColor.translateAlternateColorCodes('&', getConfig().getString("InvseeInventoryName").replace("%player%", target.getDisplayName()));
                            Inventory inventory = Bukkit.createInventory(inv.getHolder(), inv.getType(), title);
                            inventory.setContents(originalContents);

                            Player p = (Player) sender;
                            p.sendMessage(imsg);
                            p.openInventory(inventory);
                        }
                    } else {
                        sender.sendMessage(np);
                    }
                }
            }
        } else if (command.getName().equalsIgnoreCase("freeze")) {
            // /freeze <player> toggles the target in the freeze list and messages both sides.
            // StaffFrozen or StaffUnfrozen goes to the sender, Frozen or Unfrozen to the target.
            // Any argument count other than one gets CommandError.
            if (sender.hasPermission("karmastaff.freeze")) {
                if (args.length == 1) {
                    Player target = Bukkit.getPlayer(args[0]);
                    if (target != null) {
                        if (this.freeze.contains(target)) {
                            this.freeze.remove(target);
                            String fz = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffUnfrozen").replace("%player%", target.getDisplayName()));
                            sender.sendMessage(fz);
                            String f = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Unfrozen"));
                            target.sendMessage(f);
                        } else {
                            this.freeze.add(target);
                            String fz = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffFrozen").replace("%player%", target.getDisplayName()));
                            sender.sendMessage(fz);
                            String f = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Frozen"));
                            target.sendMessage(f);
                        }
                    }
                } else {
                    String error = ChatColor.translateAlternateColorCodes('&', getConfig().getString("CommandError"));
                    sender.sendMessage(error);
                }
            } else {
                sender.sendMessage(np);
            }
        } else if (command.getName().equalsIgnoreCase("vanish")) {
            // /vanish toggles the sender. /vanish <player> toggles someone else and additionally
            // needs karmastaff.vanish.others. In that case the target receives the usual
            // VanishToggled message from vanish(), and the sender receives VanishOthers.
            if (sender.hasPermission("karmastaff.vanish")) {
                if (args.length == 0) {
                    if (sender instanceof Player) {
                        vanish((Player) sender);
                    } else {
                        sender.sendMessage(deny);
                    }
                } else if (args.length == 1) {
                    if (sender.hasPermission("karmastaff.vanish.others")) {
                        Player target = Bukkit.getPlayer(args[0]);
                        if (target != null) {
                            vanish(target);
                            // vanish() has already flipped the state, so membership is checked
                            // after the call to report the new state. If the target is now absent
                            // from the list, they have just become visible.
                            if (!this.vanish.contains(target)) {
                                String vo = ChatColor.translateAlternateColorCodes('&', getConfig().getString("VanishOthers").replace("%player%", target.getDisplayName()).replace("%status%", getConfig().getString("Status.Disabled")));
                                sender.sendMessage(vo);
                            } else {
                                String vo = ChatColor.translateAlternateColorCodes('&', getConfig().getString("VanishOthers").replace("%player%", target.getDisplayName()).replace("%status%", getConfig().getString("Status.Enabled")));
                                sender.sendMessage(vo);
                            }
                        } else {
                            sender.sendMessage(deny);
                        }
                    }
                }
            } else {
                sender.sendMessage(np);
            }
        }
        // Returns true on every path. Bukkit therefore never prints the command's usage text, and
        // each failure case replies with its own configured message instead.
        return true;
    }
    /**
     * Cancels every move event from a frozen player and sends DenyWhileFrozen with the
     * Actions.Move label each time the event fires. Move events also fire for turning the head, so
     * frozen players cannot look around either.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        if (this.freeze.contains(p)) {
            String deny = ChatColor.translateAlternateColorCodes('&', getConfig().getString("DenyWhileFrozen").replace("%action%", getConfig().getString("Actions.Move")));
            p.sendMessage(deny);
            e.setCancelled(true);
        }

    }
    /**
     * Teleports are cancelled for frozen players too, so a frozen player cannot leave by command
     * or ender pearl.
     */
    @EventHandler
    public void onPlayerTP(PlayerTeleportEvent e) {
        if (this.freeze.contains(e.getPlayer())) {
            String deny = ChatColor.translateAlternateColorCodes('&', getConfig().getString("DenyWhileFrozen").replace("%action%", getConfig().getString("Actions.Teleport")));
            e.getPlayer().sendMessage(deny);
            e.setCancelled(true);
        }
    }
    /**
     * Hides each currently vanished player from the joining player. This is needed because
     * vanish() only hid them from players online when it ran.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        for (Player v : vanish) {
            e.getPlayer().hidePlayer(this, v);
        }
    }
    /**
     * A frozen player who quits is removed from the list, and LeaveCommand is run from the console
     * with %player% set to the plain account name. The name is used rather than the display name,
     * so the command can target the player.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        if (this.freeze.contains(e.getPlayer())) {
            Player p = e.getPlayer();
            ConsoleCommandSender console = Bukkit.getConsoleSender();
            String cmd = ChatColor.translateAlternateColorCodes('&', getConfig().getString("LeaveCommand").replace("%player%", p.getName()));
            this.freeze.remove(p);
            // dispatchCommand runs the configured text as a console command, with full console
            // permissions.
            Bukkit.dispatchCommand(console, cmd);
        }
        // remove() returns true only if the player was in staff mode. Only in that case is the
        // saved inventory put back, and its map entry cleared, before they leave.
        if (staffmode.remove(e.getPlayer())) {
            e.getPlayer().getInventory().setContents(contents.remove(e.getPlayer()));
        }
    }
    @EventHandler
    public void onPlayerDamage(EntityDamageByEntityEvent e) {
        // The deny text is built on every damage event, even when the damager is not a frozen
        // player.
        String deny = ChatColor.translateAlternateColorCodes('&', getConfig().getString("DenyWhileFrozen").replace("%action%", getConfig().getString("Actions.Fight")));
        // Damage may come from mobs or projectiles as well as players
        Player p = e.getDamager() instanceof Player ? (Player) e.getDamager() : null;
        if (p != null) {
            // Only the attacking side is checked. A frozen player can still be hurt by others, but
            // any hit they deal is cancelled.
            if (this.freeze.contains(p)) {
                p.sendMessage(deny);
                e.setCancelled(true);
            }
        }
    }
    @EventHandler
    public void onItemUse(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // PlayerInteractEvent fires separately for each hand. Limiting it to the main hand keeps
        // one click from toggling vanish twice. A tool is recognised only when both its material
        // and its colour-translated display name match the current config.
        if (e.getHand().equals(EquipmentSlot.HAND) && handItem(p).getType() == Material.valueOf(getConfig().getString("VanishItem.Material"))
                && Objects.equals(handItem(p).getItemMeta().getDisplayName(), ChatColor.translateAlternateColorCodes('&', getConfig().getString("VanishItem.Name")))) {

            vanish(p);
        }
    }
    /**
     * Handles right-clicks on entities with the freeze or invsee tool. The material is tested
     * first; only when it matches does the name check and the action follow. When the freeze and
     * invsee tools share a material, only the freeze branch is ever reached.
     */
    @EventHandler
    public void freezeInvsee(PlayerInteractEntityEvent e) {
        Player p = e.getPlayer();
        // Only players can be frozen or inspected
        Player target = e.getRightClicked() instanceof Player ? (Player) e.getRightClicked() : null;
        if (handItem(p).getType() == Material.valueOf(getConfig().getString("FreezeItem.Material"))) {
            if (Objects.equals(handItem(p).getItemMeta().getDisplayName(), ChatColor.translateAlternateColorCodes('&', getConfig().getString("FreezeItem.Name")))) {
                // Right-clicking a non-player entity with a matching freeze tool replies with the
                // NoPermission text.
                if (target != null) {
                    // The hand check comes after the target check, so an off-hand click on a
                    // non-player still sends the reply above.
                    if (e.getHand().equals(EquipmentSlot.HAND)) {
                        if (freeze.contains(target)) {
                            freeze.remove(target);
                            String fz = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffUnfrozen").replace("%player%", target.getDisplayName()));
                            p.sendMessage(fz);
                            String f = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Unfrozen"));
                            target.sendMessage(f);
                        } else {
                            freeze.add(target);
                            String fz = ChatColor.translateAlternateColorCodes('&', getConfig().getString("StaffFrozen").replace("%player%", target.getDisplayName()));
                            p.sendMessage(fz);
                            String f = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Frozen"));
                            target.sendMessage(f);
                        }
                    }
                } else p.sendMessage(np);
            }
        } else if (handItem(p).getType() == Material.valueOf(getConfig().getString("InvseeItem.Material")) && Objects.equals(handItem(p).getItemMeta().getDisplayName(), ChatColor.translateAlternateColorCodes('&', getConfig().getString("InvseeItem.Name")))) {
            // Same view as /staff invsee, opened by right-clicking a player with the invsee tool.
            // It needs no permission check beyond holding the tool.
            if (target != null) {
                if (e.getHand().equals(EquipmentSlot.HAND)) {
                    String imsg = ChatColor.translateAlternateColorCodes('&', getConfig().getString("InvseeMessage").replace("%player%", target.getDisplayName()));

                    Inventory inv = target.getInventory();
                    ItemStack[] originalContents = inv.getContents();

                    String title = ChatColor.translateAlternateColorCodes('&', getConfig().getString("InvseeInventoryName").replace("%player%", target.getDisplayName()));
                    Inventory inventory = Bukkit.createInventory(inv.getHolder(), inv.getType(), title);
                    inventory.setContents(originalContents);

                    p.sendMessage(imsg);
                    p.openInventory(inventory);
                }
            } else {
                p.sendMessage(np);
            }
        }
    }
    /**
     * Cancels every inventory click by a staff-mode player. This also covers clicks inside views
     * opened with the invsee tool, and stops tools from being moved around.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        Player p = (Player) e.getWhoClicked();
        if (p != null) {
            if (staffmode.contains(p)) {
                e.setCancelled(true);
            }
        }
    }
    /**
     * Staff-mode players cannot pick up items, which keeps the cleared inventory holding only
     * tools until it is restored.
     */
    @EventHandler
    public void onItemPickup(PlayerPickupItemEvent e) {
        Player p = e.getPlayer();
        if (p != null) {
            if (staffmode.contains(p)) {
                e.setCancelled(true);
            }
        }
    }
    /**
     * Dropping is cancelled so staff-mode tools stay in the inventory and never reach the world.
     */
    @EventHandler
    public void onItemDrop(PlayerDropItemEvent e) {
        Player p = e.getPlayer();
        if (p != null) {
            if (staffmode.contains(p)) {
                e.setCancelled(true);
            }
        }
    }
    /**
     * Frozen players get the Actions.Place deny message. Staff-mode players have placements
     * cancelled silently, since their tool items could otherwise be placed as blocks.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        if (this.freeze.contains(p)) {
            e.setCancelled(true);
            String deny = ChatColor.translateAlternateColorCodes('&', getConfig().getString("DenyWhileFrozen").replace("%action%", getConfig().getString("Actions.Place")));
            e.getPlayer().sendMessage(deny);
        } else if (staffmode.contains(p)) {
            e.setCancelled(true);
        }
    }
    /**
     * Only frozen players are stopped from breaking blocks. Staff-mode players may still break
     * blocks.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        if (this.freeze.contains(p)) {
            e.setCancelled(true);
            String deny = ChatColor.translateAlternateColorCodes('&', getConfig().getString("DenyWhileFrozen").replace("%action%", getConfig().getString("Actions.Break")));
            e.getPlayer().sendMessage(deny);
        }
    }
}
