package coroutines;

import j3.Continuation;

import s3.l_2;
import s3.p_2;

public abstract class IntrinsicsKt extends IntrinsicsCommon {
    public static Continuation createCoroutineUnintercepted(l_2 function, Continuation continuation) {
        return CoroutineIntrinsics.createCoroutineUnintercepted(function, continuation);
    }

    public static Continuation createCoroutineUnintercepted(p_2 function, Object argument, Continuation continuation) {
        return CoroutineIntrinsics.createCoroutineUnintercepted(function, argument, continuation);
    }

    public static Continuation intercepted(Continuation continuation) {
        return CoroutineIntrinsics.intercepted(continuation);
    }

    public static Object getCOROUTINE_SUSPENDED() {
        return IntrinsicsCommon.getCOROUTINE_SUSPENDED();
    }
}
