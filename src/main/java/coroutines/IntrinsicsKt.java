package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class IntrinsicsKt extends IntrinsicsCommon {
    public static Continuation createCoroutineUnintercepted(Function1 function, Continuation continuation) {
        return CoroutineIntrinsics.createCoroutineUnintercepted(function, continuation);
    }

    public static Continuation createCoroutineUnintercepted(Function2 function, Object argument, Continuation continuation) {
        return CoroutineIntrinsics.createCoroutineUnintercepted(function, argument, continuation);
    }

    public static Continuation intercepted(Continuation continuation) {
        return CoroutineIntrinsics.intercepted(continuation);
    }

    public static Object getCOROUTINE_SUSPENDED() {
        return IntrinsicsCommon.getCOROUTINE_SUSPENDED();
    }
}
