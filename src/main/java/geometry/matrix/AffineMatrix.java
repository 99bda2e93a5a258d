/*
 * Holds a 2D affine transform in double precision and can convert it to an Android Matrix. Points
 * map as x' = m00*x + m01*y + translateX and y' = m10*x + m11*y + translateY. rotate, scale and
 * translate post-multiply a factor matrix through concat, which resets typeMask to -1. isIdentity
 * classifies the entries on demand but trusts a mask already set by the factories or the default
 * constructor. Equality and hashing use the six entries only.
 */
package geometry.matrix;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.io.Serializable;

import text.util.TextUtils2;

public final class AffineMatrix implements Cloneable, Serializable {
   // -1 marks a matrix whose type has not been classified.
   public transient int typeMask;
   public double m00;
   public double m10;
   public double m01;
   public double m11;
   public double translateX;
   public double translateY;

   public AffineMatrix() {
      this.typeMask = 0;
      // Identity entries with mask 0, so isIdentity answers true without examining the entries.
      this.m00 = (double)1.0F;
      this.m11 = (double)1.0F;
      this.m10 = 0.0;
      this.m01 = 0.0;
      this.translateX = 0.0;
      this.translateY = 0.0;
   }

   public AffineMatrix(AffineMatrix m) {
      // Copies the classification too, so a copy of an unclassified matrix stays unclassified.
      this.typeMask = m.typeMask;
      this.m00 = m.m00;
      this.m10 = m.m10;
      this.m01 = m.m01;
      this.m11 = m.m11;
      this.translateX = m.translateX;
      this.translateY = m.translateY;
   }

   /**
    * Arguments follow the order used by getValues, with m02 and m12 as the translation; the mask
    * is left unclassified.
    */
   public AffineMatrix(float m00, float m10, float m01, float m11, float m02, float m12) {
      this.typeMask = -1;
      this.m00 = (double)m00;
      this.m10 = (double)m10;
      this.m01 = (double)m01;
      this.m11 = (double)m11;
      this.translateX = (double)m02;
      this.translateY = (double)m12;
   }

   // Leaves every entry and the type mask at zero.
   public AffineMatrix(int marker) {
   }

   public static AffineMatrix scaleMatrix(double sx, double sy) {
      AffineMatrix M = new AffineMatrix();
      M.m00 = sx;
      M.m11 = sy;
      M.m10 = (double)0.0F;
      M.m01 = (double)0.0F;
      M.translateX = (double)0.0F;
      M.translateY = (double)0.0F;
      // Only a scale of exactly (1, 1) is recorded as identity; any other scale leaves the mask
      // for isIdentity to compute.
      if (sx == (double)1.0F && sy == (double)1.0F) {
         M.typeMask = 0;
      } else {
         M.typeMask = -1;
      }

      return M;
   }

   public static AffineMatrix translateMatrix(double tx, double ty) {
      AffineMatrix M = new AffineMatrix();
      M.m00 = (double)1.0F;
      M.m11 = (double)1.0F;
      M.m10 = (double)0.0F;
      M.m01 = (double)0.0F;
      M.translateX = tx;
      M.translateY = ty;
      // Mask 1 marks a nonzero translation, which isIdentity reports as not identity without
      // recomputing.
      if (tx == (double)0.0F && ty == (double)0.0F) {
         M.typeMask = 0;
      } else {
         M.typeMask = 1;
      }

      return M;
   }

   /**
    * Writes column by column: m00, m10, m01, m11, then the translation. The array needs at least
    * four slots, and any length above four must reach six.
    */
   public final void getValues(double[] matrix) {
      matrix[0] = this.m00;
      matrix[1] = this.m10;
      matrix[2] = this.m01;
      matrix[3] = this.m11;
      if (matrix.length > 4) {
         matrix[4] = this.translateX;
         matrix[5] = this.translateY;
      }

   }

   public final void rotate(double theta) {
      AffineMatrix M = new AffineMatrix();
      double sin = Math.sin(theta);
      double cos = Math.cos(theta);
      // Snap nearly axis-aligned rotations to exact values.
      if (Math.abs(cos) < 1.0E-10) {
         // For theta = PI/2, cos comes out near 6e-17, so it becomes exactly 0 and sin becomes
         // exactly 1.
         sin = sin > 0.0 ? (double)1.0F : (double)-1.0F;
         cos = 0.0;
      } else if (Math.abs(sin) < 1.0E-10) {
         cos = cos > 0.0 ? (double)1.0F : (double)-1.0F;
         sin = 0.0;
      }

      M.m11 = cos;
      M.m00 = cos;
      M.m01 = -sin;
      M.m10 = sin;
      M.translateY = (double)0.0F;
      M.translateX = (double)0.0F;
      M.typeMask = -1;
      // Going through concat means the rotation acts on points before the existing transform does.
      this.concat(M);
   }

   public final void scale(double sx, double sy) {
      this.concat(scaleMatrix(sx, sy));
   }

   public final void translate(double tx, double ty) {
      this.concat(translateMatrix(tx, ty));
   }

   /**
    * Post-multiplies: the result is this times m, so m is applied to a point first. With this =
    * scale(2, 2) and m = translate(3, 0), the new translateX is 2*3 = 6, and x = 1 maps to 2*1 + 6
    * = 8, which is 2*(1 + 3).
    */
   public final void concat(AffineMatrix m) {
      double m00 = this.m00;
      double m01 = this.m01;
      double m10 = this.m10;
      double m11 = this.m11;
      double otherM00 = m.m00;
      double otherM10 = m.m10;
      double otherM01 = m.m01;
      double otherM11 = m.m11;
      double tx = m.translateX;
      double ty = m.translateY;
      double tx1 = m01 * ty + tx * m00 + this.translateX;
      double ty1 = m11 * ty + tx * m10 + this.translateY;
      this.typeMask = -1;
      this.m00 = otherM10 * m01 + otherM00 * m00;
      this.m10 = otherM10 * m11 + otherM00 * m10;
      this.m01 = otherM11 * m01 + otherM01 * m00;
      this.m11 = otherM11 * m11 + otherM01 * m10;
      this.translateX = tx1;
      this.translateY = ty1;
   }

   public final boolean isIdentity() {
      // Works on a local copy of the type mask; the field is not updated.
      int mask = this.typeMask;
      // A known mask is used as is, while -1 triggers classification from the entries.
      // Non-orthogonal columns give 32; otherwise any translation or any non-identity 2x2 part
      // sets at least one bit, so true means every entry matches identity.
      if (mask == -1) {
         double m00 = this.m00;
         double m01 = this.m01;
         double m10 = this.m10;
         double m11 = this.m11;
         if (m10 * m11 + m00 * m01 != (double)0.0F) {
            mask = 32;
         } else {
            mask = this.translateX == (double)0.0F && this.translateY == (double)0.0F ? 0 : 1;
            if (!(m00 == (double)1.0F && m11 == (double)1.0F && m01 == (double)0.0F && m10 == (double)0.0F)) {
               if (m00 * m11 - m10 * m01 < (double)0.0F) {
                  mask |= 64;
               }

               double xsq = m10 * m10 + m00 * m00;
               double ysq = m11 * m11 + m01 * m01;
               if (xsq != ysq) {
                  mask |= 4;
               } else if (xsq != (double)1.0F) {
                  mask |= 2;
               }

               if (m00 == (double)0.0F && m11 == (double)0.0F || m10 == (double)0.0F && m01 == (double)0.0F && (m00 < (double)0.0F || m11 < (double)0.0F)) {
                  mask |= 8;
               } else if (m01 != (double)0.0F || m10 != (double)0.0F) {
                  mask |= 16;
               }
            }
         }
      }

      return mask == 0;
   }

   public final void mapPoint(PointF src, PointF dst) {
      // Computes in double and then narrows to float; for example, translate(3, 0) maps (1, 2) to
      // (4, 2).
      float dx = (float)(this.m00 * (double)src.x + this.m01 * (double)src.y + this.translateX);
      float dy = (float)(this.m10 * (double)src.x + this.m11 * (double)src.y + this.translateY);
      dst.set(dx, dy);
   }

   public final void mapPoints(float[] src, float[] dst) {
      int srcOff = 0;
      int dstOff = 0;

      int i;
      float dx;
      float dy;
      double sx;
      double sy;
      // The loop runs once, mapping only src[0] and src[1] into dst[0] and dst[1].
      for(i = 1; --i >= 0; dstOff += 2) {
         sx = (double)src[srcOff++];
         sy = (double)src[srcOff++];
         dx = (float)(this.m00 * sx + this.m01 * sy + this.translateX);
         dy = (float)(this.m10 * sx + this.m11 * sy + this.translateY);
         dst[dstOff] = dx;
         dst[dstOff + 1] = dy;
      }

   }

   public final Matrix toAndroidMatrix() {
      Matrix mat = new Matrix();
      // Android's setValues takes a row-major 3x3 array, so m01 sits in the x row and m10 in the y
      // row, with a fixed bottom row of 0, 0, 1; the entries narrow to float.
      mat.setValues(new float[]{(float)this.m00, (float)this.m01, (float)this.translateX, (float)this.m10, (float)this.m11, (float)this.translateY, 0.0F, 0.0F, 1.0F});
      return mat;
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else {
         if (obj instanceof AffineMatrix) {
            AffineMatrix other = (AffineMatrix)obj;
            // Compares with ==, so a NaN entry keeps two distinct matrices from matching; typeMask
            // is ignored.
            if (this.m00 == other.m00 && this.m01 == other.m01 && this.translateX == other.translateX && this.m10 == other.m10 && this.m11 == other.m11 && this.translateY == other.translateY) {
               return true;
            }
         }

         return false;
      }
   }

   @Override
   public final int hashCode() {
      int h = hashOf(this.m00);
      h = 31 * h + hashOf(this.m01);
      h = 31 * h + hashOf(this.translateX);
      h = 31 * h + hashOf(this.m10);
      h = 31 * h + hashOf(this.m11);
      h = 31 * h + hashOf(this.translateY);
      return h;
   }

   // Hashes 0.0 and -0.0 alike, since equals treats them as equal.
   private static int hashOf(double d) {
      long bits = Double.doubleToLongBits(d == 0.0 ? 0.0 : d);
      return (int)(bits ^ (bits >>> 32));
   }

   @Override
   public final Object clone() {
      try {
         // Cloneable is implemented, so the exception cannot occur; the field-by-field copy
         // includes the mask.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError();
      }
   }

   @Override
   public final String toString() {
      // Renders as [[m00, m01, translateX], [m10, m11, translateY]], after whatever
      // appendClassName writes along with the opening brackets.
      Class<AffineMatrix> type = AffineMatrix.class;
      StringBuilder builder = new StringBuilder();
      TextUtils2.appendClassName(type, builder, "[[");
      StringBuilder appended = builder.append(this.m00);
      String separator = String.valueOf(", ");
      appended.append(separator);
      appended = builder.append(this.m01);
      appended.append(separator);
      appended = builder.append(this.translateX);
      appended.append("], [");
      appended = builder.append(this.m10);
      appended.append(separator);
      appended = builder.append(this.m11);
      appended.append(separator);
      appended = builder.append(this.translateY);
      appended.append("]]");
      return builder.toString();
   }
}
