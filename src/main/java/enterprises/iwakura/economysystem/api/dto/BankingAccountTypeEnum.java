/*
 * Mirrors BankingAccountType by constant name; a constant missing on either side makes valueOf
 * throw IllegalArgumentException.
 */
package enterprises.iwakura.economysystem.api.dto;

import gol.economy.entity.BankingAccountType;

public enum BankingAccountTypeEnum {
    PERSONAL,
    INFINITE;

    public BankingAccountType toEntity() {
        return BankingAccountType.valueOf(name());
    }

    public static BankingAccountTypeEnum fromEntity(BankingAccountType type) {
        return valueOf(type.name());
    }
}
