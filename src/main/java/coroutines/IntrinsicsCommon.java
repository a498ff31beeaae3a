package coroutines;

abstract class IntrinsicsCommon extends CoroutineIntrinsics {
    public static Object getCOROUTINE_SUSPENDED() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
