/*
 * Orders any objects by comparing their toString results lexicographically; all instances of this
 * comparator count as equal.
 */
package util;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class ToStringComparator implements Comparator<Object>, Serializable {
    public int compare(@NotNull Object o1, @NotNull Object o2) {
        return o1.toString().compareTo(o2.toString());
    }

    public boolean equals(Object other) {
        return other instanceof ToStringComparator;
    }
}
