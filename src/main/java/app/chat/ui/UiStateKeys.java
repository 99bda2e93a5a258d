package app.chat.ui;

public abstract class UiStateKeys {
    public static final u0.a_2 chatModeOption = new u0.a_2(false, -1515961448, SidebarIcons.iconPlus);
    public static final u0.a_2 sourceModeOption = new u0.a_2(false, -1913473805, SidebarIcons.iconSettings);
    public static final u0.a_2 sessionModeOption = new u0.a_2(false, 1317435124, SidebarIcons.iconSettingsAlt);
    public static final u0.a_2 billingModeOption = new u0.a_2(false, -494097937, SidebarIcons.iconMic);
    public static final u0.a_2 preferenceModeOption = new u0.a_2(false, -1926038871, SidebarIcons.iconMicAlt);
}
