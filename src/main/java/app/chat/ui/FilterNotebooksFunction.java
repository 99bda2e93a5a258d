/*
 * Combines two upstream values into one result, with variant choosing the input pair and the
 * output. The outputs are a Pair of tier and cloud settings, a model screen state with a free-tier
 * flag, a search-filtered notebook list state, or a subscription screen state. invoke makes a
 * fresh instance for each call, stores the two arguments in first and second, and runs
 * invokeSuspend at once. invokeSuspend never suspends.
 */
package app.chat.ui;

import com.veldafen.ai.data.local.CloudSettings;
import com.veldafen.ai.domain.model.AuthUser;
import com.veldafen.ai.domain.model.Notebook;
import com.veldafen.ai.domain.model.NotebookSource;
import com.veldafen.ai.domain.model.SubscriptionTier;

import app.ui.models.ModelManagerUiState;
import app.ui.models.ModelManagerScreenState;
import app.ui.models.ModelStateFactory;
import app.settings.Quadruple;
import app.settings.BillingExtraState;
import app.settings.SubscriptionUiState;
import app.notebook.ui.NotebooksUiState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function3;

public final class FilterNotebooksFunction extends kotlin.coroutines.jvm.internal.SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * Chooses the case in invoke and invokeSuspend. Any value above 2 takes the subscription
     * branch.
     */
    public final int variant;
    public Object first;
    public Object second;

    /**
     * i is the arity passed to SuspendLambda, which invoke always sets to 3; kind becomes variant.
     */
    public FilterNotebooksFunction(int i, int kind, kotlin.coroutines.Continuation continuation) {
        super(i, continuation);
        this.variant = kind;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        switch (this.variant) {
            case 0: {
                FilterNotebooksFunction function = new FilterNotebooksFunction(3, 0, (kotlin.coroutines.Continuation) arg3);
                function.first = (SubscriptionTier) arg1;
                function.second = (CloudSettings) arg2;
                return function.invokeSuspend(kotlin.Unit.INSTANCE);
            }
            case 1: {
                FilterNotebooksFunction function = new FilterNotebooksFunction(3, 1, (kotlin.coroutines.Continuation) arg3);
                // In this variant the arguments arrive as model state first and tier second, so
                // they are stored swapped relative to the other variants. invokeSuspend reads them
                // back in that same swapped order.
                function.second = (ModelManagerUiState) arg1;
                function.first = (SubscriptionTier) arg2;
                return function.invokeSuspend(kotlin.Unit.INSTANCE);
            }
            case 2: {
                FilterNotebooksFunction function = new FilterNotebooksFunction(3, 2, (kotlin.coroutines.Continuation) arg3);
                function.first = (List) arg1;
                function.second = (String) arg2;
                return function.invokeSuspend(kotlin.Unit.INSTANCE);
            }
            default: {
                FilterNotebooksFunction function = new FilterNotebooksFunction(3, 3, (kotlin.coroutines.Continuation) arg3);
                function.first = (Quadruple) arg1;
                function.second = (BillingExtraState) arg2;
                return function.invokeSuspend(kotlin.Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.variant;
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        switch (i) {
            case 0:
                kotlin.ResultKt.throwOnFailure(result);
                return new kotlin.Pair((SubscriptionTier) this.first, (CloudSettings) this.second);
            case 1:
                kotlin.ResultKt.throwOnFailure(result);
                ModelManagerUiState modelManagerUiState = (ModelManagerUiState) this.second;
                // Only the FREE tier sets the flag. Every other field is copied unchanged from the
                // model manager state.
                boolean isFree = ((SubscriptionTier) this.first) == SubscriptionTier.FREE;
                ac.l_2 regex = ModelStateFactory.quantSuffixPattern;
                return new ModelManagerScreenState(modelManagerUiState.isLoadingModels, modelManagerUiState.downloadableModels, modelManagerUiState.localModels, modelManagerUiState.imageModels, modelManagerUiState.downloadStates, modelManagerUiState.selectedModelPath, modelManagerUiState.isImportingLocalModel, modelManagerUiState.operationMessage, modelManagerUiState.showDownloadLimitDialog, modelManagerUiState.showTrimExcessModelsSheet, modelManagerUiState.deletingModelIds, isFree);
            case 2:
                kotlin.ResultKt.throwOnFailure(result);
                List notebooks = (List) this.first;
                String query = (String) this.second;
                // Filtering runs only when I0 is false for the query. Otherwise the incoming list
                // is passed through unchanged.
                if (!ac.o_2.I0(query)) {
                    ArrayList matches = new ArrayList();
                    for (Object item : notebooks) {
                        Notebook notebook = (Notebook) item;
                        // A notebook is kept if v0, called with true, holds for its title or its
                        // description. If both fail, its sources are checked one by one.
                        if (!ac.o_2.v0(notebook.getTitle(), query, true) && !ac.o_2.v0(notebook.getDescription(), query, true)) {
                            List<NotebookSource> sources = notebook.getSources();
                            if (sources == null || !sources.isEmpty()) {
                                Iterator<NotebookSource> it = sources.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    // The first source whose name passes v0 keeps the notebook and
                                    // ends the scan. A notebook with an empty source list is
                                    // dropped.
                                    if (ac.o_2.v0(it.next().getName(), query, true)) {
                                        matches.add(item);
                                        break;
                                    }
                                }
                            }
                        } else {
                            matches.add(item);
                        }
                    }
                    notebooks = matches;
                }
                // The query is passed into the state together with the resulting list.
                return new NotebooksUiState(query, 4, notebooks);
            default:
                kotlin.ResultKt.throwOnFailure(result);
                Quadruple quadruple = (Quadruple) this.first;
                BillingExtraState billingExtraState = (BillingExtraState) this.second;
                SubscriptionTier subscriptionTier = (SubscriptionTier) quadruple.first;
                List list = (List) quadruple.second;
                boolean third = quadruple.third;
                AuthUser user = (AuthUser) quadruple.fourth;
                // Signed-in status is derived from whether the user is non-null, and the email is
                // null when there is no user. The billing fields are copied from
                // BillingExtraState.
                return new SubscriptionUiState(subscriptionTier, list, third, billingExtraState.isAnnualActive, billingExtraState.loading, billingExtraState.error, billingExtraState.portalUrl, billingExtraState.nextBilling, user != null, user != null ? user.getEmail() : null);
        }
    }
}
