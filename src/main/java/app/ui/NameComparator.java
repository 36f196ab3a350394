/*
 * Compares category or folder models by name, ignoring case. Kind 0 sorts categories in ascending
 * name order and treats a null name as empty, so it comes first. Any other kind compares the
 * second folder name against the first, which gives descending folder order; folder names get no
 * null check.
 */
package app.ui;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.ndplayer.models.FolderModel;

import java.util.Comparator;

public final class NameComparator implements Comparator {
    public static final NameComparator categoryAscending = new NameComparator(0);
    public static final NameComparator folderDescending = new NameComparator(1);
    public final int kind;
    public NameComparator(int kind) {
        this.kind = kind;
    }
    @Override
    public final int compare(Object o, Object o2) {
        switch (kind) {
            case 0:
                CategoryModel lhs = (CategoryModel) o;
                CategoryModel rhs = (CategoryModel) o2;

                String lhsValue = lhs.categoryName;
                String lhsName = lhsValue == null ? "" : lhsValue;
                String rhsValue = rhs.categoryName;
                return kotlin.text.StringsKt.compareTo(lhsName, rhsValue == null ? "" : rhsValue, true);

            default:
                FolderModel first = (FolderModel) o;

                FolderModel second = (FolderModel) o2;
                // Example: for folders "a" and "B", "B" is compared to "a", which gives a positive
                // result, so B is placed before a.
                return kotlin.text.StringsKt.compareTo(second.folderName, first.folderName, true);
        }
    }
}
