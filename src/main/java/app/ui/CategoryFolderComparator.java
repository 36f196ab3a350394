/*
 * Orders category or folder models by name, ignoring case; the kind chosen at construction picks
 * which. Kind 0 compares the second category's name against the first, so categories come out in
 * descending name order. A null category name counts as an empty string, which places it last. Any
 * other kind compares folder names in ascending order, with no null check.
 */
package app.ui;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.ndplayer.models.FolderModel;

import java.util.Comparator;

public final class CategoryFolderComparator implements Comparator {
    public static final CategoryFolderComparator categoryNameOrder = new CategoryFolderComparator(0);
    public static final CategoryFolderComparator categoryNameReverseOrder = new CategoryFolderComparator(1);
    public final int kind;
    public CategoryFolderComparator(int kind) {
        this.kind = kind;
    }
    @Override
    public final int compare(Object o, Object o2) {
        switch (kind) {
            case 0:
                CategoryModel o1 = (CategoryModel) o;
                CategoryModel categoryModel2 = (CategoryModel) o2;

                String secondValue = categoryModel2.categoryName;
                String categoryName2 = secondValue == null ? "" : secondValue;
                String firstValue = o1.categoryName;
                // Example: for "alpha" and "Beta", "Beta" is compared to "alpha", which gives a
                // positive value, so Beta sorts before alpha.
                return kotlin.text.StringsKt.compareTo(categoryName2, firstValue == null ? "" : firstValue, true);

            default:
                FolderModel lhs = (FolderModel) o;

                FolderModel rhs = (FolderModel) o2;
                return kotlin.text.StringsKt.compareTo(lhs.folderName, rhs.folderName, true);
        }
    }
}
