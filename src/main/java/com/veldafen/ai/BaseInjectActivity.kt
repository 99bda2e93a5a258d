package com.veldafen.ai

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.veldafen.ai.DaggerLocalAiApplication_HiltComponents_SingletonC.ActivityCImpl

import java.util.Objects

import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The init block casts this to MainActivity, so constructing any other subclass throws
 * ClassCastException.
 */
abstract class BaseInjectActivity : FragmentActivity(), GeneratedComponentManager<Any> {
    /**
     * Volatile so that a thread reading outside the lock sees a fully built manager. This is what
     * makes the double check in lazyComponentManager work.
     */
    @Volatile
    private var componentManager: ActivityComponentManager? = null
    private val componentManagerLock = Any()

    init {
        addOnContextAvailableListener(InjectOnContextAvailableListener(this as MainActivity))
    }

    /**
     * At most one manager is created. The second null check inside the lock stops two threads from
     * each creating one.
     */
    fun lazyComponentManager(): ActivityComponentManager =
        componentManager ?: synchronized(componentManagerLock) {
            componentManager ?: createComponentManager().also { componentManager = it }
        }

    fun componentManager(): GeneratedComponentManager<Any> = lazyComponentManager()

    open fun createComponentManager(): ActivityComponentManager = ActivityComponentManager(this)

    final override fun generatedComponent(): Any = lazyComponentManager().generatedComponent()

    // Wraps the default factory so that Hilt view models can be created
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
            val currentFactory = super.defaultViewModelProviderFactory
            // The activity component must be an ActivityCImpl; its singleton and retained parts
            // seed the view model component builder.
            val activityComponent = EntryPoints.get(this, DefaultViewModelFactories.ActivityEntryPoint::class.java) as ActivityCImpl
            val viewModelKeys = activityComponent.getViewModelKeys()
            val viewModelComponentBuilder = ViewModelCBuilder(
                activityComponent.singletonCImpl,
                activityComponent.activityRetainedCImpl,
                1
            )
            return HiltViewModelFactory(viewModelKeys, Objects.requireNonNull(currentFactory), viewModelComponentBuilder)
        }

    /**
     * inject runs its body once per activity instance. Later calls do nothing, so fields already
     * set are not replaced.
     */
    private var injected = false

    // Inyecta las dependencias en la actividad
    open fun inject() {
        if (!injected) {
            injected = true
            // Requires the generated component to be an ActivityCImpl. The four fields are taken
            // from the singleton component, not from an activity-scoped one.
            val injector = generatedComponent() as MainActivity_GeneratedInjector
            val activity = this as MainActivity
            val singletonCImpl = (injector as ActivityCImpl).singletonCImpl
            activity.supabase = singletonCImpl.supabaseClientProvider.get()
            activity.subscriptionRepository = singletonCImpl.subscriptionRepositoryProvider.get()
            activity.appLockManager = singletonCImpl.appLockManagerProvider.get()
            activity.appUpdateManager = singletonCImpl.appUpdateManagerProvider.get()
        }
    }

    private var savedStateHandleHolder: SavedStateHandleHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the application is not a j8.b_2, no saved-state holder is set up and
        // savedStateHandleHolder stays null.
        if (application is GeneratedComponentManager<*>) {
            val componentHolder = lazyComponentManager().h
            val owner = componentHolder.b
            val factory = g8.c_2(1, componentHolder.c)

            val store = owner.viewModelStore
            val extras = owner.defaultViewModelCreationExtras

            val viewModelProvider = ViewModelProvider(store, factory, extras)

            val modelClass = h8.d_2::class
            // The key comes from the class name. Local and anonymous classes have none, so they
            // cannot be looked up.
            val key = modelClass.qualifiedName ?: throw IllegalArgumentException(
                "Local and anonymous classes can not be ViewModels"
            )
            // This prefix matches the default key ViewModelProvider uses for a class lookup, so
            // this returns the same stored instance as an ordinary lookup would.
            val holder = (viewModelProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:" + key,
                modelClass,
            ) as h8.d_2).b

            // Guarda el holder y solo fija los CreationExtras si aún no tiene
            savedStateHandleHolder = holder
            if (holder.a == null) {
                holder.a = defaultViewModelCreationExtras
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The holder lives in the view model store and can outlive this activity. Clearing the
        // extras it took from this activity drops that reference.
        savedStateHandleHolder?.a = null
    }
}
