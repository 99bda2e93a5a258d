/*
 * Holds three shared a_2 values, each built from false, a fixed integer and a member of
 * SubscriptionSection or ClickToCopyText.
 */
package app.settings;

import u0.a_2;

public abstract class Styles {
    public static final a_2 defaultStyle = new a_2(false, 196196622, SubscriptionSection.SubscriptionBadge);
    public static final a_2 primaryStyle = new a_2(false, -1540283349, ClickToCopyText.HEADLINE);
    public static final a_2 secondaryStyle = new a_2(false, 2038759176, ClickToCopyText.FEATURES);
}
