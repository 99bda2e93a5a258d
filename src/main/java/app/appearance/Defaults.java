package app.appearance;

public abstract class Defaults {
    /**
     * One shared instance, created when the class loads and never reassigned.
     */
    public static final u0.a_2 defaultOptions = new u0.a_2(false, 597091156, SpacerItemContent.instance);
}
