package gol.economy.entity;

public enum BankingAccountType {
    PERSONAL,
    /** A named account whose balance is never checked nor changed. */
    INFINITE
}
