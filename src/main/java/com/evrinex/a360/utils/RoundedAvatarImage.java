/*
 * A round avatar made of three stacked child views: a coloured circle, an initials label and an
 * image. Initials are built from the user's first and last names and shown straight away over a
 * colour picked from a fixed palette. If the user has an avatar URL, the image is loaded and
 * replaces the initials only once loading completes. A failed or cancelled load leaves the
 * initials in place. The child views come from an inflated layout, so initViews must run before
 * any other method touches them.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinex.bim360team.R;
import com.evrinex.sdk.model.entities.UserInfoEntity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Creates image view with a rounded image to be used as an avatar.
 */
public class RoundedAvatarImage extends FrameLayout {

    /**
     * Its background must be a GradientDrawable, because setInitials casts it to one to recolour
     * it.
     */
    public View colorView;
    public ImageView iconView;
    public TextView initialsView;

    // background colors for the initials, picked by a hash of the user's full name
    public static int[] avatarColors = new int[]{
            Color.parseColor("#55A559"),
            Color.parseColor("#8AB656"),
            Color.parseColor("#BFCB49"),
            Color.parseColor("#E8CB49"),

            Color.parseColor("#E5A819"),
            Color.parseColor("#E18919"),
            Color.parseColor("#E86238"),
            Color.parseColor("#E15348"),

            Color.parseColor("#D43269"),
            Color.parseColor("#9234A2"),
            Color.parseColor("#6A46AA"),
            Color.parseColor("#4A59A9"),

            Color.parseColor("#3593DE"),
            Color.parseColor("#1B9FDB"),
            Color.parseColor("#15ABBE"),
            Color.parseColor("#0F877B"),

            Color.parseColor("#607D8B"),
            Color.parseColor("#9E9E9E")
    };

    public RoundedAvatarImage(final Context context) {
        super(context);
        initViews();
    }

    public RoundedAvatarImage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Returns the first non-whitespace character as a string, for example "  ann" gives "a".
     * Returns null for null or blank input.
     */
    public static String firstLetter(final String src){
        if (src != null){
            if (TextUtils.getTrimmedLength(src) > 0){
                return src.trim().substring(0, 1);
            }
        }
        return null;
    }

    /**
     * The user must be non-null and have a non-null full name, since its hash picks the colour.
     * For example, a hash of 37 selects index 37 % 18 = 1.
     */
    public void setInitials(final UserInfoEntity user, final String initials) {
        if (!TextUtils.isEmpty(initials)) {
            initialsView.setText(initials);

            //hash of the user name will determine the color, but this based on a set of predefined colors
            ((GradientDrawable) colorView.getBackground()).setColor(avatarColors[Math.abs(user.getFullName().hashCode()) % avatarColors.length]);

            colorView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            initialsView.setVisibility(View.VISIBLE);
        } else {
            colorView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            initialsView.setVisibility(View.GONE);
        }
    }

    public void setUserInfo(final UserInfoEntity userInfo) {
        // Guards against being called before the child views are found.
        final boolean initialized = (colorView != null && iconView != null && initialsView != null);
        if (initialized && userInfo != null) {
            //extract the name initials
            final String firstName = userInfo.firstName;
            final String lastName = userInfo.lastName;

            final String sfi = firstLetter(firstName);
            final String sli = firstLetter(lastName);

            String initials = "";

            if ( sfi != null && sli != null) {
                initials = sfi + sli;
            } else {
                // Reached when either name is missing or blank. The names that are present are
                // joined and then split on whitespace. For example, first "Anna Lee" with no last
                // name gives "AL", and last "Smith" alone gives "Sm".
                String fullName = "";
                if (firstName != null && !TextUtils.isEmpty(firstName)) {
                    fullName = fullName + firstName;
                }
                if (lastName != null && !TextUtils.isEmpty(lastName)) {
                    fullName = fullName + " " + lastName;
                }

                if (fullName != null && !TextUtils.isEmpty(fullName.trim())) {
                    final String[] parts = fullName.trim().split("\\s+");

                    if (parts.length > 1) {
                        initials = parts[0].substring(0, 1) + parts[1].substring(0, 1);
                    } else {
                        // A one-letter name gives a single initial, because substring(0, 2) would
                        // throw.
                        initials = parts[0].substring(0, parts[0].length() == 1 ? 1 : 2);
                    }
                }
            }

            // Results are always upper case, for example "Sm" becomes "SM".
            initials = initials.toUpperCase();

            final String avatarString = userInfo.avatar;
            boolean avatarPending = !TextUtils.isEmpty(avatarString);

            // Initials are set before any image request, so they cover the time the image takes to
            // load.
            setInitials(userInfo,initials);

            if (avatarPending){
                final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

                // Both caches are on, so repeated avatars for the same URL can be served without a
                // new download.
                builder.cacheInMemory(true);
                builder.cacheOnDisk(true);
                //request low color precision, use less memory
                final Bitmap.Config config = Bitmap.Config.ARGB_4444;
                if (config == null) {
                    throw new IllegalArgumentException("bitmapConfig can't be null");
                }
                builder.bitmapConfig(config);

                final DisplayImageOptions options = builder.build();

                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatarString, iconView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        // Only a completed load switches from initials to the image.
                        showPersonalIcon();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
        }
    }

    /**
     * Shows a local drawable in place of initials or a loaded image.
     */
    private void setEmptyImage(final int drawableId) {
        iconView.setImageResource(drawableId);
        showPersonalIcon();
    }

    /**
     * Both constructors call this. Inflating into this frame makes the three views its children,
     * which findViewById then resolves.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.component_avatar_image_view, this);
        iconView = (ImageView) findViewById(R.id.user_image_view_personal_icon);
        initialsView = (TextView) findViewById(R.id.user_image_view_personal_initials);
        colorView = findViewById(R.id.user_image_view_personal_color);
    }

    /**
     * Hides the colour circle and initials so that only the image remains.
     */
    public void showPersonalIcon() {
        iconView.setVisibility(View.VISIBLE);
        colorView.setVisibility(View.GONE);
        initialsView.setVisibility(View.GONE);
    }
}
