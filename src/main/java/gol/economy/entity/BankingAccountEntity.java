/*
 * Mutable account record that BankingService stores and updates in place; balance starts at zero.
 */
package gol.economy.entity;

import java.math.BigDecimal;
import java.util.UUID;

import lombok.Data;

@Data
public class BankingAccountEntity {
    private Long accountNumber;
    private UUID entityId;
    private BankingAccountType type;
    /** Set for infinite accounts only. */
    private String name;
    private BigDecimal balance = BigDecimal.ZERO;
}
