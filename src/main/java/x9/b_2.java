/*
 * Declares, for the owner class held in this.a, a function named clone with open modality, the
 * owner's w0 value as receiver and a return type from eb.e_2, and returns it wrapped by n2.q_2.l0
 * as the list that h reports.
 */
package x9;

import ba.r0_2;
import ba.z_2;

import java.util.List;

import app.types.b0_2;

import y9.o0_2;
import y9.p0_2;
import y9.y_2;

public final class b_2 extends hb.k_2 {
    public static final a_2 Companion = new a_2();

    public static final xa.h d = xa.h.e("clone");

    @Override
    public final List h() {
        z9.h.Companion.getClass();
        p0_2 kind = o0_2.l;
        ba.b_2 owner = this.a;
        r0_2 function = r0_2.Q0(owner, d, 1, kind);
        z_2 receiver = owner.w0();
        b0_2 returnType = eb.e_2.e(owner).e();
        y_2 modality = y_2.OPEN;
        ha.q_2 visibility = y9.o_2.c;
        v8.b0_2 empty = v8.b0_2.b;
        function.S0(null, receiver, empty, empty, empty, returnType, modality, visibility);
        return n2.q_2.l0(function);
    }

    public b_2(nb.l_2 storage, ba.b_2 owner) {
        super(storage, owner);
    }
}
