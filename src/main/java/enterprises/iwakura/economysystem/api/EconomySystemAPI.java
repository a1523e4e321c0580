/*
 * Exposes the economy's banking operations to other server plugins through futures that are
 * completed off the calling thread. Every public method follows the same path: it creates an
 * uncompleted CompletableFuture and hands a labelled task to AsyncUtils.runAsync. Inside that task
 * it tags the span with the calling plugin's name, logs the request, calls the shared
 * BankingService.INSTANCE and converts the returned entity or entities to API DTOs before
 * completing the future. Failures are routed back through
 * completableFuture::completeExceptionally. The constructor also installs a process-wide static
 * hook on AccountingTransactionListener, so the listener's transactions are republished as async
 * API events.
 */
package enterprises.iwakura.economysystem.api;

import enterprises.iwakura.economysystem.api.dto.AccountingTransactionDTO;
import enterprises.iwakura.economysystem.api.dto.BankingAccountDTO;
import enterprises.iwakura.economysystem.api.dto.BankingAccountTypeEnum;
import enterprises.iwakura.economysystem.api.dto.StandingOrderDTO;
import enterprises.iwakura.economysystem.api.events.AccountingTransactionEventDTO;

import gol.economy.entity.BankingAccountEntity;
import gol.economy.exception.EntityDoesNotExistException;
import gol.economy.listener.AccountingTransactionListener;
import gol.economy.service.BankingService;
import gol.economy.utils.AsyncUtils;
import gol.economy.utils.SentryIntegration;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.Data;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.bukkit.plugin.Plugin;

/**
 * Lombok generates getPlugin, plus equals, hashCode and toString, all based on the single plugin
 * field.
 */
@Data
@Slf4j
public class EconomySystemAPI {

    /**
     * The plugin using this API. Its name is recorded under the "external_plugin" span key and in
     * every debug line, so each operation is attributed to that caller.
     */
    private final Plugin plugin;

    /**
     * The listener's apiEventConsumer is a static field, so every construction overwrites the hook
     * that any earlier instance installed. The installed lambda does not capture this instance.
     */
    public EconomySystemAPI(Plugin plugin) {
        this.plugin = plugin;
        // Forward accounting transactions to API consumers as async events
        AccountingTransactionListener.apiEventConsumer = event -> {
            // fromEntity runs on the listener's thread, because it is evaluated as the argument.
            // Only the already-converted DTO is handed to callEventAsync for dispatch.
            AsyncUtils.callEventAsync(AccountingTransactionEventDTO.fromEntity(event));
        };
    }

    /**
     * Resolves both accounts by owner UUID and account type rather than by account number.
     * toEntity maps each API enum to the type BankingService expects. Because that mapping runs
     * inside the task, a null type throws on the worker thread, not in the caller's thread.
     */
    public CompletableFuture<AccountingTransactionDTO> transfer(UUID fromEntity, BankingAccountTypeEnum fromEntityAccountType,
                                                 UUID toEntity, BankingAccountTypeEnum toEntityAccountType,
                                                 BigDecimal amount, String detail) {
        // The future is created before scheduling so that it can be returned at once. It stays
        // pending until the task calls complete, or until the error handler passes it to
        // completeExceptionally.
        var completableFuture = new CompletableFuture<AccountingTransactionDTO>();
        // Each method passes its own label to runAsync. The two getStandingOrders overloads are
        // the exception: they share one label, so that label alone cannot tell them apart.
        AsyncUtils.runAsync("external_plugin_transfer_1", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is transferring {} from {}[{}] to {}[{}]", plugin.getName(), amount, fromEntity, fromEntityAccountType, toEntity, toEntityAccountType);
            var transaction = BankingService.INSTANCE.transfer(fromEntity, fromEntityAccountType.toEntity(), toEntity, toEntityAccountType.toEntity(), amount, detail);
            // Callers receive AccountingTransactionDTO and never the internal transaction entity.
            // Conversion happens inside the task, so an exception thrown by fromEntity follows the
            // same failure path as one thrown by the service.
            completableFuture.complete(AccountingTransactionDTO.fromEntity(transaction));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * This overload addresses accounts directly by number. The trailing false is the same fixed
     * constant that withdraw, deposit and basic standing-order creation pass in that position.
     */
    public CompletableFuture<AccountingTransactionDTO> transfer(Long fromAccountNumber, Long toAccountNumber, BigDecimal amount, String detail) {
        var completableFuture = new CompletableFuture<AccountingTransactionDTO>();
        AsyncUtils.runAsync("external_plugin_transfer_2", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is transferring {} from {} to {}", plugin.getName(), amount, fromAccountNumber, toAccountNumber);
            // Unlike the UUID overload, this call passes the extra false argument to
            // BankingService.transfer.
            var transaction = BankingService.INSTANCE.transfer(fromAccountNumber, toAccountNumber, amount, detail, false);
            completableFuture.complete(AccountingTransactionDTO.fromEntity(transaction));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * Withdraws from an account chosen by its number. The transaction DTO that the service returns
     * completes the future.
     */
    public CompletableFuture<AccountingTransactionDTO> withdraw(Long accountNumber, BigDecimal amount, String detail) {
        var completableFuture = new CompletableFuture<AccountingTransactionDTO>();
        AsyncUtils.runAsync("external_plugin_withdraw_1", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is withdrawing {} from {}", plugin.getName(), amount, accountNumber);
            // The fourth argument is the same fixed false used by the other account-number
            // operations.
            var transaction = BankingService.INSTANCE.withdrawBalance(accountNumber, amount, detail, false);
            completableFuture.complete(AccountingTransactionDTO.fromEntity(transaction));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * Same as the account-number withdraw, except that the account is located by owner UUID and
     * the API account type, after mapping the type through toEntity.
     */
    public CompletableFuture<AccountingTransactionDTO> withdraw(UUID entity, BankingAccountTypeEnum type, BigDecimal amount, String detail) {
        var completableFuture = new CompletableFuture<AccountingTransactionDTO>();
        AsyncUtils.runAsync("external_plugin_withdraw_2", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is withdrawing {} from {}[{}]", plugin.getName(), amount, entity, type);
            var transaction = BankingService.INSTANCE.withdrawBalance(entity, type.toEntity(), amount, detail, false);
            completableFuture.complete(AccountingTransactionDTO.fromEntity(transaction));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * Deposits into an account chosen by number. It mirrors the withdraw overload, calling
     * depositBalance with the same fixed false flag.
     */
    public CompletableFuture<AccountingTransactionDTO> deposit(Long accountNumber, BigDecimal amount, String detail) {
        var completableFuture = new CompletableFuture<AccountingTransactionDTO>();
        AsyncUtils.runAsync("external_plugin_deposit_1", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is depositing {} to {}", plugin.getName(), amount, accountNumber);
            var transaction = BankingService.INSTANCE.depositBalance(accountNumber, amount, detail, false);
            completableFuture.complete(AccountingTransactionDTO.fromEntity(transaction));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * Deposits into the account that the given owner holds under the given type. The type is
     * converted with toEntity inside the task.
     */
    public CompletableFuture<AccountingTransactionDTO> deposit(UUID entity, BankingAccountTypeEnum type, BigDecimal amount, String detail) {
        var completableFuture = new CompletableFuture<AccountingTransactionDTO>();
        AsyncUtils.runAsync("external_plugin_deposit_2", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is depositing {} to {}[{}]", plugin.getName(), amount, entity, type);
            var transaction = BankingService.INSTANCE.depositBalance(entity, type.toEntity(), amount, detail, false);
            completableFuture.complete(AccountingTransactionDTO.fromEntity(transaction));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }

    /**
     * Returns every account the service reports for the entity. If the entity has none, the future
     * completes with an empty list. Stream.toList produces an unmodifiable list, so callers cannot
     * add to or remove from the result. Unlike most methods here, it writes no debug line.
     */
    public CompletableFuture<List<BankingAccountDTO>> getAccounts(UUID entityId) {
        var completableFuture = new CompletableFuture<List<BankingAccountDTO>>();
        AsyncUtils.runAsync("external_plugin_get_accounts", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            List<BankingAccountEntity> accounts = BankingService.INSTANCE.getAccountsForEntityId(entityId);
            completableFuture.complete(accounts.stream().map(BankingAccountDTO::fromEntity).toList());
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * A missing account does not complete the future with null. The empty Optional throws
     * EntityDoesNotExistException inside the task, and that exception fails the future.
     */
    public CompletableFuture<BankingAccountDTO> getAccount(UUID entityId, BankingAccountTypeEnum accountType) {
        var completableFuture = new CompletableFuture<BankingAccountDTO>();
        AsyncUtils.runAsync("external_plugin_get_account", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            // The exception carries "account" together with the entity UUID and the requested API
            // type, so the failure identifies exactly which lookup came up empty.
            BankingAccountEntity account = BankingService.INSTANCE.getAccountForEntityId(entityId, accountType.toEntity())
                    .orElseThrow(() -> new EntityDoesNotExistException("account", entityId, accountType));
            completableFuture.complete(BankingAccountDTO.fromEntity(account));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * Looks up an infinite account by its name. An absent name fails the future with
     * EntityDoesNotExistException labelled "infinite account", not a null result.
     */
    public CompletableFuture<BankingAccountDTO> getInfiniteAccount(String name) {
        var completableFuture = new CompletableFuture<BankingAccountDTO>();
        AsyncUtils.runAsync("external_plugin_get_infinite_account", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is getting infinite account for name {}", plugin.getName(), name);
            BankingAccountEntity account = BankingService.INSTANCE.getInfiniteAccount(name)
                    .orElseThrow(() -> new EntityDoesNotExistException("infinite account", name));
            completableFuture.complete(BankingAccountDTO.fromEntity(account));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    public CompletableFuture<StandingOrderDTO> createBasicStandingOrder(long fromAccountNumber, long toAccountNumber,
                                                     BigDecimal amount, int gameDayPeriod, boolean fromAccountEntityMustBeOnline,
                                                     @NonNull String note) {
        var completableFuture = new CompletableFuture<StandingOrderDTO>();
        AsyncUtils.runAsync("external_plugin_create_basic_standing_order", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is creating a basic standing order from {} to {} every {} game days (must be online: {}) with note: {}",
                    plugin.getName(), fromAccountNumber, toAccountNumber, gameDayPeriod, fromAccountEntityMustBeOnline, note);
            // Passes a fixed false as the last argument, whereas the unique variants forward the
            // caller's silent flag in that position.
            var standingOrder = BankingService.INSTANCE.createBasicStandingOrder(fromAccountNumber, toAccountNumber, amount, gameDayPeriod, fromAccountEntityMustBeOnline, note, false);
            completableFuture.complete(StandingOrderDTO.fromEntity(standingOrder));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * Resolves source and target by owner UUID plus account type instead of by account number. The
     * note has the same synchronous null check as the account-number overload.
     */
    public CompletableFuture<StandingOrderDTO> createBasicStandingOrder(UUID fromEntityUuid, BankingAccountTypeEnum fromEntityAccountType,
                                                     UUID toEntityUuid, BankingAccountTypeEnum toEntityAccountType,
                                                     BigDecimal amount, int gameDayPeriod, boolean fromAccountEntityMustBeOnline,
                                                     @NonNull String note) {
        var completableFuture = new CompletableFuture<StandingOrderDTO>();
        AsyncUtils.runAsync("external_plugin_create_basic_standing_order_2", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is creating a basic standing order from {}[{}] to {}[{}] every {} game days (must be online: {}) with note: {}",
                    plugin.getName(), fromEntityUuid, fromEntityAccountType, toEntityUuid, toEntityAccountType, gameDayPeriod, fromAccountEntityMustBeOnline, note);
            // Both API types are mapped through toEntity before the call. A null type throws
            // inside the task.
            var standingOrder = BankingService.INSTANCE.createBasicStandingOrder(fromEntityUuid, fromEntityAccountType.toEntity(), toEntityUuid, toEntityAccountType.toEntity(),
                    amount, gameDayPeriod, fromAccountEntityMustBeOnline, note, false);
            completableFuture.complete(StandingOrderDTO.fromEntity(standingOrder));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }

    /**
     * Differs from createBasicStandingOrder by calling createUniqueStandingOrder and by forwarding
     * the caller's silent flag instead of a fixed false. What makes an order unique is decided in
     * BankingService. The uniqueNote has Lombok's synchronous null check.
     */
    public CompletableFuture<StandingOrderDTO> createUniqueStandingOrder(long fromAccountNumber, long toAccountNumber,
                                                         BigDecimal amount, int gameDayPeriod, boolean fromAccountEntityMustBeOnline,
                                                         @NonNull String uniqueNote, boolean silent) {
        var completableFuture = new CompletableFuture<StandingOrderDTO>();
        AsyncUtils.runAsync("external_plugin_create_unique_standing_order", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is creating a unique standing order from {} to {} every {} game days (must be online: {}) with note: {}",
                    plugin.getName(), fromAccountNumber, toAccountNumber, gameDayPeriod, fromAccountEntityMustBeOnline, uniqueNote);
            var standingOrder = BankingService.INSTANCE.createUniqueStandingOrder(fromAccountNumber, toAccountNumber, amount, gameDayPeriod, fromAccountEntityMustBeOnline, uniqueNote, silent);
            completableFuture.complete(StandingOrderDTO.fromEntity(standingOrder));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * UUID-addressed form of the unique standing order. Source and target accounts are chosen by
     * owner and API account type, and silent is passed through.
     */
    public CompletableFuture<StandingOrderDTO> createUniqueStandingOrder(UUID fromEntityUuid, BankingAccountTypeEnum fromEntityAccountType,
                                                         UUID toEntityUuid, BankingAccountTypeEnum toEntityAccountType,
                                                         BigDecimal amount, int gameDayPeriod, boolean fromAccountEntityMustBeOnline,
                                                         @NonNull String uniqueNote, boolean silent) {
        var completableFuture = new CompletableFuture<StandingOrderDTO>();
        AsyncUtils.runAsync("external_plugin_create_unique_standing_order_2", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is creating a unique standing order from {}[{}] to {}[{}] every {} game days (must be online: {}) with note: {}",
                    plugin.getName(), fromEntityUuid, fromEntityAccountType, toEntityUuid, toEntityAccountType, gameDayPeriod, fromAccountEntityMustBeOnline, uniqueNote);
            var standingOrder = BankingService.INSTANCE.createUniqueStandingOrder(fromEntityUuid, fromEntityAccountType.toEntity(), toEntityUuid, toEntityAccountType.toEntity(),
                    amount, gameDayPeriod, fromAccountEntityMustBeOnline, uniqueNote, silent);
            completableFuture.complete(StandingOrderDTO.fromEntity(standingOrder));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * The target is an infinite account named by string rather than an owned account. The name is
     * passed to the service as is, so any lookup of that account happens there rather than in this
     * class.
     */
    public CompletableFuture<StandingOrderDTO> createUniqueStandingOrder(UUID fromEntityUuid, BankingAccountTypeEnum fromEntityAccountType,
                                                         String infiniteAccountName,
                                                         BigDecimal amount, int gameDayPeriod, boolean fromAccountEntityMustBeOnline,
                                                         @NonNull String uniqueNote, boolean silent) {
        var completableFuture = new CompletableFuture<StandingOrderDTO>();
        AsyncUtils.runAsync("external_plugin_create_unique_standing_order_3", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is creating a unique standing order from {}[{}] to infinite account {} every {} game days (must be online: {}) with note: {}",
                    plugin.getName(), fromEntityUuid, fromEntityAccountType, infiniteAccountName, gameDayPeriod, fromAccountEntityMustBeOnline, uniqueNote);
            // Only the source type is converted, because the target is identified solely by
            // infiniteAccountName.
            var standingOrder = BankingService.INSTANCE.createUniqueStandingOrder(fromEntityUuid, fromEntityAccountType.toEntity(), infiniteAccountName,
                    amount, gameDayPeriod, fromAccountEntityMustBeOnline, uniqueNote, silent);
            completableFuture.complete(StandingOrderDTO.fromEntity(standingOrder));
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }

    /**
     * Lists standing orders whose source is the given account number. Each order is converted to a
     * DTO, so the result is an unmodifiable list, which may be empty.
     */
    public CompletableFuture<List<StandingOrderDTO>> getStandingOrders(long fromAccountNumber) {
        var completableFuture = new CompletableFuture<List<StandingOrderDTO>>();
        AsyncUtils.runAsync("external_plugin_get_standing_order", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is getting standing orders from {}", plugin.getName(), fromAccountNumber);
            var standingOrders = BankingService.INSTANCE.getStandingOrders(fromAccountNumber);
            completableFuture.complete(standingOrders.stream().map(StandingOrderDTO::fromEntity).toList());
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }
    /**
     * Narrows the query to orders from one account to another with the given note. The note must
     * be non-null, which Lombok checks before scheduling. The result is an unmodifiable, possibly
     * empty list.
     */
    public CompletableFuture<List<StandingOrderDTO>> getStandingOrders(long fromAccountNumber, long toAccountNumber, @NonNull String note) {
        var completableFuture = new CompletableFuture<List<StandingOrderDTO>>();
        AsyncUtils.runAsync("external_plugin_get_standing_order", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is getting standing orders from {} to {} with note: {}",
                    plugin.getName(), fromAccountNumber, toAccountNumber, note);
            var standingOrders = BankingService.INSTANCE.getStandingOrders(fromAccountNumber, toAccountNumber, note);
            completableFuture.complete(standingOrders.stream().map(StandingOrderDTO::fromEntity).toList());
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }

    /**
     * Completes with null only after removeStandingOrderById returns. Callers should therefore
     * chain on this future before assuming the order is gone. Anything the service throws fails
     * the future instead.
     */
    public CompletableFuture<Void> removeStandingOrderById(long standingOrderId) {
        var completableFuture = new CompletableFuture<Void>();
        AsyncUtils.runAsync("external_plugin_remove_standing_order", () -> {
            SentryIntegration.setSpanData("external_plugin", plugin.getName());
            log.debug("Plugin {} is removing standing order with ID: {}", plugin.getName(), standingOrderId);
            BankingService.INSTANCE.removeStandingOrderById(standingOrderId);
            completableFuture.complete(null);
        }, completableFuture::completeExceptionally);
        return completableFuture;
    }

}
