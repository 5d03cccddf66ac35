/*
 * A menu entry with an icon and a label that switches between a normal and a selected look. The
 * constructor reads the label and both icons from XML attributes and shows the normal icon.
 * setSelected and setNotSelected swap the icon and the label colour, so callers keep the selection
 * state themselves by calling one or the other. Clicks are taken on the inner rlParent view and
 * forwarded through setViewClickListener.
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

public class MenuButton extends RelativeLayout {
    private View mView;
    private TextView tvLabel;
    private ImageView ivIcon;
    private RelativeLayout rlParent;
    private Drawable img;
    /**
     * Null when menuIconSelected is not set, in which case selecting clears the icon.
     */
    private Drawable imgSelected;

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mView = inflate(context, R.layout.view_menu_button, this);
        tvLabel = mView.findViewById(R.id.tvLabel);
        ivIcon = mView.findViewById(R.id.ivIcon);
        rlParent = mView.findViewById(R.id.rlParent);

        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.MenuButton, 0, 0);

        try {
            String text = typedArray.getString(R.styleable.MenuButton_menuLabel);
            img = typedArray.getDrawable(R.styleable.MenuButton_menuIcon);
            imgSelected = typedArray.getDrawable(R.styleable.MenuButton_menuIconSelected);

            tvLabel.setText(text);
            tvLabel.invalidate();

            ivIcon.setImageDrawable(img);
            ivIcon.invalidate();
        } finally {
            typedArray.recycle();
        }
    }

    public void setViewClickListener(View.OnClickListener l) {
        // The listener receives the inner rlParent view, not this MenuButton, so comparing the
        // argument with the button itself does not match.
        rlParent.setOnClickListener(view -> l.onClick(view));
    }

    public void setSelected() {
        ivIcon.setImageDrawable(imgSelected);
        ivIcon.invalidate();

        // The constructor sets no label colour, so the layout's colour shows until one of these
        // two methods runs.
        tvLabel.setTextColor(getResources().getColor(R.color.text_blue));
    }

    public void setNotSelected() {
        ivIcon.setImageDrawable(img);
        ivIcon.invalidate();

        tvLabel.setTextColor(getResources().getColor(R.color.text_grey));
    }
}
