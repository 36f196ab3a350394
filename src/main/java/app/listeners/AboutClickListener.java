/*
 * Handles clicks on the about screen, choosing one action by the type fixed at construction: go
 * back, open an external profile link, show a contact dialog, open a channel link, open a
 * messaging chat, or hand the click back to the activity. Each instance serves one button, and the
 * activity is held to start intents, build the dialog and reach its back dispatcher. Most failures
 * are caught and printed rather than shown to the user.
 */
package app.listeners;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.DialogClickListener;
import app.core.FocusScaleListener;

import com.velbevel.devplayer.activities.AboutActivity;
import com.velbevel.vultureplay.R;

/**
 * One instance per button: type selects the branch in onClick, and activity supplies the context
 * for every branch.
 */
public final class AboutClickListener implements View.OnClickListener {
    public final int type;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity aboutActivity, int type) {
        this.type = type;
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                AboutActivity activity = this.activity;
                // Type 0 goes back through the activity's back dispatcher, as the settings back
                // button does.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;

            // Type 1 first aims the view intent at one app package so the link opens in that app.
            // If no activity in that package matches, startActivity throws
            // ActivityNotFoundException, and the same link is reopened without a package so any
            // handler, such as a browser, can take it.
            case 1:
                AboutActivity aboutActivity = this.activity;
                try {
                    Uri parse = Uri.parse("https://www.instagram.com/sample_profile/");
                    Intent intent = new Intent("android.intent.action.VIEW", parse);
                    intent.setPackage("com.instagram.android");
                    aboutActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // The fallback runs inside the catch block, so an exception it throws is not
                    // handled by the sibling catch below and leaves onClick.
                    aboutActivity.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://www.instagram.com/sample_profile/")));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }


            // Type 2 shows a custom contact dialog. The window animation is set on the live window
            // attributes before any content is attached.
            case 2:
                AboutActivity context = this.activity;
                try {
                    Dialog dialog = new Dialog(context);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams attributes = window == null ? null : window.getAttributes();
                    if (attributes != null) {
                        attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
                    }
                    // Feature 1 is Window.FEATURE_NO_TITLE. requestWindowFeature must run before
                    // setContentView, or the platform throws.
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(R.layout.donation_thank_you_dialog);
                    // Views are wired and the dialog shown only when it has a window; otherwise
                    // the dialog is built but never displayed.
                    if (dialog.getWindow() != null) {
                        final Button positive_button = (Button) dialog.findViewById(R.id.btn_positive);
                        Button negative_button = (Button) dialog.findViewById(R.id.btn_negative);
                        ImageView iv_icon = (ImageView) dialog.findViewById(R.id.iv_icon);
                        ((TextView) dialog.findViewById(R.id.tv_title)).setText("Skype");
                        ((TextView) dialog.findViewById(R.id.tv_description)).setText(AppUtils.toHtml("Please search <b><strong>helpdesk@mail.example</b></strong> email on skype and try to find out the app logo for identity."));
                        Object sharedState = androidx.core.content.ContextCompat.class;
                        iv_icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_click_option));
                        positive_button.setText("Copy Email");
                        // The positive button reuses the shared dialog click handler with type 2,
                        // and each button gets a FocusScaleListener bound to itself.
                        positive_button.setOnClickListener(new DialogClickListener(context, dialog, 2));
                        negative_button.setOnClickListener(new DialogDismissListener(dialog, 9));
                        positive_button.setOnFocusChangeListener(new FocusScaleListener(positive_button, context));
                        negative_button.setOnFocusChangeListener(new FocusScaleListener(negative_button, context));
                        Window window2 = dialog.getWindow();
                        if (window2 != null) {
                            // A fully transparent colour (ARGB 0) removes the default dialog
                            // background so only the layout's own drawing shows.
                            window2.setBackgroundDrawable(new ColorDrawable(0));
                        }
                        dialog.show();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }


            // Type 3 uses an implicit view intent with no package, so any app that handles the
            // link may open it. If none does, the ActivityNotFoundException is caught with the
            // other exceptions and only printed.
            case 3:
                AboutActivity aboutActivity2 = this.activity;
                try {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    intent2.setData(Uri.parse("https://t.me/sample_channel"));
                    aboutActivity2.startActivity(intent2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            case 4:
                AboutActivity context2 = this.activity;
                PackageManager pm = context2.getPackageManager();
                Intent sendIntent = new Intent("android.intent.action.VIEW");
                try {
                    sendIntent.setPackage("com.whatsapp");
                    sendIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+15555550100"));
                    // Type 4 checks resolveActivity first, so when no installed app resolves the
                    // intent nothing is started and the click does nothing instead of throwing.
                    if (sendIntent.resolveActivity(pm) != null) {
                        context2.startActivity(sendIntent);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            // Any type other than 0 to 4 hands the click back to the activity with a fixed item
            // key.
            default:
                AboutActivity aboutActivity3 = this.activity;
                aboutActivity3.onItemClicked("youtube");
                return;

        }
    }
}
