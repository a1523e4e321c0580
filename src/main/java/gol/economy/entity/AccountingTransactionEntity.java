package gol.economy.entity;

import java.math.BigDecimal;
import java.time.OffsetDateTime;

import lombok.Data;

/**
 * A deposit has no fromAccount, a withdrawal no toAccount.
 */
@Data
public class AccountingTransactionEntity {
    private Long id;
    private OffsetDateTime createdAt;
    private BankingAccountEntity fromAccount;
    private BankingAccountEntity toAccount;
    private BigDecimal amount;
    private String detail;
    private String verboseDetail;
}
