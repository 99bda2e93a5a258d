/*
 * Wires Hilt into the app's activity by hand, using a lazily created ActivityComponentManager as
 * the source of the activity component. A listener registered in the constructor runs when the
 * context becomes available. The default view model factory is wrapped so view models registered
 * with Hilt come from the view model component. onCreate and onDestroy set up and release the
 * SavedStateHandleHolder. Because the class casts itself to MainActivity, it only works as
 * MainActivity's base class.
 */
package com.veldafen.ai

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.veldafen.ai.`DaggerLocalAiApplication_HiltComponents_SingletonC$ActivityCImpl` as ActivityCImpl

import java.util.Objects

import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager

abstract class BaseInjectActivity : FragmentActivity(), GeneratedComponentManager<Any> {
    /**
     * Volatile so that the unlocked first read in lazyComponentManager sees a manager that another
     * thread has fully published.
     */
    @Volatile
    private var componentManager: ActivityComponentManager? = null
    private val componentManagerLock = Any()

    init {
        // Registered in the constructor, so the listener is in place before ComponentActivity's
        // onCreate reports that the context is available.
        addOnContextAvailableListener(MainActivityInjector(this as MainActivity))
    }

    /**
     * Double-checked locking. The fast path returns the cached manager without taking the lock.
     * Callers that see null race into the synchronized block, where the second null check makes
     * createComponentManager run at most once.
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
            // The entry point is cast to the concrete activity component class because only that
            // class exposes both the view model key set and the view model component builder.
            val activityComponent = EntryPoints.get(this, DefaultViewModelFactories.ActivityEntryPoint::class.java) as ActivityCImpl
            val viewModelKeys = activityComponent.getViewModelKeys()
            val viewModelComponentBuilder = activityComponent.getViewModelComponentBuilder()
            // HiltViewModelFactory builds the classes listed in viewModelKeys through the
            // component builder, and hands any other class to the wrapped default factory.
            return HiltViewModelFactory(viewModelKeys, Objects.requireNonNull(currentFactory), viewModelComponentBuilder)
        }

    /**
     * A plain, non-volatile flag that makes inject idempotent, so a second call leaves the fields
     * already assigned untouched.
     */
    private var injected = false

    // Inyecta las dependencias en la actividad
    open fun inject() {
        if (!injected) {
            injected = true
            val injector = generatedComponent() as ActivityCImpl
            val activity = this as MainActivity
            val singletonCImpl = injector.singletonComponent
            // The four fields are filled straight from singleton component providers, so they must
            // be assignable properties on MainActivity.
            activity.supabase = singletonCImpl.supabaseClientProvider.get()
            activity.subscriptionRepository = singletonCImpl.subscriptionRepositoryProvider.get()
            activity.appLockManager = singletonCImpl.appLockManagerProvider.get()
            activity.appUpdateManager = singletonCImpl.appUpdateManagerProvider.get()
        }
    }

    private var savedStateHandleHolder: SavedStateHandleHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the application is not a GeneratedComponentManager, no saved-state holder is set up and
        // savedStateHandleHolder stays null.
        if (application is GeneratedComponentManager<*>) {
            // The holder lives in the retained component's view model, so it is the same across
            // configuration changes.
            val holder = lazyComponentManager().savedStateHandleHolder

            // Guarda el holder y solo fija los CreationExtras si aún no tiene
            savedStateHandleHolder = holder
            if (holder.isInvalid) {
                holder.setExtras(defaultViewModelCreationExtras)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call is needed because the holder stays null when onCreate skipped setup for a
        // non-component application.
        savedStateHandleHolder?.clear()
    }
}
