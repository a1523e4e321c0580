/*
 * Copies a stored accounting transaction into a flat Lombok data object, converting both account
 * ends through BankingAccountDTO.fromEntity.
 */
package enterprises.iwakura.economysystem.api.dto;

import gol.economy.entity.AccountingTransactionEntity;

import java.math.BigDecimal;
import java.time.OffsetDateTime;

import lombok.Data;

@Data
public class AccountingTransactionDTO {
    private Long id;
    private OffsetDateTime createdAt;
    private BankingAccountDTO fromAccount;
    private BankingAccountDTO toAccount;
    private BigDecimal amount;
    private String detail;
    private String verboseDetail;

    /**
     * Returns null for a null entity; otherwise each field is read once from the entity, and the
     * amount and timestamp keep their BigDecimal and OffsetDateTime types.
     */
    public static AccountingTransactionDTO fromEntity(AccountingTransactionEntity entity) {
        if (entity == null) return null;
        var dto = new AccountingTransactionDTO();
        dto.id = entity.getId();
        dto.createdAt = entity.getCreatedAt();
        dto.fromAccount = BankingAccountDTO.fromEntity(entity.getFromAccount());
        dto.toAccount = BankingAccountDTO.fromEntity(entity.getToAccount());
        dto.amount = entity.getAmount();
        dto.detail = entity.getDetail();
        dto.verboseDetail = entity.getVerboseDetail();
        return dto;
    }
}
