/*
 * A preference row that shows a string in the settings_text_preference TextView of its layout.
 * setText stores the string and updates the view if one is bound. onBindView looks up the view on
 * each bind and applies the stored string, so a row bound after setText still shows it.
 */
package com.solsavia.appshare.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solsavia.appshare.PreferenceStyles;
import com.solsavia.appshare.R;

public class SettingsTextPreference extends Preference {
    private TextView textView;
    private String text;

    public SettingsTextPreference(Context context) {
        super(context);
    }

    public SettingsTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The styled attributes are obtained with PreferenceStyles.text_pref and recycled straight
        // away.
        TypedArray textPref = this.getContext().obtainStyledAttributes(attrs, PreferenceStyles.text_pref);
        textPref.recycle();
    }

    public SettingsTextPreference(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        TypedArray textPref = this.getContext().obtainStyledAttributes(attrs, PreferenceStyles.text_pref);
        textPref.recycle();
    }

    /**
     * The text is kept, so a row bound later (or bound again) shows it too.
     */
    public void setText(String text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The row layout must contain a TextView with this id. The reference is kept so that later
        // setText calls update it directly.
        textView = (TextView) view.findViewById(R.id.settings_text_preference);
        textView.setText(text);
    }
}
