/*
 * Static facade whose methods each forward their arguments unchanged to Kotlin's coroutine
 * intrinsics helpers and return the result, so callers reach continuation creation, interception
 * and the suspended marker through one class.
 */
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt__IntrinsicsJvmKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class IntrinsicsKt extends IntrinsicsKt__IntrinsicsKt {
    public static Continuation createCoroutineUnintercepted(Function1 function, Continuation continuation) {
        return IntrinsicsKt__IntrinsicsJvmKt.createCoroutineUnintercepted(function, continuation);
    }

    public static Continuation createCoroutineUnintercepted(Function2 function, Object argument, Continuation continuation) {
        return IntrinsicsKt__IntrinsicsJvmKt.createCoroutineUnintercepted(function, argument, continuation);
    }

    public static Continuation intercepted(Continuation continuation) {
        return IntrinsicsKt__IntrinsicsJvmKt.intercepted(continuation);
    }

    /**
     * The marker a suspending function returns instead of a value when it suspends.
     */
    public static Object getCOROUTINE_SUSPENDED() {
        return IntrinsicsKt__IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
