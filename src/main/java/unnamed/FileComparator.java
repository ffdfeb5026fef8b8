/*
 * Orders File objects by delegating to FileUtil.compare, and shares one stateless instance.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator {
    public static final FileComparator INSTANCE = new FileComparator();

    @Override
    public final int compare(Object o, Object obj) {
        // Both arguments are cast to File, so passing any other type throws ClassCastException.
        return FileUtil.compare((File) o, (File) obj);
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }
}
