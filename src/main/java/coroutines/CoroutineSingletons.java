package coroutines;

public enum CoroutineSingletons {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private static final m3.a_2 entries = m3.b_2.a(values());

    public static m3.a_2 getEntries() {
        return entries;
    }
}
