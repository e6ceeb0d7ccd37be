/*
 * Supplies the list layout, view holder type and entity type for hub rows, and binds each hub to
 * its row. The default hub is shown in the Medium font with the primary color and a chosen icon.
 * Every other hub uses the Regular font, the not-selected color and the plain icon. The icon also
 * depends on whether the hub is Personal or another type. Each row's click goes to a
 * HubItemClickListener that holds this binder and the hub.
 */
package app.hubs.navigation;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.View;

import com.evrinex.bim360team.R;
import com.evrinex.helpers.model.entities.BaseEntity;
import com.evrinex.sdk.model.entities.HubEntity;

import app.ui.list.FontFamily;
import app.ui.list.binding.ItemDefinition;
import app.ui.list.binding.ViewInjector;

public class HubItemBinder implements ItemDefinition {
	public interface HubItemListener {
	}

	/**
	 * Receiver of hub selections; HubItemClickListener later casts it to HubsListFragment.
	 */
	public final HubItemListener listener;

	public HubItemBinder(final HubItemListener listener) {

		this.listener = listener;
	}

	@Override
	public int getLayoutId() {
		return R.layout.component_navigation_menu_hub_item;
	}

	@Override
	public Class getHolderClass() {
		return HubItemViewHolder.class;
	}

	@Override
	public Class getEntityClass() {
		return HubEntity.class;
	}

	@Override
	public void bind(final View view, final Context context, final Cursor cursor, final BaseEntity baseEntity, final ViewInjector viewInjector) {
		// The casts rely on getEntityClass and getHolderClass naming HubEntity and
		// HubItemViewHolder.
		final HubEntity entity = (HubEntity) baseEntity;
		final HubItemViewHolder viewHolder = (HubItemViewHolder) viewInjector;
		final FontFamily fontFamily;
		final int colorId;

		if (entity.isDefault) {
			fontFamily = FontFamily.Medium;
			colorId = R.color.dark_primary_color;
		} else {
			fontFamily = FontFamily.Regular;
			colorId = R.color.navigation_menu_item_text_not_selected;
		}

		// Use the family's own font name for the families at ordinals 1 to 4, Regular's otherwise
		String fontName = FontFamily.Regular.fontName;
		final int ordinal = fontFamily.ordinal();
		if (ordinal == 1 || ordinal == 2) {
			fontName = fontFamily.fontName;
		} else if (ordinal == 3 || ordinal == 4) {
			final int sdkInt = Build.VERSION.SDK_INT;
			fontName = fontFamily.fontName;
		}

		final SpannableString text = new SpannableString(entity.name);
		// The span covers the whole title, from 0 to its length, so the chosen font applies to
		// every character.
		text.setSpan(new TypefaceSpan(fontName), 0, text.length(), 0);
		viewHolder.title.setText(text);
		viewHolder.title.setTextColor(context.getResources().getColor(colorId));

		// The listener is set again on every bind, so a reused row always reports its current hub
		// and never the one it showed before.
		viewHolder.wrapper.setOnClickListener(new HubItemClickListener(this, entity));

		int hubIconId;

		// Any type other than Personal gets the team icon.
		if (entity.type == HubEntity.HubType.Personal) {
			hubIconId = entity.isDefault ? R.drawable.ic_hubs_placeolder_user_2_chosen : R.drawable.ic_hubs_placeolder_user_2;
		} else {
			hubIconId = entity.isDefault ? R.drawable.ic_hubs_placeolder_team_chosen_2 : R.drawable.ic_hubs_placeolder_team_2;
		}

		viewHolder.avatar.setImageResource(hubIconId);
	}
}
