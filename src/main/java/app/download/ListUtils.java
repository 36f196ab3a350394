/*
 * Computes list size minus offset; size 5, offset 1 gives 4.
 */
package app.download;

import java.util.ArrayList;

public final class ListUtils {

    public static int indexFromEnd(ArrayList list, int offset) {
        return list.size() - offset;
    }

}
