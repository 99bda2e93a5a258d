/*
 * Feeds values from several flows into the account screen's shared UI state, using one collector
 * instance per flow. The kind chosen at construction decides how each emitted value is cast and
 * which part of the AccountUiState in the view model's _uiState it replaces. The other parts come
 * from the current value. Each branch writes through a compare-and-set retry loop, so emissions
 * from different collectors arriving together do not overwrite each other's changes.
 */
package app.settings;

import app.sync.AuthState;
import app.sync.Authenticated;
import com.veldafen.ai.domain.model.AuthUser;
import com.veldafen.ai.domain.model.SyncStatus;
import com.veldafen.ai.presentation.settings.AccountViewModel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class AccountStateCollector implements FlowCollector {
    /**
     * Selects the branch in emit: 0 is auth state, 1 is the user, 2 is a boolean flag, 3 is sync
     * status, and any other value is a Long.
     */
    public final int kind;
    public final AccountViewModel viewModel;

    public AccountStateCollector(AccountViewModel accountViewModel, int i) {
        this.kind = i;
        this.viewModel = accountViewModel;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        Object value;
        Object value2;
        Object value3;
        Object value4;
        Object value5;
        Unit unit2 = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                AuthState authState = (AuthState) obj;
                MutableStateFlow mutableStateFlow = this.viewModel._uiState;
                // Reads the current state and builds a copy holding the new auth state plus a flag
                // telling whether it is Authenticated. compareAndSet succeeds only if the state is
                // still the one read, so the loop retries when another writer replaced it in
                // between.
                do {
                    value = mutableStateFlow.getValue();
                } while (!mutableStateFlow.compareAndSet(value, AccountUiState.copy$default((AccountUiState) value, authState, null, false, null, null, authState instanceof Authenticated, null, null, false, false, false, false, null, null, false, false, false, 131038)));
                return unit2;
            case 1:
                AuthUser authUser = (AuthUser) obj;
                MutableStateFlow mutableStateFlow2 = this.viewModel._uiState;
                do {
                    value2 = mutableStateFlow2.getValue();
                } while (!mutableStateFlow2.compareAndSet(value2, AccountUiState.copy$default((AccountUiState) value2, null, authUser, false, null, null, false, null, null, false, false, false, false, null, null, false, false, false, 131069)));
                return unit2;
            case 2:
                // Unboxing means a null emission here throws NullPointerException.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MutableStateFlow mutableStateFlow3 = this.viewModel._uiState;
                do {
                    value3 = mutableStateFlow3.getValue();
                } while (!mutableStateFlow3.compareAndSet(value3, AccountUiState.copy$default((AccountUiState) value3, null, null, booleanValue, null, null, false, null, null, false, false, false, false, null, null, false, false, false, 131067)));
                return unit2;
            case 3:
                SyncStatus syncStatus = (SyncStatus) obj;
                MutableStateFlow mutableStateFlow4 = this.viewModel._uiState;
                do {
                    value4 = mutableStateFlow4.getValue();
                } while (!mutableStateFlow4.compareAndSet(value4, AccountUiState.copy$default((AccountUiState) value4, null, null, false, syncStatus, null, false, null, null, false, false, false, false, null, null, false, false, false, 131063)));
                return unit2;
            default:
                // There is no unboxing, so a null Long is passed into the copy instead of failing
                // at this line.
                Long l = (Long) obj;
                MutableStateFlow mutableStateFlow5 = this.viewModel._uiState;
                do {
                    value5 = mutableStateFlow5.getValue();
                } while (!mutableStateFlow5.compareAndSet(value5, AccountUiState.copy$default((AccountUiState) value5, null, null, false, null, l, false, null, null, false, false, false, false, null, null, false, false, false, 131055)));
                return unit2;
        }
    }
}
