// Stand-in for the Minecraft server that hosts the plugin: it loads and enables the plugin that
// plugin.yml names, joins the players named in its arguments, and then, as another plugin would,
// uses EconomySystemAPI. It does nothing else a server does.
package org.bukkit;

import enterprises.iwakura.economysystem.api.EconomySystemAPI;
import enterprises.iwakura.economysystem.api.dto.BankingAccountTypeEnum;
import enterprises.iwakura.economysystem.api.events.AccountingTransactionEventDTO;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer {

    /** The flat "key: value" lines of plugin.yml, which Properties reads as they are. */
    public static Properties readPluginYml() {
        try (var in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            var yml = new Properties();
            yml.load(in);
            return yml;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Creates the main class that plugin.yml names and enables it. */
    public static JavaPlugin enablePlugin() throws ReflectiveOperationException {
        var plugin = (JavaPlugin) Class.forName(readPluginYml().getProperty("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    /** The id a player of that name has, online or not. */
    public static UUID playerId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The player comes online and a PlayerJoinEvent is fired. */
    public static Player join(String name) {
        var id = playerId(name);
        Player player = () -> id;
        Bukkit.onlinePlayers.put(id, player);
        Bukkit.getPluginManager().callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) throw new IllegalArgumentException("Name two players, e.g. -Dexec.args=\"Alice Bob\"");
        System.out.println("Enabled " + enablePlugin().getName());
        var players = Arrays.stream(args).map(StandInServer::join).toList();

        // Another plugin using the API
        Plugin example = () -> "ExamplePlugin";
        var api = new EconomySystemAPI(example);
        var events = new CountDownLatch(2);
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onTransaction(AccountingTransactionEventDTO event) {
                System.out.println("Transaction event: " + event.getTransactionDto());
                events.countDown();
            }
        }, example);
        var personal = BankingAccountTypeEnum.PERSONAL;
        var first = players.get(0).getUniqueId();
        api.deposit(first, personal, new BigDecimal("100"), "Welcome money").join();
        api.transfer(first, personal, players.get(1).getUniqueId(), personal, new BigDecimal("30"), "Gift").join();
        events.await(5, TimeUnit.SECONDS);
        for (var i = 0; i < args.length; i++) {
            System.out.println(args[i] + ": " + api.getAccounts(players.get(i).getUniqueId()).join());
        }
    }
}
