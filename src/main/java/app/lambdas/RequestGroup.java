/*
 * Holds a growable list of request entries and runs batch operations over it. Handler entries are
 * dispatched, pruned and updated; continuation entries have their jobs cancelled or resumed. Each
 * method casts elements to RequestHandler or RequestContinuation, so it suits only a group built
 * with the matching kind.
 */
package app.lambdas;

import java.util.concurrent.CancellationException;

import app.text.ranges.StepRange;
import app.ui.RequestHandler;
import common.Unit;
import context.RequestContext;
import core.ProgressListener;
import jobs.CancellableJob;
import lists.IndexedList;
import requests.RequestContinuation;
import state.RequestState;

public class RequestGroup {
   public final IndexedList items;

   // The kind selects the element type of the backing array.
   public RequestGroup(int kind) {
      switch (kind) {
         case 1:
            this.items = new IndexedList(new RequestHandler[16]);
            return;
         case 2:
            this.items = new IndexedList(new RequestContinuation[16]);
            return;
         default:
            this.items = new IndexedList(new GroupEntry[16]);
            return;
      }
   }

   /**
    * Every handler is dispatched, even after one succeeds. The result is true if any handler
    * returned true, and false for an empty group.
    */
   public boolean dispatchAll(RequestContext handles, ProgressListener state, RequestState input, boolean block) {
      int len = this.items.size;
      boolean anyDispatched = false;
      if (len > 0) {
         int i = 0;
         anyDispatched = false;

         do {
            boolean dispatched = ((RequestHandler)this.items.content[i]).dispatch(handles, state, input, block);
            if (!dispatched && !anyDispatched) {
               anyDispatched = false;
            } else {
               anyDispatched = true;
            }

            ++i;
         } while(i < len);
      }

      return anyDispatched;
   }

   public void cancelAll(CancellationException cause) {
      int n = this.items.size;
      // Jobs are copied out before cancelling, because the closing check expects cancellation to
      // have emptied the list; anything left raises IllegalStateException.
      CancellableJob[] ids = new CancellableJob[n];

      for(int ix = 0; ix < n; ++ix) {
         ids[ix] = ((RequestContinuation)this.items.content[ix]).job;
      }

      for(int ix = 0; ix < n; ++ix) {
         ids[ix].cancel(cause);
      }

      if (!this.items.isEmpty()) {
         throw new IllegalStateException("uncancelled requests present");
      }
   }

   public void removeIdle(RequestState action) {
      IndexedList list = this.items;

      // Walking from the end keeps removeAt from shifting entries not yet visited. For tracked-id
      // counts [0, 2, 0], index 2 and then index 0 are removed, leaving one entry.
      for(int i = list.size - 1; -1 < i; --i) {
         if (((RequestHandler)list.content[i]).trackedIds.size == 0) {
            list.removeAt(i);
         }
      }

   }

   public void updateAll() {
      int i = 0;

      // The index advances only past kept entries, since removeAt shifts the next entry into slot
      // i. A detached handler is removed before it is released.
      while(i < this.items.size) {
         RequestHandler req = (RequestHandler)this.items.content[i];
         if (!req.node.attached) {
            this.items.removeAt(i);
            req.release();
         } else {
            ++i;
            req.update();
         }
      }

   }

   public void resumeAll() {
      IndexedList list = this.items;
      StepRange range = new StepRange(0, list.size - 1, 1);
      int last = range.last;
      // An empty list gives last = -1, so no job is resumed; either way, the list is cleared
      // afterward.
      if (0 <= last) {
         int index = 0;

         while(true) {
            ((RequestContinuation)list.content[index]).job.resumeWith(Unit.INSTANCE);
            if (index == last) {
               break;
            }

            ++index;
         }
      }

      list.clear();
   }
}
