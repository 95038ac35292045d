/*
 * Exposes the shared suspended-state marker through a static accessor.
 */
package coroutine;

abstract class CoroutineIntrinsics extends CoroutineBase {
    public static Object getCoroutineSuspended() {
        return CoroutineState.COROUTINE_SUSPENDED;
    }
}
