/*
 * Feeds the badge statistics list. Each Achievement becomes a recycled row whose icon, title,
 * share button, progress bar and description are bound in getView, with a BadgeViewHolder kept in
 * the row tag. onItemClick toggles a row's extras panel and relies on getView having set that tag.
 * The share button gets a BadgeShareClickListener built from the same progress and state used to
 * draw the row.
 */
package com.sylato.fleksy.settings.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementInfo;
import com.sylato.fleksy.utils.achievements.AchievementState;

import java.util.Collection;

@SuppressLint("ClickableViewAccessibility")
final class BadgesStatsAdapter extends ArrayAdapter<Achievement> implements AdapterView.OnItemClickListener
{
	final BadgesStatsActivity activity;

	public BadgesStatsAdapter(BadgesStatsActivity activity, Context context, Collection<Achievement> achievements)
	{
		// Layout resource 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's default view creation.
		super(context,0);
		this.activity = activity;
		addAll(achievements);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){//we need to inflate a new view
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.layout_badges_stats_listitem, null);
			BadgeViewHolder holder=new BadgeViewHolder(this);
			convertView.setTag(holder);
			holder.badgeExtras = convertView.findViewById(R.id.badge_extras);
			holder.iconView = (ImageView) convertView.findViewById(R.id.badge_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.badge_name);
			holder.shareView = (ImageView) convertView.findViewById(R.id.badge_share);
			holder.progressBar = (SeekBar) convertView.findViewById(R.id.badge_progress);
			// Clearing the click listener and consuming every touch leaves the SeekBar
			// display-only, so the user cannot drag a badge's progress.
			holder.progressBar.setOnClickListener(null);
			holder.progressBar.setOnTouchListener(new ConsumeTouchListener(this));
			holder.detailsView = (TextView) convertView.findViewById(R.id.badge_details);
		}

		//we inflated the view (now or earlier), we just need to set the data and return
		Context context=getContext();
		BadgeViewHolder holder=(BadgeViewHolder) convertView.getTag();
		Achievement badgeItem = getItem(position);
		AchievementInfo badgeInfo = badgeItem.getInfo();
		int progress = badgeItem.getProgress(context);
		AchievementState unlockState = badgeInfo.getState(context, progress);

		// Collapsed on every bind, so a recycled row does not carry over another badge's expanded
		// extras.
		holder.badgeExtras.setVisibility(View.GONE);

		holder.iconView.setImageResource(badgeInfo.iconRes);
		if (unlockState != AchievementState.UNLOCKED)
		{
			holder.iconView.setColorFilter(activity.getResources().getColor(R.color.flgray), PorterDuff.Mode.SRC_ATOP);
		}
		else
		{
			// Removed explicitly because a recycled icon may still hold the grey filter from a
			// locked badge.
			holder.iconView.setColorFilter(null);
		}
		holder.nameView.setText(badgeInfo.getTitle(context));
		holder.shareView.setColorFilter(activity.getResources().getColor(R.color.flblack), PorterDuff.Mode.SRC_ATOP);
		// The share drawable is used when the badge has no counter or is unlocked; otherwise the
		// counterIndex resource is shown.
		holder.shareView.setImageResource( ((!badgeInfo.hasCounter() || badgeInfo.getState(context, progress)==AchievementState.UNLOCKED) ? R.drawable.share_icon : badgeInfo.counterIndex ));
		// INVISIBLE rather than GONE keeps the icon's space reserved in the row layout.
		holder.shareView.setVisibility( (unlockState == AchievementState.UNLOCKED || badgeItem.getInfo().hasCounter()?View.VISIBLE:View.INVISIBLE) );
		holder.shareView.setOnClickListener(new BadgeShareClickListener(this, badgeInfo, context, progress, badgeItem, unlockState));

		// Example: progress 5 and threshold 10 give progressActual 0.5 and progressAchieved 10.0.
		// For a locked badge the bar is then visible and setProgress receives 50.
		float progressActual = progress*1.0f / badgeInfo.threshold*1.0f;
		float progressAchieved = badgeInfo.threshold;
		holder.progressBar.setVisibility(unlockState == AchievementState.UNLOCKED || progressAchieved == 1.0f || progressActual>=progressAchieved ? View.INVISIBLE : View.VISIBLE);
		// The cast truncates, so a ratio of 0.756 shows as 75.
		holder.progressBar.setProgress((int) (progressActual*100.0f));
		holder.detailsView.setText(Html.fromHtml(badgeInfo.getDescription(context)));

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BadgeViewHolder holder = (BadgeViewHolder) view.getTag();
		// isShown is also false when an ancestor is hidden, and in that case the panel is made
		// visible.
		holder.badgeExtras.setVisibility(holder.badgeExtras.isShown() ? View.GONE : View.VISIBLE);
	}
}
