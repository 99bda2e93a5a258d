/*
 * Supplies an Android drag shadow drawn by a callback, sized from a packed size value and a
 * density. onDrawShadow wraps the system canvas and points a fresh DrawingScope's DrawState at it,
 * together with the stored density, left-to-right direction and size. It then runs the callback
 * and restores the previous state fields. onProvideShadowMetrics turns the same size into
 * whole-pixel shadow dimensions and puts the touch point at their centre.
 */
package app.drag;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import drawing.DrawState;
import drawing.DrawingScope;

import geometry.SizeUtils;

import graphics.CanvasDefaults;
import graphics.CanvasWrapper;
import graphics.DrawCanvas;

import kotlin.jvm.functions.Function1;

import metrics.DensityProvider;
import metrics.Direction;
import metrics.DisplayDensity;

public final class ComposeDragShadow extends View.DragShadowBuilder {
   public final DisplayDensity density;
   /**
    * Width and height packed into one long, read back through SizeUtils.
    */
   public final long size;
   public final Function1 drawBlock;

   public ComposeDragShadow(DisplayDensity density, long size, Function1 drawBlock) {
      this.density = density;
      this.size = size;
      this.drawBlock = drawBlock;
   }

   @Override
   public void onDrawShadow(Canvas canvas) {
      DrawingScope canvasDrawScope = new DrawingScope();
      // Read for its class initialization; the value is unused.
      Canvas sharedCanvas = CanvasDefaults.sharedCanvas;
      CanvasWrapper drawScope = new CanvasWrapper();
      drawScope.canvas = canvas;
      DrawState drawState = canvasDrawScope.params;
      DensityProvider previousDensity = drawState.density;
      Direction previousDirection = drawState.direction;
      DrawCanvas previousCanvas = drawState.canvas;
      long previousSize = drawState.size;
      drawState.density = this.density;
      drawState.direction = Direction.Ltr;
      drawState.canvas = drawScope;
      drawState.size = this.size;
      drawScope.save();
      // The callback receives the scope only after all four state fields are set, and it draws
      // between save and restore on the wrapper.
      this.drawBlock.invoke(canvasDrawScope);
      drawScope.restore();
      drawState.density = previousDensity;
      drawState.direction = previousDirection;
      drawState.canvas = previousCanvas;
      drawState.size = previousSize;
   }

   @Override
   public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
      long size = this.size;
      float width = SizeUtils.width(size);
      DisplayDensity density = this.density;
      outShadowSize.set(density.roundToPixels(width / density.scaleFactor()), density.roundToPixels(SizeUtils.height(size) / density.scaleFactor()));
      // Integer halving centres the touch point; for example, a 101 by 50 shadow gets (50, 25).
      outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2);
   }
}
