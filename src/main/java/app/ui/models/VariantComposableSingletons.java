/*
 * Holds ten shared ComposableBlock objects for the model list items, created once at class load.
 * Each pairs one ModelListItemsLambda entry with a fixed integer key, so every use of a block gets
 * the same instance and key.
 */
package app.ui.models;

import composables.ComposableBlock;

public abstract class VariantComposableSingletons {
    public static final ComposableBlock lambda1 = new ComposableBlock(false, -350014752, ModelListItemsLambda.installedCloudHeaderVisibility);
    public static final ComposableBlock lambda2 = new ComposableBlock(false, -2073484737, ModelListItemsLambda.availableDownloadHeaderItem);
    public static final ComposableBlock lambda3 = new ComposableBlock(false, 960674432, ModelListItemsLambda.placeholderItemTwo);
    public static final ComposableBlock lambda4 = new ComposableBlock(false, 914659657, ModelListItemsLambda.downloadedSectionVisibility);
    public static final ComposableBlock lambda5 = new ComposableBlock(false, -1777586968, ModelListItemsLambda.availableDownloadHeaderItemTwo);
    public static final ComposableBlock lambda6 = new ComposableBlock(false, 2061547753, ModelListItemsLambda.placeholderItemThree);
    public static final ComposableBlock lambda7 = new ComposableBlock(false, -1159539559, ModelListItemsLambda.placeholderItemFour);
    public static final ComposableBlock lambda8 = new ComposableBlock(false, 322574087, ModelListItemsLambda.downloadedSectionVisibilityTwo);
    public static final ComposableBlock lambda9 = new ComposableBlock(false, 1925294758, ModelListItemsLambda.availableDownloadHeaderItemThree);
    public static final ComposableBlock lambda10 = new ComposableBlock(false, 1469462183, ModelListItemsLambda.placeholderItemOne);
}
