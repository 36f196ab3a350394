package app.listeners;

import com.velbevel.devplayer.activities.ClearActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ClearMenuHelper {
    // Adds an item titled with the given string resource to the list
    public static void addItem(ClearActivity activity, int titleRes, String paramName, int type, String value, ArrayList items) {
        String title = activity.getString(titleRes);
        // Fails with paramName in the message if getString returns null, so no untitled item is
        // ever added.
        Intrinsics.checkNotNullExpressionValue(title, paramName);
        items.add(activity.createItem(type, value, title));
    }
}
