/*
 * Activity that shows a custom share chooser for the intent passed in its extras. setupChooser
 * builds a vertical layout with a title row, a grid of share targets and a "more" row.
 * queryShareTargets lists the apps that can handle the intent, placing the packages from
 * NotificationIntents.sharePackageNameIds first. The grid starts with at most six targets, and
 * MoreButtonClickListener calls refreshTargets to load the full list into the same adapter.
 * ShareTargetClickListener reads shareIntent and context from this activity, and each lifecycle
 * callback shown is also forwarded to Kiwi.
 */
package com.sylato.fleksy.utils.notifications;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.utils.FleksyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The custom share intent chooser activity
 */
public class ShareIntentChooser extends Activity {

    /**
     * Read from the extras in setupChooser. ShareTargetClickListener sets its package and starts
     * it.
     */
    Intent shareIntent;

    Context context;

    private LinearLayout rootLayout;
    private LinearLayout titleRow;
    private GridView gridView;

    /**
     * Package-private so MoreButtonClickListener can hide it once the full list is shown.
     */
    LinearLayout moreContainer;

    /**
     * Full ordered list from queryShareTargets; the adapter holds only its first six entries until
     * refreshTargets runs.
     */
    private ArrayList<ShareTarget> targets;
    private ShareTargetAdapter adapter;

    private void setupChooser(Bundle extras) {
        // Activity.onCreate is called here because onCreate only delegates to this method.
        // requestWindowFeature must come before setContentView further down.
        super.onCreate(extras);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(true);
        context = this;

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is built and the activity finishes at once.
        if (bundle != null) {
            shareIntent = bundle.getParcelable("com.sylato.fleksy.notifications.shareintentchooser.bundle.key");

            rootLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setOrientation(LinearLayout.VERTICAL);

            titleRow = new LinearLayout(context);
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.setMargins((int) FleksyUtils.dpToPx(30), (int) FleksyUtils.dpToPx(10), (int) FleksyUtils.dpToPx(30), (int) FleksyUtils.dpToPx(10));
            titleRow.setLayoutParams(titleLayoutParams);
            titleRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            TextView chooserTitle = new TextView(this);
            chooserTitle.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
            chooserTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(20.0f));
            chooserTitle.setText(getString(R.string.custom_share_title));
            titleRow.addView(chooserTitle);
            rootLayout.addView(titleRow);

            // Must run after the title row is added and before the more row, so that the grid sits
            // between them in rootLayout.
            setupTargetGrid();

            /**
             * Row with the button that expands the grid to all share targets
             */
            moreContainer = new LinearLayout(context);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins((int) FleksyUtils.dpToPx(15), (int) FleksyUtils.dpToPx(20), (int) FleksyUtils.dpToPx(15), (int) FleksyUtils.dpToPx(20));
            moreContainer.setLayoutParams(linearLayoutParams);
            moreContainer.setGravity(Gravity.CENTER);

            TextView moreText = new TextView(this);
            moreText.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
            moreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FleksyUtils.getScaledSize(20.0f));
            moreText.setText(getString(R.string.custom_share_more_button));
            moreContainer.addView(moreText);
            moreContainer.setOnClickListener(new MoreButtonClickListener(this));
            rootLayout.addView(moreContainer);

            setContentView(rootLayout);
        } else {
            finish();
        }
    }

    private void setupTargetGrid() {
        gridView = new GridView(context);
        // Two columns in portrait and three otherwise, so the first six targets fill three rows or
        // two.
        gridView.setNumColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3);
        gridView.setVerticalSpacing((int) FleksyUtils.dpToPx(15));
        gridView.setHorizontalSpacing((int) FleksyUtils.dpToPx(30));

        try {
            // ShareTarget throws NameNotFoundException without declaring it
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            targets = queryShareTargets(context, shareIntent);
            // Takes the first min(6, n) targets: 10 apps give 6, and 4 apps give 4. The adapter
            // gets a copy, so clearing it in refreshTargets leaves targets intact.
            adapter = new ShareTargetAdapter(this, context, new ArrayList<>(targets.subList(0, Math.min(6, targets.size()))));
            gridView.setAdapter(adapter);
            rootLayout.addView(gridView);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Keyed by package name, so an app with several matching activities appears once, and the last
     * ResolveInfo returned for it is kept. Listed packages come first, in sharePackageNameIds
     * order. The rest follow in HashMap iteration order, which is unspecified. Each entry is
     * removed from the map as it is used, so no package is added twice.
     */
    public static ArrayList<ShareTarget> queryShareTargets(Context context, Intent shareIntent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0);
        Map<String, ResolveInfo> resolveMap = new HashMap<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            resolveMap.put(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo);
        }
        ArrayList<ShareTarget> targets = new ArrayList<>();

        for (int trustedAppId : NotificationIntents.sharePackageNameIds) {
            String trustedThirdPartyPackage = context.getString(trustedAppId);
            if (resolveMap.containsKey(trustedThirdPartyPackage)) {
                ResolveInfo resolveInfo = resolveMap.get(trustedThirdPartyPackage);
                targets.add(new ShareTarget(context, resolveInfo.activityInfo.applicationInfo));
                resolveMap.remove(trustedThirdPartyPackage);
            }
        }

        Iterator<Map.Entry<String, ResolveInfo>> iter = resolveMap.entrySet().iterator();
        while(iter.hasNext()) {
            ResolveInfo resolveInfo = iter.next().getValue();
            targets.add(new ShareTarget(context, resolveInfo.activityInfo.applicationInfo));
            iter.remove();
        }

        return targets;
    }

    /**
     * Swaps the six-item subset for every target in the same adapter, so the grid grows in place.
     */
    protected final void refreshTargets() {
        adapter.clear();
        adapter.addAll(targets);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation when the chooser closes.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setupChooser(savedInstanceState);
        // Runs after setupChooser, including when setupChooser has already finished the activity
        // for lack of extras.
        Kiwi.onCreate(this, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first; the superclass sees it only when Kiwi returns false.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Kiwi is asked with the id alone; args reach only the superclass.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id, args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
