/*
 * Turns a standing-order entity into a data object whose timestamp and amount are strings made by
 * toString. The two accounts go through BankingAccountDTO.fromEntity, and the scheduling counters,
 * online flag and note are copied as they are.
 */
package enterprises.iwakura.economysystem.api.dto;

import gol.economy.entity.StandingOrderEntity;

import lombok.Data;

@Data
public class StandingOrderDTO {
    private Long id;
    private String createdAt;
    private BankingAccountDTO fromAccount;
    private BankingAccountDTO toAccount;
    private String amount;
    private int gameDayPeriod;
    private int gameDayProgression;
    private boolean fromAccountEntityMustBeOnline;
    private String note;

    public static StandingOrderDTO fromEntity(StandingOrderEntity entity) {
        if (entity == null) return null;
        var dto = new StandingOrderDTO();
        dto.id = entity.getId();
        // The entity must have a non-null creation time and amount, because toString is called on
        // both; only the entity itself is null-checked.
        dto.createdAt = entity.getCreatedAt().toString();
        dto.fromAccount = BankingAccountDTO.fromEntity(entity.getFromAccount());
        dto.toAccount = BankingAccountDTO.fromEntity(entity.getToAccount());
        dto.amount = entity.getAmount().toString();
        dto.gameDayPeriod = entity.getGameDayPeriod();
        dto.gameDayProgression = entity.getGameDayProgression();
        dto.fromAccountEntityMustBeOnline = entity.isFromAccountEntityMustBeOnline();
        dto.note = entity.getNote();
        return dto;
    }
}
