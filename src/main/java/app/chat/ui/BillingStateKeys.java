package app.chat.ui;

public abstract class BillingStateKeys {
    public static final u0.a_2 billingPlanOption = new u0.a_2(false, -1080057826, SidebarIcons.iconMenu);
    public static final u0.a_2 billingCycleOption = new u0.a_2(false, 584236736, SidebarIcons.iconChatDashed);
}
