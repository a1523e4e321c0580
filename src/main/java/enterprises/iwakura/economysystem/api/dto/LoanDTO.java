/*
 * API copy of a loan; fromEntity needs a non-null entity, while a null account on it maps to a
 * null account DTO.
 */
package enterprises.iwakura.economysystem.api.dto;

import gol.economy.entity.LoanEntity;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class LoanDTO {
    private Long id;
    private BankingAccountDTO account;
    private BigDecimal amount;

    public static LoanDTO fromEntity(LoanEntity entity) {
        var dto = new LoanDTO();
        dto.id = entity.getId();
        dto.account = BankingAccountDTO.fromEntity(entity.getAccount());
        dto.amount = entity.getAmount();
        return dto;
    }
}
