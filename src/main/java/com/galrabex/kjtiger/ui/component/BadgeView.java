/*
 * Displays a label and an icon, both taken from the badgeLabel and badgeIcon XML attributes when
 * the view is built from a layout. The constructor inflates view_badge into itself, finds the two
 * children and applies the attributes once; nothing updates them afterwards.
 */
package com.galrabex.kjtiger.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrabex.kjtiger.R;

public class BadgeView extends RelativeLayout {
    private View mView;
    private TextView tvLabel;
    private ImageView ivIcon;
    private Drawable img;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, R.layout.view_badge, this);
        tvLabel = mView.findViewById(R.id.tvLabel);
        ivIcon = mView.findViewById(R.id.ivIcon);

        Resources.Theme theme = context.getTheme();
        // Zero for the default style attribute and resource means only the attributes written on
        // the element, or in its style, are read.
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.BadgeView, 0, 0);

        try {
            // A missing attribute yields null, which leaves the label empty or the icon cleared.
            String text = typedArray.getString(R.styleable.BadgeView_badgeLabel);
            img = typedArray.getDrawable(R.styleable.BadgeView_badgeIcon);

            tvLabel.setText(text);
            tvLabel.invalidate();

            ivIcon.setImageDrawable(img);
            ivIcon.invalidate();
        } finally {
            // Recycling in finally returns the pooled array even if reading a value throws.
            typedArray.recycle();
        }
    }
}
