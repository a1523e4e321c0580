/*
 * Plugin entry point: on enable it registers the transaction listener and itself, then schedules
 * BankingService.processGameDay on an asynchronous timer; on each player join it opens a PERSONAL
 * account when the player has none, so a second join adds nothing.
 */
package gol.economy;

import gol.economy.entity.BankingAccountType;
import gol.economy.listener.AccountingTransactionListener;
import gol.economy.service.BankingService;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class EconomyPlugin extends JavaPlugin implements Listener {
    private static final long TICKS_PER_GAME_DAY = 24000;

    @Override
    public void onEnable() {
        var pluginManager = Bukkit.getPluginManager();
        pluginManager.registerEvents(new AccountingTransactionListener(), this);
        pluginManager.registerEvents(this, this);
        // Bukkit's scheduler counts in ticks and a game day is 24000 of them, so the first run
        // comes one game day after enabling, then once per game day.
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, BankingService.INSTANCE::processGameDay, TICKS_PER_GAME_DAY, TICKS_PER_GAME_DAY);
    }

    /**
     * Opens a PERSONAL account for a player who has none.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        var entityId = event.getPlayer().getUniqueId();
        if (BankingService.INSTANCE.getAccountForEntityId(entityId, BankingAccountType.PERSONAL).isEmpty()) {
            BankingService.INSTANCE.createAccount(entityId, BankingAccountType.PERSONAL);
        }
    }
}
