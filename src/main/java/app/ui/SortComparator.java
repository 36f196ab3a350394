/*
 * Sorts category or file models by name, ignoring case, with the kind picked at construction. Kind
 * 0 puts categories in ascending name order. Kind 1 swaps the operands to give descending order.
 * Both treat a null category name as empty, so it comes first ascending and last descending. Any
 * other kind, including the shared kind 2 instance, orders file models by name in descending order
 * with no null check.
 */
package app.ui;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.ndplayer.models.FileModel;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public static final SortComparator folderNameOrder = new SortComparator(2);
    public static final SortComparator nameAscending = new SortComparator(0);
    public static final SortComparator nameDescending = new SortComparator(1);
    public final int kind;
    public SortComparator(int kind) {
        this.kind = kind;
    }
    @Override
    public final int compare(Object o, Object o2) {
        switch (kind) {
            case 0:
                CategoryModel lhs = (CategoryModel) o;
                CategoryModel rhs = (CategoryModel) o2;

                String lhsValue = lhs.categoryName;
                String categoryName = lhsValue == null ? "" : lhsValue;
                String rhsValue = rhs.categoryName;
                return kotlin.text.StringsKt.compareTo(categoryName, rhsValue == null ? "" : rhsValue, true);

            case 1:
                CategoryModel rhs2 = (CategoryModel) o2;
                CategoryModel lhs2 = (CategoryModel) o;

                String rhsValue2 = rhs2.categoryName;
                String rhsName = rhsValue2 == null ? "" : rhsValue2;
                String lhsValue2 = lhs2.categoryName;
                return kotlin.text.StringsKt.compareTo(rhsName, lhsValue2 == null ? "" : lhsValue2, true);

            default:
                FileModel f2 = (FileModel) o;

                FileModel f1 = (FileModel) o2;

                FileModel lhs3 = f2;
                // f1 is the second argument, so a file named "b" sorts ahead of one named "A".
                return kotlin.text.StringsKt.compareTo(f1.name, lhs3.name, true);
        }
    }
}
