/*
 * Backs the languages list with LanguageItem rows kept in LanguageComparator order, and drives
 * pack downloads through DiagnosticService intents. startDownload records an item in itemsByCode
 * and gives it a progress bar; onDownloadProgress then updates that bar, or on completion runs
 * applyDownloadResult, which recomputes availability, drops the item from the map and resorts.
 * getView shows a downloading item as a progress row with a cancel button, and any other item as
 * its own itemView set up for the current selection mode. deleteLanguage removes a downloaded file
 * or disables a bundled pack, then resets the item.
 */
package com.sylato.fleksy.settings.languagepacks.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.amazonaws.event.ProgressEvent;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.ResourceArchiveUtils;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.settings.activities.LanguagesActivity;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.settings.languagepacks.items.LanguageItem;
import com.sylato.fleksy.settings.ui.PressedBackgroundButton;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.DiagnosticService;
import com.sylato.fleksy.utils.FleksyUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class LanguagesAdapter extends ArrayAdapter {
    private final String tag = "LanguagesListViewAdapter";
    private Context context;
    /**
     * Items whose download is being tracked, keyed by language code. startDownload adds an entry
     * and refuses a code already present; completion, cancel or failure removes it.
     */
    private HashMap<String, LanguageItem> itemsByCode;
    private LanguagesActivity activity;
    /**
     * When true, available rows other than the checked one offer delete instead of the radio
     * button.
     */
    private boolean selectionMode;
    private LanguageComparator comparator;
    /**
     * False until setShowToasts is called; it gates only the cancel or failure toast.
     */
    private boolean showToasts;

    /**
     * Redirects ArrayAdapter.add to addLanguage so availability is computed before insertion.
     */
    @Override
    public final void add(Object obj) {
        addLanguage((LanguageItem) obj);
    }

    /**
     * The given list becomes the backing list as is; unlike add, its items keep whatever
     * availability they already carry.
     */
    public LanguagesAdapter(List<LanguageItem> list, Context context, int i, LanguagesActivity languagesActivity) {
        super(context, 0, list);
        this.context = getContext();
        this.itemsByCode = new HashMap();
        this.activity = languagesActivity;
        this.selectionMode = false;
        this.comparator = new LanguageComparator(this, (byte) 0);
    }

    public final void setSelectionMode(boolean enabled) {
        this.selectionMode = enabled;
        notifyDataSetChanged();
    }

    public final boolean isSelectionMode() {
        return this.selectionMode;
    }

    /**
     * A pack not bundled in assets counts as present only if its archive file exists in the
     * resources directory; a bundled pack counts as present unless the manager reports its archive
     * as disabled and not installed. If the archive name can't be built, the trace is printed and
     * the checks run with an empty name.
     */
    private boolean hasLanguageFile(String languageCode) {
        boolean exists = false;
        String archiveName = "";
        try {
            archiveName = "" + ResourceArchiveUtils.archiveFileName(languageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!LanguagePacksManager.getInstance(this.context).isAvailableInAssets(languageCode)) {
            String resourcesDir = LanguagePacksManager.getInstance(this.context).getResourcesDir();
            if (new File(resourcesDir + archiveName).exists()) {
                exists = true;
            }
        } else if (!LanguagePacksManager.getInstance(this.context).isDisabledNotInstalled(archiveName)) {
            exists = true;
        }
        return exists;
    }

    /**
     * Marks the item as not downloaded, gives it a version that depends on whether the pack is
     * bundled in assets, and resorts so it moves among the unavailable items.
     */
    private void resetItemState(LanguageItem languageItem) {
        languageItem.pack.setVersion(LanguagePacksManager.getInstance(this.context).isAvailableInAssets(languageItem.pack.languageCode) ? "3016.0" : "0");
        languageItem.setAvailable(false);
        sortItems();
    }

    /**
     * When a pack file exists on disk, the manager's removeOnDevicePack must succeed first; if it
     * returns false, nothing changes. If the file delete then fails, the manager's version for the
     * file is set to the pack's sourceVersion and the item keeps its state. With no file on disk,
     * only a bundled pack is acted on, and there the result of removeOnDevicePack is not checked.
     */
    public final void deleteLanguage(LanguageItem languageItem) {
        String jetFileName = languageItem.pack.jetFileName;
        LanguagePacksManager manager = LanguagePacksManager.getInstance(this.context);
        String resourcesDir = manager.getResourcesDir();
        File file = new File(resourcesDir + jetFileName);
        if (file.exists() && file.isFile()) {
            if (!manager.removeOnDevicePack(jetFileName)) {
                return;
            }
            if (file.delete()) {
                if (manager.isAvailableInAssets(languageItem.pack.languageCode)) {
                    manager.disableLanguagePack(languageItem.pack.jetFileName);
                }
                resetItemState(languageItem);
                return;
            }
            String version = languageItem.pack.sourceVersion;
            LanguagePacksManager.getInstance(this.context).setPackVersion(jetFileName, version);
        } else if (manager.isAvailableInAssets(languageItem.pack.languageCode)) {
            manager.disableLanguagePack(languageItem.pack.jetFileName);
            manager.removeOnDevicePack(jetFileName);
            resetItemState(languageItem);
        }
    }

    /**
     * Rebinds every item's view directly, checking only the item whose code matches; no
     * notifyDataSetChanged is issued. languageCode must not be null.
     */
    public final void selectCurrentLanguage(String languageCode) {
        int i;
        for (i = 0; i < getCount(); i = i + 1) {
            LanguageItem languageItem = (LanguageItem) getItem(i);
            boolean equals = languageCode.equals(languageItem.pack.languageCode);
            languageItem.itemView.bind(equals, languageItem.pack);
        }
    }

    /**
     * A code in itemsByCode updates its bar or finishes. A code not tracked but present in the
     * list either finishes on status 4 at progress 100, or goes through startDownload with resume
     * set to true, which attaches a new progress bar without sending a download request. Codes
     * absent from the list are ignored.
     */
    public final void onDownloadProgress(String languageCode, int status, double progress, int messageId) {
        LanguageItem languageItem = this.itemsByCode.get(languageCode);
        if (languageItem != null) {
            String string;
            ProgressBar progressBar = languageItem.progressBar;
            // A started event makes the bar determinate, then falls through to updateProgress.
            if (status == ProgressEvent.STARTED_EVENT_CODE && progressBar != null) {
                progressBar.setIndeterminate(false);
            } else if (status == ProgressEvent.COMPLETED_EVENT_CODE && progress == 100.0d) {
                onDownloadFinished(languageItem);
                return;
            } else {
                // A cancelled or failed event ends tracking. A messageId of 0, or an empty string,
                // shows no toast. The message is formatted with the display name.
                if (status == ProgressEvent.CANCELED_EVENT_CODE || status == ProgressEvent.FAILED_EVENT_CODE) {
                    languageItem.downloading = false;
                    if (this.showToasts) {
                        string = "";
                        if (messageId != 0) {
                            string = this.context.getString(messageId);
                        }
                        if (string != null && string.length() > 0) {
                            Toast.makeText(this.context, String.format(string, new Object[]{languageItem.pack.getDisplayName()}), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Dropping the code lets a later startDownload for it proceed, and the redraw
                    // shows the normal row again because downloading is false.
                    this.itemsByCode.remove(languageCode);
                    notifyDataSetChanged();
                    return;
                }
            }
            updateProgress(progressBar, progress);
            return;
        }
        languageItem = findItemByCode(languageCode);
        if (languageItem != null) {
            if (status == 4 && progress == 100.0d) {
                onDownloadFinished(languageItem);
                notifyDataSetChanged();
                return;
            }
            startDownload(languageItem, true);
        }
    }

    /**
     * A null item is ignored. If the finished item's radio button is checked, the activity is told
     * the language is changing.
     */
    private void onDownloadFinished(LanguageItem languageItem) {
        if (languageItem != null) {
            applyDownloadResult(languageItem);
            sortItems();
            if (languageItem.itemView.isRadioChecked()) {
                this.activity.setChangingLanguage(true);
            }
        }
    }

    /**
     * Shared by download completion and by enabling a bundled pack. Availability is recomputed
     * with hasLanguageFile rather than assumed, the version becomes targetVersion, and removing
     * the code from itemsByCode lets the language be downloaded again later.
     */
    private void applyDownloadResult(LanguageItem languageItem) {
        languageItem.setAvailable(hasLanguageFile(languageItem.pack.languageCode));
        languageItem.downloading = false;
        languageItem.pack.setVersion(languageItem.pack.targetVersion);
        this.itemsByCode.remove(languageItem.pack.languageCode);
        this.activity.updateLanguageItem(languageItem);
        languageItem.itemView.setupLayoutsButton(this.activity, languageItem.pack);
    }

    public final void sortItems() {
        if (this.comparator == null) {
            this.comparator = new LanguageComparator(this, (byte) 0);
        }
        sort(this.comparator);
        notifyDataSetChanged();
    }

    /**
     * The bar's max is 100, so progress is a percentage; the cast truncates, so 99.9 shows as 99.
     * Primary and secondary progress are kept equal.
     */
    private static void updateProgress(ProgressBar progressBar, double progress) {
        if (progressBar != null) {
            if (progressBar.isIndeterminate()) {
                progressBar.setIndeterminate(false);
            }
            progressBar.setProgress((int) progress);
            progressBar.setSecondaryProgress((int) progress);
        }
    }

    public final void requestDownloadUpdates() {
        Intent intent = new Intent(this.context, DiagnosticService.class);
        intent.putExtra("updateDownloads", true);
        this.context.startService(intent);
    }

    /**
     * An item already tracked, or one that is available but not compatible, is skipped. Otherwise
     * the item is tracked, gets a fresh indeterminate bar with max 100, and is marked downloading
     * so getView shows the progress row.
     */
    public final void startDownload(LanguageItem languageItem, boolean resume) {
        if ((languageItem.available && !languageItem.pack.compatible) || this.itemsByCode.containsKey(languageItem.pack.languageCode)) {
            return;
        }
        this.itemsByCode.put(languageItem.pack.languageCode, languageItem);
        ProgressBar progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
        languageItem.progressBar = progressBar;
        progressBar.setMax(100);
        progressBar.setIndeterminate(true);
        languageItem.downloading = true;
        // Only an unavailable item can reach here, because available incompatible items returned
        // above; applyDownloadResult at once clears the tracking just set.
        if (LanguagePacksManager.getInstance(this.context).isAvailableInAssets(languageItem.pack.languageCode) && !languageItem.pack.compatible) {
            // Bundled pack: enable it directly instead of downloading
            LanguagePacksManager.getInstance(this.context).enableLanguagePack(languageItem.pack.jetFileName);
            applyDownloadResult(languageItem);
            sortItems();
        } else if (!resume) {
            Intent intent = new Intent(this.context, DiagnosticService.class);
            intent.putExtra("languageCode", languageItem.pack.languageCode);
            intent.putExtra("jetVersion", languageItem.pack.targetVersion);
            this.context.startService(intent);
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan returning the first item with that code, or null; languageCode must not be null.
     */
    public final LanguageItem findItemByCode(String languageCode) {
        for (int i = 0; i < getCount(); i = i + 1) {
            LanguageItem languageItem = (LanguageItem) getItem(i);
            if (languageCode.equals(languageItem.pack.languageCode)) {
                return languageItem;
            }
        }
        return null;
    }

    public final void addLanguage(LanguageItem languageItem) {
        languageItem.setAvailable(hasLanguageFile(languageItem.pack.languageCode));
        super.add(languageItem);
    }

    /**
     * Child views belong to items rather than rows and move between rows, so each is detached from
     * its previous parent before being added, since Android's addView throws IllegalStateException
     * for a view that already has a parent.
     */
    private void bindItemView(LinearLayout linearLayout, LanguageItem languageItem, Context context) {
        LinearLayout itemLayout;
        if (languageItem.downloading) {
            // Row with the download progress on the left and a cancel button on the right
            itemLayout = new LinearLayout(context);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.setWeightSum(1.0f);
            LinearLayout downloadLayout = new LinearLayout(context);
            downloadLayout.setOrientation(LinearLayout.VERTICAL);
            downloadLayout.setGravity(Gravity.CENTER_VERTICAL);
            ProgressBar progressBar = languageItem.progressBar;
            AutoScaleTextView autoScaleTextView = new AutoScaleTextView(context);
            autoScaleTextView.setText("" + ("Downloading " + languageItem.pack.getDisplayName()) + "...");
            autoScaleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(16.0f));
            autoScaleTextView.setTextColor(context.getResources().getColor(R.color.flblack));
            downloadLayout.addView(autoScaleTextView);
            PressedBackgroundButton pressedBackgroundButton = new PressedBackgroundButton(context, android.R.color.holo_red_light);
            pressedBackgroundButton.setImageDrawable(new TextKeyDrawable(-16777216, ThemeManager.getInstance(getContext()).getString(R.string.icon_lang_cancel_download), context.getResources().getDimension(R.dimen.lang_icons_size), FontManager.getInstance(getContext()).getTypeface(FontType.ICONS_SETTINGS)));
            pressedBackgroundButton.setId(12345678);
            pressedBackgroundButton.setColorFilter(Color.rgb(98, 98, 98));
            pressedBackgroundButton.setOnClickListener(new StopDownloadListener(this, languageItem, context));
            // After the first bind the item's bar already sits in a downloadLayout; that layout is
            // reused and the text view built above is discarded.
            LinearLayout progressParent = (LinearLayout) progressBar.getParent();
            if (progressParent == null) {
                downloadLayout.addView(progressBar);
            } else {
                // Reuse the layout that already holds the progress bar
                downloadLayout = progressParent;
            }
            // Clearing the old row detaches the reused layout along with the previous cancel
            // button.
            ViewGroup downloadParent = (ViewGroup) downloadLayout.getParent();
            if (downloadParent != null) {
                downloadParent.removeAllViews();
            }
            // 10dp becomes 20px at density 2.0.
            downloadLayout.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics()), 0);
            // Width 0 lets the weights split the row 85/15 between progress and cancel.
            itemLayout.addView(downloadLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.85f));
            itemLayout.addView(pressedBackgroundButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.15f));
            int applyDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
            itemLayout.setPadding(applyDimension, 0, applyDimension, 0);
        } else {
            itemLayout = languageItem.itemView;
            // The item view is active when the pack is compatible outside selection mode, or
            // whenever the pack is not downloaded.
            boolean showDownload = (languageItem.pack.compatible && !this.selectionMode) || !languageItem.available;
            languageItem.itemView.setActive(showDownload);
            // In selection mode an available item that isn't checked shows delete instead of its
            // radio button; unavailable items show neither.
            boolean showDelete = this.selectionMode && !languageItem.itemView.isRadioChecked() && languageItem.available;
            languageItem.itemView.setRadioButtonVisibility(!showDelete && languageItem.available);
            languageItem.itemView.setDeleteButtonVisibility(showDelete);
            if (languageItem.pack.hasNoVersion()) {
                languageItem.itemView.setRadioButtonVisibility(false);
                languageItem.itemView.setActive(false);
                languageItem.itemView.setDisabled();
            }
            ViewGroup parent = (ViewGroup) itemLayout.getParent();
            if (parent != null) {
                parent.removeView(itemLayout);
            }
        }
        linearLayout.addView(itemLayout);
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled rows are cleared and rebound. The row is only a container for per-item views.
        LinearLayout linearLayout = (LinearLayout) view;
        LanguageItem languageItem = (LanguageItem) getItem(i);
        Context context = getContext();
        if (linearLayout == null) {
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            linearLayout.setGravity(Gravity.CENTER);
            bindItemView(linearLayout, languageItem, context);
        } else {
            linearLayout.removeAllViews();
            bindItemView(linearLayout, languageItem, context);
        }
        return linearLayout;
    }

    /**
     * Turns on or off the toast shown when a download is cancelled or fails.
     */
    public final void setShowToasts(boolean show) {
        this.showToasts = show;
    }
}
