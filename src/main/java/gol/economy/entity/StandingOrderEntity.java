/*
 * Recurring payment run by BankingService.processGameDay: it pays amount from fromAccount to
 * toAccount every gameDayPeriod game days, and its note, with both accounts, identifies a unique
 * order.
 */
package gol.economy.entity;

import java.math.BigDecimal;
import java.time.OffsetDateTime;

import lombok.Data;

@Data
public class StandingOrderEntity {
    private Long id;
    private OffsetDateTime createdAt;
    private BankingAccountEntity fromAccount;
    private BankingAccountEntity toAccount;
    private BigDecimal amount;
    private int gameDayPeriod;
    /** Game days counted since the last payment. */
    private int gameDayProgression;
    private boolean fromAccountEntityMustBeOnline;
    private String note;
    private boolean silent;
}
