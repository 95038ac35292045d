package coroutine;

import enums.EnumEntries;

import enums.EnumEntriesUtils;

public enum CoroutineState {
    /**
     * CoroutineIntrinsics hands out this constant, so it must not be removed or renamed.
     */
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED ;

    /** Entries of this enum, built once from {@link #values()}. */
    private static final EnumEntries<CoroutineState> STATES =
            EnumEntriesUtils.entriesOf(values());
}
