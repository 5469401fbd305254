package de.fenmenex.arcade;

/**
 * Turns the page's key field value into plain pressed-key characters, no matter
 * which path delivered it.
 *
 * The field's value grows with every key; the difference to the previous value is
 * what was pressed. Once the value gets long, the page clears the field and the
 * next short value is taken as a fresh buffer.
 */
final class ArcadeKeys {

    /** Length of the field value at which the page clears the field. */
    static final int RESET_AT = 48;

    /**
     * Empty at the start, so the first value is taken whole as pressed keys.
     */
    private String last = "";
    /** The field was cleared, so a truncated string means a buffer reset. */
    private boolean resetPending;

    /** The keys pressed since the previous call. */
    String feed(String raw) {
        String current = raw == null ? "" : raw;
        // After a clear, a value that is shorter and has at most 3 chars is the refilled field, so
        // it is diffed against empty. Otherwise a cleared field typed to "ab" would show no growth
        // over the old 48-char value and "ab" would be lost.
        if (resetPending && current.length() < last.length() && current.length() <= 3) {
            resetPending = false;
            last = "";
        }
        String added = inserted(last, current);
        last = current;
        return added;
    }

    /**
     * The characters inserted into {@code previous} to get {@code next} - or nothing
     * when {@code next} is not longer than {@code previous}.
     */
    static String inserted(String previous, String next) {
        // Shrinking or equal values, such as deletions or repeats, yield no keys.
        if (next.length() <= previous.length()) return "";
        int prefix = 0;
        while (prefix < previous.length() && previous.charAt(prefix) == next.charAt(prefix)) prefix++;
        int oldEnd = previous.length();
        int newEnd = next.length();
        // Common suffix trimmed without crossing the prefix. Example: "abc" to "abXYc" gives
        // prefix 2, suffix "c", result "XY".
        while (oldEnd > prefix && newEnd > prefix && previous.charAt(oldEnd - 1) == next.charAt(newEnd - 1)) {
            oldEnd--;
            newEnd--;
        }
        return next.substring(prefix, newEnd);
    }

    /** True exactly once per reset, when the field should be emptied. */
    boolean wantsReset() {
        // Only one clear at a time; feed drops the flag once the short refilled value comes in.
        if (!resetPending && last.length() >= RESET_AT) {
            resetPending = true;
            return true;
        }
        return false;
    }

    /** Forget everything - the next string is taken as a fresh buffer. */
    void clear() {
        last = "";
        resetPending = false;
    }
}
