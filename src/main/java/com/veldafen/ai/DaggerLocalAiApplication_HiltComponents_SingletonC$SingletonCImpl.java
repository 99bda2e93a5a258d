package com.veldafen.ai;

import app.lambdas.h1_2;

import androidx.fragment.app.c0_2;

import java.util.Collections;
import java.util.Set;

/**
 * Singleton-scoped component implementation.
 */
public final class DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl extends LocalAiApplication_HiltComponents$SingletonC {
    public final DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl singletonComponent = this;

    /**
     * Holds the module built around the application in SingletonComponentFactory.
     */
    public final dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModule;

    public final dagger.internal.Provider binding0;

    public final dagger.internal.Provider binding1;

    public final dagger.internal.Provider binding2;

    public final dagger.internal.Provider binding3;

    public final dagger.internal.Provider binding4;

    public final dagger.internal.Provider binding5;

    public final dagger.internal.Provider binding6;

    public final dagger.internal.Provider binding7;

    public final dagger.internal.Provider binding8;

    public final dagger.internal.Provider binding9;

    public final dagger.internal.Provider binding10;

    public final dagger.internal.Provider binding11;

    public final dagger.internal.Provider binding12;

    public final dagger.internal.Provider binding13;

    public final dagger.internal.Provider binding14;

    public final dagger.internal.Provider binding15;

    public final dagger.internal.Provider binding16;

    public final dagger.internal.Provider binding17;

    public final dagger.internal.Provider binding18;

    public final dagger.internal.Provider binding19;

    public final dagger.internal.Provider binding20;

    public final dagger.internal.Provider binding21;

    public final dagger.internal.Provider binding22;

    public final dagger.internal.Provider binding23;

    public final dagger.internal.Provider binding24;

    public final dagger.internal.Provider binding25;

    public final dagger.internal.Provider binding26;

    public final dagger.internal.Provider binding27;

    public final dagger.internal.Provider binding28;

    public final dagger.internal.Provider binding29;

    public final dagger.internal.Provider binding30;

    public final dagger.internal.Provider binding31;

    public final dagger.internal.Provider binding32;

    public final dagger.internal.Provider binding33;

    public final dagger.internal.Provider binding34;

    /**
     * There is no binding35 field; index 35 is reached only through delegateHolder.
     */
    public final dagger.internal.Provider binding36;

    public final dagger.internal.DelegateFactory delegateHolder;

    public final dagger.internal.Provider binding37;

    public final dagger.internal.Provider binding38;

    public final dagger.internal.Provider binding39;

    public final dagger.internal.Provider binding40;

    public final dagger.internal.Provider binding41;

    public final dagger.internal.Provider binding42;

    public final dagger.internal.Provider binding43;

    public DaggerLocalAiApplication_HiltComponents_SingletonC$SingletonCImpl(
        dagger.hilt.android.internal.modules.ApplicationContextModule applicationContextModuleParam) {
      // singletonComponent is already this here, because field initializers run before the
      // constructor body, so no call below gets null.
      this.applicationContextModule = applicationContextModuleParam;
      this.binding0 = h1_2.p(singletonComponent, 0);
      // Assignment order does not follow index order, for example 4 before 3 and 1 after 2; keep
      // the order when adding bindings.
      this.binding4 = h1_2.p(singletonComponent, 4);
      this.binding3 = h1_2.p(singletonComponent, 3);
      this.binding6 = h1_2.p(singletonComponent, 6);
      this.binding5 = h1_2.p(singletonComponent, 5);
      this.binding2 = h1_2.p(singletonComponent, 2);
      this.binding1 = h1_2.p(singletonComponent, 1);
      this.binding8 = h1_2.p(singletonComponent, 8);
      this.binding9 = h1_2.p(singletonComponent, 9);
      this.binding10 = h1_2.p(singletonComponent, 10);
      this.binding11 = h1_2.p(singletonComponent, 11);
      this.binding12 = h1_2.p(singletonComponent, 12);
      this.binding13 = h1_2.p(singletonComponent, 13);
      this.binding14 = h1_2.p(singletonComponent, 14);
      this.binding15 = h1_2.p(singletonComponent, 15);
      this.binding7 = h1_2.p(singletonComponent, 7);
      this.binding16 = h1_2.p(singletonComponent, 16);
      this.binding19 = h1_2.p(singletonComponent, 19);
      this.binding18 = h1_2.p(singletonComponent, 18);
      this.binding17 = h1_2.p(singletonComponent, 17);
      this.binding23 = h1_2.p(singletonComponent, 23);
      this.binding22 = h1_2.p(singletonComponent, 22);
      this.binding21 = h1_2.p(singletonComponent, 21);
      this.binding25 = h1_2.p(singletonComponent, 25);
      this.binding24 = h1_2.p(singletonComponent, 24);
      this.binding20 = h1_2.p(singletonComponent, 20);
      this.binding26 = h1_2.p(singletonComponent, 26);
      this.binding27 = h1_2.p(singletonComponent, 27);
      this.binding28 = h1_2.p(singletonComponent, 28);
      this.binding30 = h1_2.p(singletonComponent, 30);
      this.binding29 = h1_2.p(singletonComponent, 29);
      this.binding31 = h1_2.p(singletonComponent, 31);
      this.binding32 = h1_2.p(singletonComponent, 32);
      this.binding34 = h1_2.p(singletonComponent, 34);
      this.binding33 = h1_2.p(singletonComponent, 33);
      this.binding36 = h1_2.p(singletonComponent, 36);
      // The holder starts empty and gets its index 35 target only after binding 37 is assigned, so
      // its target is unset until then.
      this.delegateHolder = new dagger.internal.DelegateFactory();
      this.binding37 = h1_2.p(singletonComponent, 37);
      dagger.internal.DelegateFactory delegate = delegateHolder;
      dagger.internal.Provider delegateTarget = h1_2.p(singletonComponent, 35);
      // The delegate may only be set once.
      if (delegate.a != null) {
        throw new IllegalStateException();
      }
      delegate.a = delegateTarget;
      this.binding39 = h1_2.p(singletonComponent, 39);
      this.binding38 = h1_2.p(singletonComponent, 38);
      this.binding40 = h1_2.p(singletonComponent, 40);
      this.binding41 = h1_2.p(singletonComponent, 41);
      this.binding42 = h1_2.p(singletonComponent, 42);
      this.binding43 = h1_2.p(singletonComponent, 43);
    }

    @Override
    public final void injectLocalAiApplication(LocalAiApplication localAiApplication) {
    }

    @Override
    public final Set<Boolean> getDisableFragmentGetContextFix() {
      // Always an empty immutable set, never null.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public final dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new builder per call; its stateModule must be assigned before a() checks it.
      return new ActivityRetainedComponentBuilder(singletonComponent);
    }

    @Override
    public final dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
      // Services get a c0_2 built with argument 9; ServiceCImpl declares no members.
      return new c0_2(9);
    }

}
