/*
 * Keeps accounts and standing orders in insertion-ordered maps, with numbers and ids counted up
 * from 1. Every public method locks the instance, so the private lookups and book run under that
 * same lock; processGameDay, called by the plugin's timer, locks it too. Transfers, deposits and
 * withdrawals resolve accounts by number or by owner and type, then all go through book, which
 * checks and moves balances, records the transaction and fires the event. Standing orders are
 * created or updated through saveStandingOrder and paid by processGameDay through book.
 */
package gol.economy.service;

import gol.economy.entity.AccountingTransactionEntity;
import gol.economy.entity.BankingAccountEntity;
import gol.economy.entity.BankingAccountType;
import gol.economy.entity.StandingOrderEntity;
import gol.economy.event.AccountingTransactionEvent;
import gol.economy.exception.EntityDoesNotExistException;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.bukkit.Bukkit;

/**
 * Accounts and standing orders, held in memory. Every money move fires an AccountingTransactionEvent.
 */
@Slf4j
public class BankingService {
    /**
     * Shared instance called by the plugin and the tests; the synchronized methods lock on it.
     */
    public static final BankingService INSTANCE = new BankingService();

    /**
     * Keyed by account number; LinkedHashMap keeps creation order, so lookups ending in findFirst
     * return the earliest matching account.
     */
    private final Map<Long, BankingAccountEntity> accounts = new LinkedHashMap<>();
    /**
     * Keyed by order id, in creation order, which is also the order processGameDay visits them in.
     */
    private final Map<Long, StandingOrderEntity> standingOrders = new LinkedHashMap<>();
    /**
     * Pre-increment makes the first account number 1.
     */
    private long lastAccountNumber;
    /**
     * Transaction and order ids start at 1 the same way.
     */
    private long lastTransactionId;
    private long lastStandingOrderId;

    /**
     * Adds an account with the next number and a zero balance; it does not look for an existing
     * account of the same owner and type, so the join handler checks first.
     */
    public synchronized BankingAccountEntity createAccount(UUID entityId, BankingAccountType type) {
        var account = new BankingAccountEntity();
        account.setAccountNumber(++lastAccountNumber);
        account.setEntityId(entityId);
        account.setType(type);
        accounts.put(account.getAccountNumber(), account);
        return account;
    }

    /**
     * Linear scan in creation order; the list cannot be modified, but its entities are the stored
     * ones, so changing them changes the bank's state.
     */
    public synchronized List<BankingAccountEntity> getAccountsForEntityId(UUID entityId) {
        return accounts.values().stream().filter(account -> entityId.equals(account.getEntityId())).toList();
    }

    /**
     * Returns the earliest account of that type for the owner.
     */
    public synchronized Optional<BankingAccountEntity> getAccountForEntityId(UUID entityId, BankingAccountType type) {
        return getAccountsForEntityId(entityId).stream().filter(account -> account.getType() == type).findFirst();
    }

    /**
     * Matches INFINITE accounts by name; createUniqueStandingOrder, the only shown creator of
     * INFINITE accounts, names them before releasing the lock.
     */
    public synchronized Optional<BankingAccountEntity> getInfiniteAccount(String name) {
        return accounts.values().stream()
                .filter(account -> account.getType() == BankingAccountType.INFINITE && account.getName().equals(name))
                .findFirst();
    }

    /**
     * Both lookups run before book, so an unknown account throws EntityDoesNotExistException
     * before any balance moves; this overload is never silent.
     */
    public synchronized AccountingTransactionEntity transfer(UUID fromEntity, BankingAccountType fromType, UUID toEntity, BankingAccountType toType,
                                                             BigDecimal amount, String detail) {
        return book(account(fromEntity, fromType), account(toEntity, toType), amount, detail, null, false);
    }

    public synchronized AccountingTransactionEntity transfer(long fromAccountNumber, long toAccountNumber, BigDecimal amount, String detail, boolean silent) {
        return book(account(fromAccountNumber), account(toAccountNumber), amount, detail, null, silent);
    }

    /**
     * A withdrawal books with no target: the amount leaves the account and goes nowhere.
     */
    public synchronized AccountingTransactionEntity withdrawBalance(long accountNumber, BigDecimal amount, String detail, boolean silent) {
        return book(account(accountNumber), null, amount, detail, null, silent);
    }

    public synchronized AccountingTransactionEntity withdrawBalance(UUID entityId, BankingAccountType type, BigDecimal amount, String detail, boolean silent) {
        return book(account(entityId, type), null, amount, detail, null, silent);
    }

    /**
     * A deposit books with no source, so the amount is created and no balance check applies.
     */
    public synchronized AccountingTransactionEntity depositBalance(long accountNumber, BigDecimal amount, String detail, boolean silent) {
        return book(null, account(accountNumber), amount, detail, null, silent);
    }

    public synchronized AccountingTransactionEntity depositBalance(UUID entityId, BankingAccountType type, BigDecimal amount, String detail, boolean silent) {
        return book(null, account(entityId, type), amount, detail, null, silent);
    }

    /**
     * Basic orders always add a new order, even where the same accounts and note already have one.
     */
    public synchronized StandingOrderEntity createBasicStandingOrder(long fromAccountNumber, long toAccountNumber, BigDecimal amount, int gameDayPeriod,
                                                                     boolean fromAccountEntityMustBeOnline, String note, boolean silent) {
        return saveStandingOrder(account(fromAccountNumber), account(toAccountNumber), amount, gameDayPeriod, fromAccountEntityMustBeOnline, note, silent, false);
    }

    public synchronized StandingOrderEntity createBasicStandingOrder(UUID fromEntity, BankingAccountType fromType, UUID toEntity, BankingAccountType toType,
                                                                     BigDecimal amount, int gameDayPeriod, boolean fromAccountEntityMustBeOnline, String note, boolean silent) {
        return saveStandingOrder(account(fromEntity, fromType), account(toEntity, toType), amount, gameDayPeriod, fromAccountEntityMustBeOnline, note, silent, false);
    }

    /**
     * Unique orders reuse an existing order with the same payer, target and note, updating its
     * terms.
     */
    public synchronized StandingOrderEntity createUniqueStandingOrder(long fromAccountNumber, long toAccountNumber, BigDecimal amount, int gameDayPeriod,
                                                                      boolean fromAccountEntityMustBeOnline, String uniqueNote, boolean silent) {
        return saveStandingOrder(account(fromAccountNumber), account(toAccountNumber), amount, gameDayPeriod, fromAccountEntityMustBeOnline, uniqueNote, silent, true);
    }

    public synchronized StandingOrderEntity createUniqueStandingOrder(UUID fromEntity, BankingAccountType fromType, UUID toEntity, BankingAccountType toType,
                                                                      BigDecimal amount, int gameDayPeriod, boolean fromAccountEntityMustBeOnline, String uniqueNote, boolean silent) {
        return saveStandingOrder(account(fromEntity, fromType), account(toEntity, toType), amount, gameDayPeriod, fromAccountEntityMustBeOnline, uniqueNote, silent, true);
    }

    /**
     * Pays the INFINITE account of that name, which is created where there is none.
     */
    public synchronized StandingOrderEntity createUniqueStandingOrder(UUID fromEntity, BankingAccountType fromType, String infiniteAccountName,
                                                                      BigDecimal amount, int gameDayPeriod, boolean fromAccountEntityMustBeOnline, String uniqueNote, boolean silent) {
        // The payer is resolved first, so an unknown payer throws before any INFINITE account is
        // created.
        var from = account(fromEntity, fromType);
        // Creation and naming run under this method's lock, so getInfiniteAccount cannot see the
        // account without its name.
        var to = getInfiniteAccount(infiniteAccountName).orElseGet(() -> {
            var account = createAccount(null, BankingAccountType.INFINITE);
            account.setName(infiniteAccountName);
            return account;
        });
        return saveStandingOrder(from, to, amount, gameDayPeriod, fromAccountEntityMustBeOnline, uniqueNote, silent, true);
    }

    /**
     * Orders in creation order whose payer has that number; an unknown number gives an empty list,
     * not an exception.
     */
    public synchronized List<StandingOrderEntity> getStandingOrders(long fromAccountNumber) {
        return standingOrders.values().stream().filter(order -> order.getFromAccount().getAccountNumber() == fromAccountNumber).toList();
    }

    /**
     * Exact match on target and note, which saveStandingOrder uses to find the order a unique save
     * updates.
     */
    public synchronized List<StandingOrderEntity> getStandingOrders(long fromAccountNumber, long toAccountNumber, String note) {
        return getStandingOrders(fromAccountNumber).stream()
                .filter(order -> order.getToAccount().getAccountNumber() == toAccountNumber && order.getNote().equals(note))
                .toList();
    }

    /**
     * Map.remove returns null when nothing was stored, so an unknown id throws rather than passing
     * silently.
     */
    public synchronized void removeStandingOrderById(long standingOrderId) {
        if (standingOrders.remove(standingOrderId) == null) throw new EntityDoesNotExistException("standing order", standingOrderId);
    }

    /**
     * Runs once a game day: each standing order whose period is reached pays, unless its owner
     * must be online and is not, in which case it waits for the next game day.
     */
    public synchronized void processGameDay() {
        for (var order : standingOrders.values()) {
            // Example: period 2 from 0: on the first day 1 < 2, so it only counts; on the second 2
            // is not < 2, so it pays and resets to 0.
            var progression = order.getGameDayProgression() + 1;
            if (progression < order.getGameDayPeriod()) {
                order.setGameDayProgression(progression);
                continue;
            }
            // Progression is left unchanged, so the next day reaches the period again and retries;
            // the order pays on the first processed day its owner is online.
            if (order.isFromAccountEntityMustBeOnline() && Bukkit.getPlayer(order.getFromAccount().getEntityId()) == null) continue;
            // A failing payment, such as a refused balance check, is logged and does not stop the
            // other orders.
            try {
                book(order.getFromAccount(), order.getToAccount(), order.getAmount(), order.getNote(), order, order.isSilent());
            } catch (RuntimeException e) {
                log.warn("Standing order {} could not pay: {}", order.getId(), e.getMessage());
            }
            // Reset also after a failed payment, so the order waits a full period before trying
            // again.
            order.setGameDayProgression(0);
        }
    }

    /**
     * Number lookup shared by the public methods; a miss throws with the number rather than
     * returning null.
     */
    private BankingAccountEntity account(long accountNumber) {
        var account = accounts.get(accountNumber);
        if (account == null) throw new EntityDoesNotExistException("account", accountNumber);
        return account;
    }

    /**
     * Uses the earliest matching account; a miss lists the owner and type in the message.
     */
    private BankingAccountEntity account(UUID entityId, BankingAccountType type) {
        return getAccountForEntityId(entityId, type).orElseThrow(() -> new EntityDoesNotExistException("account", entityId, type));
    }

    /**
     * Debits from and credits to, either of which is null for a deposit or a withdrawal, and fires
     * the event. An INFINITE account's balance is neither checked nor changed.
     */
    private AccountingTransactionEntity book(BankingAccountEntity from, BankingAccountEntity to, BigDecimal amount, String detail,
                                             StandingOrderEntity standingOrder, boolean silent) {
        // Checked here because every money move, standing orders included, passes through book.
        requirePositive(amount);
        // Example: balance 10, amount 11: compareTo gives -1 and it throws before either account
        // changes; amount 10 is allowed and leaves 0.
        if (from != null && from.getType() != BankingAccountType.INFINITE) {
            if (from.getBalance().compareTo(amount) < 0) {
                throw new IllegalStateException("Account " + from.getAccountNumber() + " holds " + from.getBalance() + ", less than " + amount);
            }
            from.setBalance(from.getBalance().subtract(amount));
        }
        // When from and to are the same PERSONAL account, the subtract and the add cancel out.
        if (to != null && to.getType() != BankingAccountType.INFINITE) to.setBalance(to.getBalance().add(amount));
        var transaction = new AccountingTransactionEntity();
        // Ids are taken only after the checks pass, so refused moves leave no gaps in the
        // sequence.
        transaction.setId(++lastTransactionId);
        transaction.setCreatedAt(OffsetDateTime.now());
        transaction.setFromAccount(from);
        transaction.setToAccount(to);
        transaction.setAmount(amount);
        transaction.setDetail(detail);
        // Chooses the text by which side is null; amount 30 from account 3 to 4 gives "Transfer of
        // 30 from account 3 to account 4".
        transaction.setVerboseDetail(from == null ? "Deposit of %s to account %d".formatted(amount, to.getAccountNumber())
                : to == null ? "Withdrawal of %s from account %d".formatted(amount, from.getAccountNumber())
                : "Transfer of %s from account %d to account %d".formatted(amount, from.getAccountNumber(), to.getAccountNumber()));
        // Fired under the lock and after the balances change, so listeners see the new balances;
        // book passes no loan.
        Bukkit.getPluginManager().callEvent(new AccountingTransactionEvent(transaction, standingOrder, null, silent));
        return transaction;
    }

    /**
     * A unique order replaces the terms of the order with the same accounts and note, where there
     * is one.
     */
    private StandingOrderEntity saveStandingOrder(BankingAccountEntity from, BankingAccountEntity to, BigDecimal amount, int gameDayPeriod,
                                                  boolean fromAccountEntityMustBeOnline, String note, boolean silent, boolean unique) {
        // Amount and period are checked before any lookup or insert, so a refused call stores no
        // order.
        requirePositive(amount);
        if (gameDayPeriod <= 0) throw new IllegalArgumentException("The game day period must be positive, not " + gameDayPeriod);
        // Only unique saves look for an existing order; basic saves always start a new one.
        var order = !unique ? null : getStandingOrders(from.getAccountNumber(), to.getAccountNumber(), note).stream().findFirst().orElse(null);
        if (order == null) {
            // Id, creation time, accounts and note are set only for a new order, so an updated
            // unique order keeps them and its gameDayProgression.
            order = new StandingOrderEntity();
            order.setId(++lastStandingOrderId);
            order.setCreatedAt(OffsetDateTime.now());
            order.setFromAccount(from);
            order.setToAccount(to);
            order.setNote(note);
            standingOrders.put(order.getId(), order);
        }
        // Terms are set on new and reused orders alike: a second unique save with 8 and period 4
        // changes the first order to those values.
        order.setAmount(amount);
        order.setGameDayPeriod(gameDayPeriod);
        order.setFromAccountEntityMustBeOnline(fromAccountEntityMustBeOnline);
        order.setSilent(silent);
        return order;
    }

    /**
     * signum rejects zero and negatives alike, so both 0 and -1 throw.
     */
    private static void requirePositive(BigDecimal amount) {
        if (amount.signum() <= 0) throw new IllegalArgumentException("The amount must be positive, not " + amount);
    }
}
