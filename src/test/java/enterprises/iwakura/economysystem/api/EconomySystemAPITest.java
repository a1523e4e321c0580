/*
 * JUnit tests that drive the economy through EconomySystemAPI, whose calls return
 * CompletableFutures, and check balances, standing orders and forwarded events. One enabled plugin
 * is shared by all tests. Forwarded events collect in a static queue that eventTo drains. Tests
 * call processGameDay directly rather than waiting for the game-day timer.
 */
package enterprises.iwakura.economysystem.api;

import static enterprises.iwakura.economysystem.api.dto.BankingAccountTypeEnum.INFINITE;
import static enterprises.iwakura.economysystem.api.dto.BankingAccountTypeEnum.PERSONAL;
import static java.math.BigDecimal.valueOf;
import static org.junit.jupiter.api.Assertions.*;

import enterprises.iwakura.economysystem.api.dto.BankingAccountDTO;
import enterprises.iwakura.economysystem.api.events.AccountingTransactionEventDTO;

import gol.economy.entity.BankingAccountType;
import gol.economy.exception.EntityDoesNotExistException;
import gol.economy.service.BankingService;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs on the plugin as the stand-in server enables it; each player is new, so tests share no account.
 */
class EconomySystemAPITest {
    /**
     * Shared by all tests, so eventTo skips other accounts' events rather than expecting the next
     * one to match.
     */
    private static final BlockingQueue<AccountingTransactionEventDTO> events = new LinkedBlockingQueue<>();
    private static EconomySystemAPI api;

    /**
     * Runs once; the listener registered here queues every AccountingTransactionEventDTO it
     * receives.
     */
    @BeforeAll
    static void enablePlugin() throws Exception {
        var plugin = StandInServer.enablePlugin();
        api = new EconomySystemAPI(plugin);
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onTransaction(AccountingTransactionEventDTO event) {
                events.add(event);
            }
        }, plugin);
    }

    /**
     * A fresh random name gives a new player, and the join opens that player's PERSONAL account.
     */
    private static UUID player() {
        return StandInServer.join(UUID.randomUUID().toString()).getUniqueId();
    }

    /**
     * Gives the new player a starting balance through a deposit, which also books a transaction.
     */
    private static UUID player(long balance) {
        var id = player();
        api.deposit(id, PERSONAL, valueOf(balance), "Start").join();
        return id;
    }

    private static BankingAccountDTO account(UUID id) {
        return api.getAccount(id, PERSONAL).join();
    }

    /**
     * API failures surface through join as CompletionException; the tests check its cause.
     */
    private static Throwable failure(CompletableFuture<?> future) {
        return assertThrows(CompletionException.class, future::join).getCause();
    }

    /** The next forwarded event whose transaction credits the account. */
    private static AccountingTransactionEventDTO eventTo(BankingAccountDTO account) throws InterruptedException {
        // Waits up to 5 seconds for each event; a timeout fails through assertNotNull instead of
        // blocking forever.
        while (true) {
            var event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(event, "no event for account " + account.getAccountNumber());
            var to = event.getTransactionDto().getToAccount();
            // Events for other accounts, and withdrawals with no target, are skipped.
            if (to != null && to.getAccountNumber().equals(account.getAccountNumber())) return event;
        }
    }

    @Test
    void aJoiningPlayerGetsOneEmptyPersonalAccount() {
        var name = UUID.randomUUID().toString();
        var id = StandInServer.join(name).getUniqueId();
        // Joining again under the same name must not open a second account, as the size check
        // below proves.
        StandInServer.join(name);
        var accounts = api.getAccounts(id).join();
        assertEquals(1, accounts.size());
        assertEquals(account(id), accounts.get(0));
        assertEquals(valueOf(0), accounts.get(0).getBalance());
        assertEquals(id, accounts.get(0).getEntityId());
        // An unknown owner gets an empty list rather than a failed future.
        assertTrue(api.getAccounts(UUID.randomUUID()).join().isEmpty());
    }

    @Test
    void depositByOwner() {
        var id = player();
        // The API returns the booked transaction, so its detail is the one passed in.
        assertEquals("Wage", api.deposit(id, PERSONAL, valueOf(100), "Wage").join().getDetail());
        assertEquals(valueOf(100), account(id).getBalance());
    }

    @Test
    void depositByNumber() {
        var number = account(player()).getAccountNumber();
        var transaction = api.deposit(number, valueOf(5), "Wage").join();
        assertNull(transaction.getFromAccount());
        // valueOf(5) prints as 5, so the text matches book's deposit format.
        assertEquals("Deposit of 5 to account " + number, transaction.getVerboseDetail());
    }

    @Test
    void withdrawByOwner() {
        var id = player(100);
        api.withdraw(id, PERSONAL, valueOf(40), "Fee").join();
        assertEquals(valueOf(60), account(id).getBalance());
    }

    @Test
    void withdrawByNumber() {
        var account = account(player(100));
        var transaction = api.withdraw(account.getAccountNumber(), valueOf(40), "Fee").join();
        assertNull(transaction.getToAccount());
        // The transaction's account copy shows the balance after the move: 100 - 40 = 60.
        assertEquals(valueOf(60), transaction.getFromAccount().getBalance());
        assertEquals("Withdrawal of 40 from account " + account.getAccountNumber(), transaction.getVerboseDetail());
    }

    @Test
    void transferByOwner() {
        var from = player(100);
        var to = player();
        api.transfer(from, PERSONAL, to, PERSONAL, valueOf(30), "Gift").join();
        // The payer keeps 100 - 30 = 70 and the payee receives 30.
        assertEquals(valueOf(70), account(from).getBalance());
        assertEquals(valueOf(30), account(to).getBalance());
    }

    @Test
    void transferByNumber() {
        var from = account(player(100)).getAccountNumber();
        var to = account(player()).getAccountNumber();
        var transaction = api.transfer(from, to, valueOf(30), "Gift").join();
        assertEquals(valueOf(30), transaction.getToAccount().getBalance());
        assertEquals("Transfer of 30 from account " + from + " to account " + to, transaction.getVerboseDetail());
    }

    @Test
    void transactionsAreForwardedAsEvents() throws InterruptedException {
        var account = account(player());
        api.deposit(account.getAccountNumber(), valueOf(7), "Wage").join();
        // Waits for the event crediting this account, skipping those from other tests.
        var event = eventTo(account);
        assertEquals(valueOf(7), event.getTransactionDto().getAmount());
        // A direct deposit has no standing order or loan behind it and is not silent.
        assertFalse(event.isCausedByStandingOrder() || event.isCausedByLoan() || event.isSilent());
    }

    @Test
    void basicStandingOrders() {
        var from = player();
        var to = player();
        var byOwner = api.createBasicStandingOrder(from, PERSONAL, to, PERSONAL, valueOf(5), 3, true, "Rent").join();
        // Basic orders never merge, so the same accounts and note give a second order.
        var byNumber = api.createBasicStandingOrder(account(from).getAccountNumber(), account(to).getAccountNumber(), valueOf(5), 3, true, "Rent").join();
        assertNotEquals(byOwner.getId(), byNumber.getId());
        assertEquals("5", byNumber.getAmount());
        // A new order starts with no game days counted.
        assertEquals(0, byNumber.getGameDayProgression());
        assertEquals(2, api.getStandingOrders(account(from).getAccountNumber()).join().size());
    }

    @Test
    void aUniqueStandingOrderTakesTheNewTermsOfTheSameAccountsAndNote() {
        var from = player();
        var to = player();
        var first = api.createUniqueStandingOrder(from, PERSONAL, to, PERSONAL, valueOf(5), 3, false, "Rent", false).join();
        // Same payer, target and note as first, given by number this time, so that order is
        // updated to amount 8 and period 4.
        var again = api.createUniqueStandingOrder(account(from).getAccountNumber(), account(to).getAccountNumber(), valueOf(8), 4, true, "Rent", true).join();
        // A different note makes a separate order, hence two orders in total.
        var other = api.createUniqueStandingOrder(from, PERSONAL, to, PERSONAL, valueOf(5), 3, false, "Food", false).join();
        assertEquals(first.getId(), again.getId());
        assertNotEquals(first.getId(), other.getId());
        assertEquals("8", again.getAmount());
        assertEquals(4, again.getGameDayPeriod());
        assertEquals(2, api.getStandingOrders(account(from).getAccountNumber()).join().size());
    }

    @Test
    void aUniqueStandingOrderToAnInfiniteAccountCreatesItOnce() {
        var from = player();
        var name = UUID.randomUUID().toString();
        var first = api.createUniqueStandingOrder(from, PERSONAL, name, valueOf(5), 3, false, "Tax", false).join();
        // The second call finds both the named INFINITE account and the existing Tax order, so
        // neither is created again.
        var again = api.createUniqueStandingOrder(from, PERSONAL, name, valueOf(6), 3, false, "Tax", false).join();
        var infinite = api.getInfiniteAccount(name).join();
        assertEquals(INFINITE, infinite.getType());
        assertEquals(infinite, first.getToAccount());
        assertEquals(first.getId(), again.getId());
    }

    @Test
    void standingOrdersAreFoundByTargetAndNote() {
        var from = account(player()).getAccountNumber();
        var to = account(player()).getAccountNumber();
        var other = account(player()).getAccountNumber();
        var rent = api.createBasicStandingOrder(from, to, valueOf(5), 3, false, "Rent").join();
        api.createBasicStandingOrder(from, to, valueOf(5), 3, false, "Food").join();
        api.createBasicStandingOrder(from, other, valueOf(5), 3, false, "Rent").join();
        assertEquals(3, api.getStandingOrders(from).join().size());
        // Only the order matching both target and note is returned, not the Food order nor the one
        // to other.
        assertEquals(List.of(rent), api.getStandingOrders(from, to, "Rent").join());
    }

    @Test
    void removeStandingOrderById() {
        var from = account(player()).getAccountNumber();
        var order = api.createBasicStandingOrder(from, account(player()).getAccountNumber(), valueOf(5), 3, false, "Rent").join();
        api.removeStandingOrderById(order.getId()).join();
        assertTrue(api.getStandingOrders(from).join().isEmpty());
        // Removing the same id a second time fails that future with EntityDoesNotExistException.
        assertInstanceOf(EntityDoesNotExistException.class, failure(api.removeStandingOrderById(order.getId())));
    }

    @Test
    void unknownAccountsFailTheFuture() {
        var unknown = UUID.randomUUID();
        var known = account(player(10)).getAccountNumber();
        // Long.MAX_VALUE serves as an account number no account holds; each of the four failures
        // arrives through its future, not as a thrown exception.
        for (var future : List.of(api.transfer(known, Long.MAX_VALUE, valueOf(1), "x"), api.deposit(unknown, PERSONAL, valueOf(1), "x"),
                api.getAccount(unknown, PERSONAL), api.getInfiniteAccount(unknown.toString()))) {
            assertInstanceOf(EntityDoesNotExistException.class, failure(future));
        }
    }

    @Test
    void aDebitBeyondTheBalanceFailsAndMovesNothing() {
        var from = player(10);
        var to = player();
        // 11 exceeds the balance of 10 by one, so both the withdrawal and the transfer are
        // refused.
        assertInstanceOf(IllegalStateException.class, failure(api.withdraw(from, PERSONAL, valueOf(11), "x")));
        assertInstanceOf(IllegalStateException.class, failure(api.transfer(from, PERSONAL, to, PERSONAL, valueOf(11), "x")));
        // Balances are unchanged because book throws before debiting.
        assertEquals(valueOf(10), account(from).getBalance());
        assertEquals(valueOf(0), account(to).getBalance());
    }

    @Test
    void anInfiniteAccountsBalanceIsNeitherCheckedNorChanged() {
        var name = UUID.randomUUID().toString();
        var to = player();
        // The unique standing order to a new name creates the INFINITE account used below.
        api.createUniqueStandingOrder(to, PERSONAL, name, valueOf(1), 1, false, "Tax", false).join();
        var infinite = api.getInfiniteAccount(name).join().getAccountNumber();
        // The INFINITE account pays 50 that it never held, and its balance stays 0.
        api.transfer(infinite, account(to).getAccountNumber(), valueOf(50), "Grant").join();
        assertEquals(valueOf(50), account(to).getBalance());
        assertEquals(valueOf(0), api.getInfiniteAccount(name).join().getBalance());
    }

    @Test
    void nonPositiveAmountsAndPeriodsAreRefused() {
        var from = player(10);
        var to = player();
        // Zero or negative amounts and a zero period each fail through the future with
        // IllegalArgumentException.
        for (var future : List.of(api.deposit(from, PERSONAL, valueOf(0), "x"), api.withdraw(from, PERSONAL, valueOf(-1), "x"),
                api.createBasicStandingOrder(from, PERSONAL, to, PERSONAL, valueOf(0), 1, false, "x"),
                api.createUniqueStandingOrder(from, PERSONAL, to, PERSONAL, valueOf(1), 0, false, "x", false))) {
            assertInstanceOf(IllegalArgumentException.class, failure(future));
        }
        // The refused calls leave the starting balance of 10 in place.
        assertEquals(valueOf(10), account(from).getBalance());
    }

    @Test
    void aNullNoteThrowsAtOnce() {
        // The call itself throws rather than its future, so assertThrows runs it directly.
        assertThrows(NullPointerException.class, () -> api.createBasicStandingOrder(1, 2, valueOf(1), 1, false, null));
        assertThrows(NullPointerException.class, () -> api.createUniqueStandingOrder(1, 2, valueOf(1), 1, false, null, false));
    }

    @Test
    void aStandingOrderPaysWhenItsPeriodIsReached() throws InterruptedException {
        var from = player(100);
        var to = account(player());
        // Period 2 and silent true: the first processed day only counts, the second pays.
        api.createUniqueStandingOrder(from, PERSONAL, to.getEntityId(), PERSONAL, valueOf(10), 2, false, "Rent", true).join();
        BankingService.INSTANCE.processGameDay();
        // After one day progression is 1, below the period of 2, so nothing has moved.
        assertEquals(valueOf(0), account(to.getEntityId()).getBalance());
        BankingService.INSTANCE.processGameDay();
        // The second day reaches the period: 100 - 10 = 90.
        assertEquals(valueOf(90), account(from).getBalance());
        var event = eventTo(to);
        assertTrue(event.isCausedByStandingOrder());
        // The order's silent flag is carried to the event.
        assertTrue(event.isSilent());
        // The order's note becomes the transaction's detail.
        assertEquals("Rent", event.getTransactionDto().getDetail());
    }

    @Test
    void aStandingOrderThatNeedsItsOwnerOnlineWaitsUntilTheOwnerJoins() {
        var name = UUID.randomUUID().toString();
        // The owner gets an id but has not joined, so the account is created directly and the
        // owner stays offline while days pass.
        var owner = StandInServer.playerId(name);
        BankingService.INSTANCE.createAccount(owner, BankingAccountType.PERSONAL);
        api.deposit(owner, PERSONAL, valueOf(100), "Start").join();
        api.createBasicStandingOrder(owner, PERSONAL, player(), PERSONAL, valueOf(10), 1, true, "Rent").join();
        BankingService.INSTANCE.processGameDay();
        // Two days with the owner offline: period 1 is reached each time, but the order waits, so
        // the balance stays 100.
        BankingService.INSTANCE.processGameDay();
        assertEquals(valueOf(100), account(owner).getBalance());
        StandInServer.join(name);
        // Once the owner has joined, the next day pays 10.
        BankingService.INSTANCE.processGameDay();
        assertEquals(valueOf(90), account(owner).getBalance());
    }
}
