/*
 * Wraps a child drawable so that it is drawn at its intrinsic size, scaled by a factor from the
 * scaling mode and centred inside this drawable's bounds. onBoundsChange computes the offset and
 * scale, and draw applies them as a canvas translate and scale around the child's own draw. The
 * wrapper registers as the child's callback and forwards invalidation and scheduling to its own
 * callback, while alpha, tint, colour filter, state, level and animation calls pass straight to
 * the child.
 */
package x4;

import android.content.res.ColorStateList;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import app.dimension.e_2;

import k9.b_2;

import n2.f0_2;

public final class c_2 extends Drawable implements Drawable.Callback, Animatable {

    /**
     * Wrapped child; draw, size queries and the pass-through setters all act on it.
     */
    public final Drawable b;
    /**
     * Scaling mode handed to f0_2.u when the bounds change.
     */
    public final e_2 c;
    /**
     * Uniform draw scale; it starts at 1 and is reset to 1 when the child has no intrinsic size.
     */
    public float i;
    /**
     * Horizontal canvas translation: the bounds' left edge plus the centring offset.
     */
    public float d;
    /**
     * Vertical counterpart of d, taken from the bounds' top edge.
     */
    public float h;

    public c_2(Drawable drawable, e_2 scaling) {
        this.b = drawable;
        this.c = scaling;
        this.i = 1.0f;
        // Routes the child's invalidate and schedule requests to this wrapper, which forwards them
        // to its own callback.
        drawable.setCallback(this);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        // Save and restore in finally keep the translate and scale from affecting later drawing on
        // this canvas, even if the child throws.
        int saveCount = canvas.save();
        try {
            canvas.translate(this.d, this.h);
            float scale = this.i;
            canvas.scale(scale, scale);
            this.b.draw(canvas);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final int getAlpha() {
        return this.b.getAlpha();
    }

    @Override // android.graphics.drawable.Drawable
    public final ColorFilter getColorFilter() {
        return this.b.getColorFilter();
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicHeight() {
        return this.b.getIntrinsicHeight();
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicWidth() {
        return this.b.getIntrinsicWidth();
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        return this.b.getOpacity();
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void invalidateDrawable(Drawable drawable) {
        // A change in the child repaints the whole wrapper, since the child is drawn inside it.
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Animatable
    public final boolean isRunning() {
        Drawable drawable = this.b;
        // Children that are not Animatable report false, and start and stop do nothing for them.
        return (drawable instanceof Animatable) && ((Animatable) drawable).isRunning();
    }

    @Override // android.graphics.drawable.Drawable
    public final void onBoundsChange(Rect rect) {
        Drawable drawable = this.b;
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Without a usable intrinsic size there is nothing to scale, so the child fills the rect
        // and the offset and scale return to identity.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            drawable.setBounds(rect);
            this.d = 0.0f;
            this.h = 0.0f;
            this.i = 1.0f;
            return;
        }
        // Keep the child at its intrinsic size, centred, and scale it while drawing.
        int width = rect.width();
        int height = rect.height();
        double multiplier = f0_2.u(intrinsicWidth, intrinsicHeight, width, height, this.c);
        // Example: a 100x50 child in a 200x200 rect with multiplier 2 passes (200-200)/2 = 0 here
        // and (200-100)/2 = 50 for top.
        int left = b_2.Q((width - (intrinsicWidth * multiplier)) / 2);
        int top = b_2.Q((height - (intrinsicHeight * multiplier)) / 2);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        // The rect origin and centring offset are kept apart from the child's bounds because draw
        // applies them as a canvas translation.
        this.d = rect.left + left;
        this.h = rect.top + top;
        this.i = (float) multiplier;
    }

    @Override // android.graphics.drawable.Drawable
    public final boolean onLevelChange(int level) {
        // The result tells the framework whether the child's appearance changed and needs
        // redrawing.
        return this.b.setLevel(level);
    }

    @Override // android.graphics.drawable.Drawable
    public final boolean onStateChange(int[] state) {
        return this.b.setState(state);
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        // The child's animation frames are scheduled through this wrapper's own callback.
        scheduleSelf(runnable, when);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        this.b.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.b.setColorFilter(colorFilter);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setTint(int tint) {
        this.b.setTint(tint);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setTintBlendMode(BlendMode blendMode) {
        this.b.setTintBlendMode(blendMode);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setTintList(ColorStateList colorStateList) {
        this.b.setTintList(colorStateList);
    }

    @Override // android.graphics.drawable.Drawable
    public final void setTintMode(PorterDuff.Mode mode) {
        this.b.setTintMode(mode);
    }

    @Override // android.graphics.drawable.Animatable
    public final void start() {
        Drawable drawable = this.b;
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override // android.graphics.drawable.Animatable
    public final void stop() {
        Drawable drawable = this.b;
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        unscheduleSelf(runnable);
    }
}
