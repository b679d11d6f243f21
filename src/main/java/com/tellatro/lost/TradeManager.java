/*
 * Tracks trade requests and active trade sessions between online players, and enforces who may ask
 * whom and when. A request is stored under its target's UUID until it is accepted, denied, expired
 * by expireRequests or removed by removeRequestsByPlayer. Accepting turns it into one
 * TradeSession, stored under both participants' UUIDs and opened in the GUI. Session entries stay
 * in the map until removeSession drops them, so queries and cancels skip sessions already
 * completed. Blocked players and per-requester cooldown timestamps are kept in memory, and the
 * cooldown and timeout settings are read from config on each request.
 */
package com.tellatro.lost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TradeManager {
  /**
   * Source of config values, the economy and debug logging.
   */
  private final trade plugin;
  private final MiniMessage mm = MiniMessage.miniMessage();

  // Active requests indexed by target player
  private final Map<UUID, TradeRequest> requests = new HashMap<>();
  // Active sessions indexed by player UUID (both participants)
  private final Map<UUID, TradeSession> sessions = new HashMap<>();
  // Per-requester cooldown tracking
  private final Map<UUID, Long> requestCooldowns = new HashMap<>();
  // Players not accepting trade requests
  private final Set<UUID> requestBlockedPlayers = new HashSet<>();

  public TradeManager(trade plugin) {
    this.plugin = plugin;
  }

  public trade getPlugin() {
    return plugin;
  }

  public Economy getEconomy() {
    return plugin.getEconomy();
  }

  /**
   * Uses the JVM default locale, so 3.456 becomes "3.46" but the decimal separator may not be a
   * dot.
   */
  public static String formatMoney(double value) {
    return String.format("%.2f", value);
  }

  public boolean isMoneyTradingEnabled() {
    // Read on every call, so a config reload takes effect; a missing key means enabled.
    return plugin.getConfig().getBoolean("money-trading-enabled", true);
  }

  // ----------------------------------------------------------------
  // Request lifecycle
  // ----------------------------------------------------------------

  public boolean requestTrade(Player requester, Player target) {
    // The checks run in order, and the first one that fails sends its message and returns false
    // with nothing stored.
    if (requester.equals(target)) {
      requester.sendMessage(mm.deserialize("<red>You can't trade with yourself."));
      return false;
    }
    if (sessions.containsKey(requester.getUniqueId())) {
      requester.sendMessage(mm.deserialize("<red>You are already in a trade."));
      return false;
    }
    if (sessions.containsKey(target.getUniqueId())) {
      requester.sendMessage(mm.deserialize("<red>That player is already in a trade."));
      return false;
    }
    if (!isAcceptingRequests(target.getUniqueId())) {
      requester.sendMessage(
          mm.deserialize("<red>" + target.getName() + " is not accepting trade requests."));
      return false;
    }

    // One pending request per target
    if (requests.containsKey(target.getUniqueId())) {
      requester.sendMessage(mm.deserialize("<red>That player already has a pending trade request."));
      return false;
    }

    // One outgoing request per requester
    for (TradeRequest r : requests.values()) {
      // This is a linear scan because requests are keyed by target, not by requester.
      if (r.requester.equals(requester.getUniqueId())) {
        requester.sendMessage(mm.deserialize("<red>You already have a pending trade request."));
        return false;
      }
    }

    // Cooldown check
    int cooldown = plugin.getConfig().getInt("request-cooldown-seconds", 5);
    // A requester with no entry gets 0, so the elapsed time is the whole epoch time and the check
    // passes.
    long last = requestCooldowns.getOrDefault(requester.getUniqueId(), 0L);
    if (System.currentTimeMillis() - last < cooldown * 1000L) {
      // With a cooldown of 5 and 2300 ms elapsed, this is (5000 - 2300) / 1000 = 2, because
      // integer division truncates 2.7 seconds down.
      long remaining = (cooldown * 1000L - (System.currentTimeMillis() - last)) / 1000L;
      requester.sendMessage(
          mm.deserialize(
              "<red>You must wait " + remaining + " seconds before sending another request."));
      return false;
    }

    // The config value is in seconds; the default of 30 makes the request expire 30000 ms after
    // construction.
    int timeout = plugin.getConfig().getInt("request-timeout-seconds", 30);
    TradeRequest req =
        new TradeRequest(
            requester.getUniqueId(), requester.getName(), target.getUniqueId(), timeout * 1000L);
    requests.put(target.getUniqueId(), req);
    // The cooldown is stamped only when a request is actually stored, so rejected attempts do not
    // restart it.
    requestCooldowns.put(requester.getUniqueId(), System.currentTimeMillis());

    requester.sendMessage(
        mm.deserialize("<green>[Trade] Request sent to <aqua>" + target.getName() + "<green>."));
    // The buttons run accept or deny with the requester's name, which acceptTrade and denyTrade
    // match case-insensitively.
    target.sendMessage(
        mm.deserialize(
            "<aqua>"
                + requester.getName()
                + " <yellow>wants to trade with you. "
                + "<green><click:run_command:'/trade accept "
                + requester.getName()
                + "'>[Accept]</click> "
                + "<red><click:run_command:'/trade deny "
                + requester.getName()
                + "'>[Deny]</click>"));
    plugin.logDebug("Trade request: " + requester.getName() + " -> " + target.getName());
    return true;
  }

  public boolean acceptTrade(Player accepter, String requesterName) {
    // The lookup is by the accepter's own UUID because requests are keyed by target, so at most
    // one can exist.
    TradeRequest req = requests.get(accepter.getUniqueId());
    if (req == null) {
      accepter.sendMessage(mm.deserialize("<red>You don't have any pending trade requests."));
      return false;
    }
    // A null name accepts whatever request is pending; otherwise the name must match, ignoring
    // case.
    if (requesterName != null && !req.requesterName.equalsIgnoreCase(requesterName)) {
      accepter.sendMessage(
          mm.deserialize("<red>You don't have a pending trade request from " + requesterName + "."));
      return false;
    }
    // The request is consumed before the online and session checks, so a failure below discards it
    // and a new request is needed.
    requests.remove(accepter.getUniqueId());

    Player requester = Bukkit.getPlayer(req.requester);
    if (requester == null) {
      accepter.sendMessage(mm.deserialize("<red>That player is no longer online."));
      return false;
    }
    // This is checked again because either player may have entered another trade since the request
    // was sent.
    if (sessions.containsKey(accepter.getUniqueId())
        || sessions.containsKey(req.requester)) {
      accepter.sendMessage(mm.deserialize("<red>One of you is already in a trade."));
      return false;
    }

    TradeSession session = new TradeSession(this, requester, accepter);
    // The same session object is stored under both UUIDs; removeSession compares by identity to
    // drop both entries.
    sessions.put(requester.getUniqueId(), session);
    sessions.put(accepter.getUniqueId(), session);

    TradeGUI.open(session);
    requester.sendMessage(
        mm.deserialize("<green>[Trade] <aqua>" + accepter.getName() + " <green>accepted your trade request."));
    plugin.logDebug("Trade accepted: " + requester.getName() + " <-> " + accepter.getName());
    return true;
  }

  public boolean denyTrade(Player denier, String requesterName) {
    TradeRequest req = requests.get(denier.getUniqueId());
    if (req == null) {
      denier.sendMessage(mm.deserialize("<red>You don't have any pending trade requests."));
      return false;
    }
    if (requesterName != null && !req.requesterName.equalsIgnoreCase(requesterName)) {
      denier.sendMessage(
          mm.deserialize("<red>You don't have a pending trade request from " + requesterName + "."));
      return false;
    }
    requests.remove(denier.getUniqueId());

    // The requester is notified only if online; the denial succeeds either way.
    Player requester = Bukkit.getPlayer(req.requester);
    if (requester != null) {
      requester.sendMessage(
          mm.deserialize(
              "<yellow>[Trade] <aqua>"
                  + denier.getName()
                  + " <yellow>declined your trade request."));
    }
    denier.sendMessage(mm.deserialize("<green>[Trade] Request declined."));
    return true;
  }

  public boolean cancelTrade(Player p) {
    TradeSession session = sessions.get(p.getUniqueId());
    // Completed sessions remain in the map until removed, so they count as no active trade.
    if (session == null || session.isCompleted()) return false;
    session.cancel(p.getName() + " cancelled the trade.");
    return true;
  }

  // ----------------------------------------------------------------
  // Queries
  // ----------------------------------------------------------------

  public TradeSession getSession(Player p) {
    TradeSession s = sessions.get(p.getUniqueId());
    return (s == null || s.isCompleted()) ? null : s;
  }

  /**
   * Returns a fresh list holding zero or one request, so callers can modify it without touching
   * the map.
   */
  public Collection<TradeRequest> getPendingRequests(Player p) {
    TradeRequest req = requests.get(p.getUniqueId());
    Collection<TradeRequest> result = new ArrayList<>();
    if (req != null) result.add(req);
    return result;
  }

  // ----------------------------------------------------------------
  // Cleanup
  // ----------------------------------------------------------------

  public void removeSession(TradeSession session) {
    // The identity comparison removes both participants' entries in one pass.
    sessions.entrySet().removeIf(e -> e.getValue() == session);
  }

  public void cancelAll(String reason) {
    // This iterates a copy so the map may change during cancel. Each session appears twice, once
    // per participant, and the isCompleted check skips the second occurrence if the first cancel
    // completed it.
    for (TradeSession session : new ArrayList<>(sessions.values())) {
      if (!session.isCompleted()) session.cancel(reason);
    }
  }

  public void refreshSessions() {
    // Works on a copy of the values, which hold each session once per participant entry.
    for (TradeSession session : new ArrayList<>(sessions.values())) {
      if (!session.isCompleted()) session.refreshStatus();
    }
  }

  public void expireRequests() {
    // An explicit iterator lets expired entries be removed during the loop without a
    // ConcurrentModificationException.
    Iterator<Map.Entry<UUID, TradeRequest>> it = requests.entrySet().iterator();
    while (it.hasNext()) {
      TradeRequest req = it.next().getValue();
      if (req.isExpired()) {
        it.remove();
        // Only the target is told; the requester gets no message here.
        Player target = Bukkit.getPlayer(req.target);
        if (target != null) {
          target.sendMessage(
              mm.deserialize(
                  "<yellow>[Trade] Your trade request from <aqua>"
                      + req.requesterName
                      + " <yellow>expired."));
        }
      }
    }
  }

  public void removeRequestsByPlayer(UUID uuid) {
    // Clears both the requests the player sent and those they received; cooldowns and the blocked
    // set are left untouched.
    requests.entrySet().removeIf(e -> e.getValue().requester.equals(uuid) || e.getValue().target.equals(uuid));
  }

  // ----------------------------------------------------------------
  // Player blocking
  // ----------------------------------------------------------------

  public boolean toggleAcceptingRequests(UUID player) {
    // Returns the new state, where true means the player is accepting again.
    if (requestBlockedPlayers.remove(player)) return true;
    requestBlockedPlayers.add(player);
    return false;
  }

  /**
   * Players accept by default; the set stores only opt-outs.
   */
  public boolean isAcceptingRequests(UUID player) {
    return !requestBlockedPlayers.contains(player);
  }
}
