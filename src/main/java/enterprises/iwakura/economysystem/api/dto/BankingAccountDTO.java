/*
 * Snapshot of a banking account for API callers: fromEntity copies each field from
 * BankingAccountEntity and maps the type by constant name, so later balance changes on the entity
 * do not reach an existing DTO.
 */
package enterprises.iwakura.economysystem.api.dto;

import gol.economy.entity.BankingAccountEntity;

import java.math.BigDecimal;
import java.util.UUID;

import lombok.Data;

@Data
public class BankingAccountDTO {
    private Long accountNumber;
    private UUID entityId;
    private BankingAccountTypeEnum type;
    private String name;
    private BigDecimal balance;

    /**
     * A null entity maps to null.
     */
    public static BankingAccountDTO fromEntity(BankingAccountEntity entity) {
        if (entity == null) return null;
        var dto = new BankingAccountDTO();
        dto.accountNumber = entity.getAccountNumber();
        dto.entityId = entity.getEntityId();
        dto.type = BankingAccountTypeEnum.fromEntity(entity.getType());
        dto.name = entity.getName();
        dto.balance = entity.getBalance();
        return dto;
    }
}
