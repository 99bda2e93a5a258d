package app.theme;

import app.motion.EasingCurve;
import app.motion.ModelSourceOverride;
import app.motion.MotionSpecs;

public abstract class AppMotion {
    public static final EasingCurve easeCurve = new EasingCurve(0.22f, 1.0f, 0.36f);

    /**
     * One shared instance; newFastSpring builds a fresh one with identical arguments on every
     * call.
     */
    public static final ModelSourceOverride fastSpring = MotionSpecs.spring(0.87f, 420.0f, null, 4);

    public static EasingCurve getEaseCurve() {
        return easeCurve;
    }

    public static ModelSourceOverride newFastSpring() {
        return MotionSpecs.spring(0.87f, 420.0f, null, 4);
    }

    /**
     * Differs from the fast spring only in 0.9 and 240 against 0.87 and 420.
     */
    public static ModelSourceOverride newSlowSpring() {
        return MotionSpecs.spring(0.9f, 240.0f, null, 4);
    }
}
