/*
 * Kotlin one-argument function that hands its HashMap argument to the dao. Kind 0 calls b, any
 * other kind calls a, and both return Unit.
 */
package P0;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class r_2 implements Function1 {
    public final int m;
    public final t_2 n;

    public r_2(t_2 dao, int kind) {
        m = kind;
        n = dao;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object arg) {
        int mode = this.m;
        HashMap map = (HashMap) arg;
        switch (mode) {
            case 0:
                n.b(map);
                return Unit.INSTANCE;
            default:
                n.a(map);
                return Unit.INSTANCE;
        }
    }
}
