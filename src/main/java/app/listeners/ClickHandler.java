/*
 * Routes clicks from many screens through one listener class. Each constructor stores its screen,
 * view holder or fragment as target and fixes a kind number, and onClick casts target back to that
 * type in the matching branch. Most branches only go back on their screen. Others toggle password
 * visibility on the profile editor, forward the click to a catch-up card, open the account screen,
 * or validate and save a new parental password. The password branch reads three fields, checks
 * them in order, compares the old value with the stored one, updates the current user's database
 * row and reports the outcome by toast.
 */
package app.listeners;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velbevel.devplayer.activities.AccountInfoActivity;
import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.AppLanguageActivity;
import com.velbevel.devplayer.activities.ClearActivity;
import com.velbevel.devplayer.activities.EditProfileActivity;
import com.velbevel.devplayer.activities.ParentalControlActivity;
import com.velbevel.devplayer.activities.RecordingActivity;
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity;
import com.velbevel.devplayer.activities.TermsConditionActivity;
import com.velbevel.devplayer.activities.ThemeActivity;
import com.velbevel.ndplayer.activities.DetailActivity;
import com.velbevel.vultureplay.R;

import androidx.core.content.ContextCompat;
import app.core.ToastHelper;
import app.db.AppPreferences;
import app.db.CategoryRepository;
import kotlin.jvm.internal.Intrinsics;
import app.ui.CatchUpAdapter;
import app.ui2.ParentalPasswordFragment;
import app.ui2.ProfileFragment;

/**
 * Click listener shared by several screens; {@code kind} selects the action for {@code target}.
 */
public final class ClickHandler implements View.OnClickListener {

    /**
     * Held as Object so one class can serve every target type; each cast in onClick holds only
     * because the same constructor always sets kind and target together.
     */
    public final Object target;
    /**
     * Kind numbers do not follow constructor order: DetailActivity gets 12, after the holder and
     * the two fragments at 8 to 10.
     */
    public final int kind;

    public ClickHandler(AppLanguageActivity a) { this.target = a; this.kind = 0; }
    public ClickHandler(ClearActivity a) { this.target = a; this.kind = 1; }
    public ClickHandler(EditProfileActivity a) { this.target = a; this.kind = 2; }
    public ClickHandler(ParentalControlActivity a) { this.target = a; this.kind = 3; }
    public ClickHandler(RecordingActivity a) { this.target = a; this.kind = 4; }
    public ClickHandler(ShowExternalPlayerListActivity a) { this.target = a; this.kind = 5; }
    public ClickHandler(TermsConditionActivity a) { this.target = a; this.kind = 6; }
    public ClickHandler(ThemeActivity a) { this.target = a; this.kind = 7; }
    public ClickHandler(DetailActivity a) { this.target = a; this.kind = 12; }
    public ClickHandler(CatchUpAdapter.CatchUpViewHolder h) { this.target = h; this.kind = 8; }
    public ClickHandler(ProfileFragment f) { this.target = f; this.kind = 9; }
    public ClickHandler(ParentalPasswordFragment f) { this.target = f; this.kind = 10; }

    @Override
    public void onClick(View v) {
        // There is no default branch, so a kind without a case ignores the click; a new target
        // needs both a constructor and a matching case.
        switch (kind) {
            case 0: {
                AppLanguageActivity a = (AppLanguageActivity) target;
                // Cases 0 and 3 call the activity's onBackPressed method directly, so any override
                // the activity defines runs, rather than going through the dispatcher.
                a.onBackPressed();
                break;
            }
            case 1: {
                ClearActivity a = (ClearActivity) target;
                // Cases 1, 4 to 7 and 12 all make the same back call on their own screen; only
                // the cast differs.
                a.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 2: {
                EditProfileActivity a = (EditProfileActivity) target;
                // XOR with true flips the flag, so clicks alternate: from false the first click
                // shows the password as typed, and the next masks it again.
                a.dirty ^= true;
                if (a.dirty) {
                    // Both views come from the activity's view cache and are skipped when absent,
                    // so a layout without them only flips the flag.
                    EditText etPassword = (EditText) a.findCachedView(R.id.et_p2);
                    if (etPassword != null) {
                        // HideReturnsTransformationMethod shows the characters as typed and pairs
                        // with ic_eye; the else branch restores dot masking with ic_eye_hide.
                        etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    ImageView imgEyeClick = (ImageView) a.findCachedView(R.id.ic_eyes);
                    if (imgEyeClick != null) {
                        imgEyeClick.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.ic_eye));
                    }
                } else {
                    ImageView imgEyeClick = (ImageView) a.findCachedView(R.id.ic_eyes);
                    if (imgEyeClick != null) {
                        imgEyeClick.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.ic_eye_hide));
                    }
                    EditText etPassword = (EditText) a.findCachedView(R.id.et_p2);
                    if (etPassword != null) {
                        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
                break;
            }
            case 3: {
                ParentalControlActivity a = (ParentalControlActivity) target;
                a.onBackPressed();
                break;
            }
            case 4: {
                RecordingActivity a = (RecordingActivity) target;
                a.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 5: {
                ShowExternalPlayerListActivity a = (ShowExternalPlayerListActivity) target;
                a.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 6: {
                TermsConditionActivity a = (TermsConditionActivity) target;
                a.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 7: {
                ThemeActivity a = (ThemeActivity) target;
                a.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 12: {
                DetailActivity a = (DetailActivity) target;
                a.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 8: {
                CatchUpAdapter.CatchUpViewHolder holder = (CatchUpAdapter.CatchUpViewHolder) target;
                // Throws NullPointerException if the holder is null, before the card is touched.
                Intrinsics.checkNotNullParameter(holder, "$holder");
                // Forwards the tap to the card's own click handling, so both views share one
                // action.
                holder.cardOuter.performClick();
                break;
            }
            case 9: {
                ProfileFragment f = (ProfileFragment) target;
                // closeDrawer() runs before the account screen opens; keep that order.
                f.closeDrawer();
                f.startActivity(new Intent(f.getContext(), AccountInfoActivity.class));
                break;
            }
            case 10: {
                ParentalPasswordFragment f = (ParentalPasswordFragment) target;
                // Each field is read through requireView, which throws if the fragment has no view
                // at click time.
                EditText etOldPassword = (EditText) f.requireView().findViewById(R.id.etOldPassword);
                String oldPassword = String.valueOf(etOldPassword == null ? null : etOldPassword.getText());
                EditText etNewPassword = (EditText) f.requireView().findViewById(R.id.etNewPassword);
                String newPassword = String.valueOf(etNewPassword == null ? null : etNewPassword.getText());
                EditText etConfirmPassword = (EditText) f.requireView().findViewById(R.id.etConfirmPassword);
                String confirmPassword = String.valueOf(etConfirmPassword == null ? null : etConfirmPassword.getText());
                // Checks run in a fixed order and stop at the first failure, so one click shows
                // one error: empty old, empty new, empty confirmation, then a mismatch. For
                // example old "a", new "b", confirm "c" passes the empty checks and puts the
                // mismatch message on the confirmation field.
                if (TextUtils.isEmpty(oldPassword)) {
                    EditText errorField = (EditText) f.requireView().findViewById(R.id.etOldPassword);
                    String message = f.getString(R.string.required);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.required)");
                    f.showFieldError(errorField, message);
                } else if (TextUtils.isEmpty(newPassword)) {
                    EditText errorField = (EditText) f.requireView().findViewById(R.id.etNewPassword);
                    String message = f.getString(R.string.required);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.required)");
                    f.showFieldError(errorField, message);
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    EditText errorField = (EditText) f.requireView().findViewById(R.id.etConfirmPassword);
                    String message = f.getString(R.string.required);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.required)");
                    f.showFieldError(errorField, message);
                } else if (!Intrinsics.areEqual(newPassword, confirmPassword)) {
                    EditText errorField = (EditText) f.requireView().findViewById(R.id.etConfirmPassword);
                    String message = f.getString(R.string.mismatch);
                    Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.mismatch)");
                    f.showFieldError(errorField, message);
                } else {
                    // The stored password is read only after every form check passes, so a form
                    // error never reaches the database.
                    CategoryRepository categoryRepository = new CategoryRepository(f.getContext());
                    String password = categoryRepository.getParentalPassword("");
                    // A wrong old password ends here with an error on the old-password field, and
                    // nothing is written.
                    if (!Intrinsics.areEqual(oldPassword, password)) {
                        EditText errorField = (EditText) f.requireView().findViewById(R.id.etOldPassword);
                        String message = f.getString(R.string.invalid_password);
                        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.invalid_password)");
                        f.showFieldError(errorField, message);
                    } else {
                        // Starts at -1 and becomes the row count only if the update returns; an
                        // exception leaves -1 and a null database gives 0, and both end in the
                        // failure toast.
                        int adult = -1;
                        // The writable handle is kept on the repository so the finally block can
                        // close it whatever happens in between.
                        categoryRepository.database = categoryRepository.getWritableDatabase();
                        try {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("password", newPassword);
                            SQLiteDatabase database = categoryRepository.database;
                            int rawQuery;
                            if (database == null) {
                                rawQuery = 0;
                            } else {
                                SharedPreferences preferences = AppPreferences.prefs;
                                // Falls back to "-1" when the preferences object or the stored id
                                // is missing, and the update then targets rows whose userid is
                                // "-1".
                                String userId = "-1";
                                if (preferences != null) {
                                    String storedUserId = preferences.getString("userId", "-1");
                                    if (storedUserId != null) {
                                        userId = storedUserId;
                                    }
                                }
                                // update returns the number of rows matching the user; zero means
                                // no row was changed, and since nothing is inserted here it is
                                // reported as failure.
                                rawQuery = database.update("table_parental_controls_password", contentValues, "userid=?", new String[]{userId});
                            }
                            adult = rawQuery;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            SQLiteDatabase openDatabase = categoryRepository.database;
                            if (openDatabase != null) {
                                openDatabase.close();
                            }
                        }
                        // Success needs at least one changed row.
                        if (adult > 0) {
                            String message = f.getString(R.string.password_update_success_message);
                            ToastHelper.create(AppActivity.getAppContext(), message, 2000, 1).show();
                        } else {
                            ToastHelper.create(AppActivity.getAppContext(), "Something went wrong, Please try again", 3000, 3).show();
                        }
                    }
                }
                break;
            }
            case 11: {
                Activity context = (Activity) target;
                Intrinsics.checkNotNullParameter(context, "$context");
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://docs.google.com/document/d/e/DOCUMENT_ID/pub")));
                } catch (Exception e) {
                    e.printStackTrace();
                    String string = context.getString(R.string.device_not_supported);
                    ToastHelper.create(AppActivity.getAppContext(), string, 3000, 3).show();
                }
                break;
            }
        }
    }
}
