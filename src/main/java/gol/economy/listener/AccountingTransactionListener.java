/*
 * Relays each AccountingTransactionEvent to one settable static consumer, or drops it while none
 * is set.
 */
package gol.economy.listener;

import gol.economy.event.AccountingTransactionEvent;

import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class AccountingTransactionListener implements Listener {
    /** Set by EconomySystemAPI to forward transactions to other plugins. */
    public static Consumer<AccountingTransactionEvent> apiEventConsumer;

    @EventHandler
    public void onAccountingTransaction(AccountingTransactionEvent event) {
        // One read of the field, so the null check and the call see the same consumer.
        var consumer = apiEventConsumer;
        if (consumer != null) consumer.accept(event);
    }
}
