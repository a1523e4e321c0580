/*
 * Bukkit event carrying one booked transaction, plus the standing order or loan that caused it.
 */
package gol.economy.event;

import gol.economy.entity.AccountingTransactionEntity;
import gol.economy.entity.LoanEntity;
import gol.economy.entity.StandingOrderEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired asynchronously for every transaction; standingOrderEntity and loanEntity are null where
 * the transaction has no such cause.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AccountingTransactionEvent extends Event {
    /**
     * Bukkit finds listeners through the static getHandlerList, so every instance shares this one
     * list.
     */
    private static final HandlerList handlers = new HandlerList();
    private final AccountingTransactionEntity transactionEntity;
    private final StandingOrderEntity standingOrderEntity;
    private final LoanEntity loanEntity;
    private final boolean silent;

    public AccountingTransactionEvent(AccountingTransactionEntity transactionEntity, StandingOrderEntity standingOrderEntity, LoanEntity loanEntity, boolean silent) {
        // Passing true marks the event asynchronous; Bukkit refuses to fire such events from the
        // main server thread.
        super(true);
        this.transactionEntity = transactionEntity;
        this.standingOrderEntity = standingOrderEntity;
        this.loanEntity = loanEntity;
        this.silent = silent;
    }

    /**
     * Bukkit requires this static method on each event class; getHandlers returns the same list.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return handlers;
    }
}
