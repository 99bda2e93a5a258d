/*
 * A Finishable whose isFinished answer is always false.
 */
package app.lambdas;

import core.Finishable;

public final class NotFinished implements Finishable {
   @Override
   public final boolean isFinished() {
      return false;
   }
}
