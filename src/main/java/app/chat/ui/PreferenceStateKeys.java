package app.chat.ui;

public abstract class PreferenceStateKeys {
    public static final u0.a_2 prefersDarkOption = new u0.a_2(false, -1881739265, SidebarIcons.iconMenuAlt);
    public static final u0.a_2 prefersCompactOption = new u0.a_2(false, 1713986230, SidebarIcons.iconGhost);
}
