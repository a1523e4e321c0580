/*
 * Republishes an accounting transaction event as an asynchronous Bukkit event that carries data
 * objects, so listeners get the transaction and the standing order or loan that caused it, if any.
 * Passing true to Event marks it async, so Bukkit expects it to be fired off the main server
 * thread.
 */
package enterprises.iwakura.economysystem.api.events;

import enterprises.iwakura.economysystem.api.dto.AccountingTransactionDTO;
import enterprises.iwakura.economysystem.api.dto.LoanDTO;
import enterprises.iwakura.economysystem.api.dto.StandingOrderDTO;

import gol.economy.event.AccountingTransactionEvent;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class AccountingTransactionEventDTO extends Event {
    /**
     * Bukkit finds listeners through the static getHandlerList, so it and getHandlers must return
     * this one shared list.
     */
    private static final HandlerList handlers = new HandlerList();
    private final AccountingTransactionDTO transactionDto;
    private final StandingOrderDTO causedByStandingOrder;
    private final LoanDTO causedByLoan;
    private final boolean silent;

    public AccountingTransactionEventDTO(AccountingTransactionDTO transactionDto, StandingOrderDTO causedByStandingOrder, LoanDTO causedByLoan, boolean silent) {
        super(true);
        this.transactionDto = transactionDto;
        this.causedByStandingOrder = causedByStandingOrder;
        this.causedByLoan = causedByLoan;
        this.silent = silent;
    }

    public static HandlerList getHandlerList() {
        return AccountingTransactionEventDTO.handlers;
    }

    /**
     * The standing order and loan are null-checked first, so an event with no cause gets null
     * fields, which the isCausedBy methods test.
     */
    public static AccountingTransactionEventDTO fromEntity(AccountingTransactionEvent event) {
        return new AccountingTransactionEventDTO(
                AccountingTransactionDTO.fromEntity(event.getTransactionEntity()),
                event.getStandingOrderEntity() != null ? StandingOrderDTO.fromEntity(event.getStandingOrderEntity()) : null,
                event.getLoanEntity() != null ? LoanDTO.fromEntity(event.getLoanEntity()) : null,
                event.isSilent()
        );
    }

    @Override
    @NotNull
    public HandlerList getHandlers() {
        return AccountingTransactionEventDTO.handlers;
    }

    public boolean isCausedByStandingOrder() {
        return causedByStandingOrder != null;
    }


    public boolean isCausedByLoan() {
        return causedByLoan != null;
    }
}
