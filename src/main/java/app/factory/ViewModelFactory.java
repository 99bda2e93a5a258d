/*
 * ViewModelFactory is a ViewModelProvider.Factory that turns the requested Kotlin class into its
 * Java class and hands it to ExternalLinkOpener.createViewModel.
 */
package app.factory;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.chat.ui.ExternalLinkOpener;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public static final ViewModelFactory instance = new ViewModelFactory();

    @Override
    public final ViewModel create(KClass modelClass, CreationExtras extras) {
        Class javaClass = JvmClassMappingKt.getJavaClass(modelClass);
        return ExternalLinkOpener.createViewModel(javaClass);
    }
}
