/*
 * Loan of an amount tied to one account, mapped to LoanDTO.
 */
package gol.economy.entity;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class LoanEntity {
    private Long id;
    private BankingAccountEntity account;
    private BigDecimal amount;
}
