/*
 * Shows a one-time help overlay on the levels screen before play starts. If the how-to flag is
 * already set, showHint starts the game at once; otherwise it shows the overlay with a hint image
 * picked by locale and sets the flag. The overlay's OK button hides it, drops the image and starts
 * the game, so on first use the game begins only from that button.
 */
package com.brirelin.template.ftclike.ftdexg3like;

import analytics.Analytics;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bravaren.template.TemplateApplication;
import com.brirelin.common.locale.ILocalizable;
import com.brirelin.common.locale.LocaleUtils;
import com.brirelin.template.R;
import com.brirelin.template.ftclike.ftd3like.FTD3LikeLevelsActivity;

public class FTDExg3LikeLevelsActivity
        extends FTD3LikeLevelsActivity {

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ac_levels_ftdexg3like);
    }

    public View helpView;
    public ImageView helpImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helpView = findViewById(R.id.help);
        helpImage = (ImageView) findViewById(R.id.help_image);
        // The overlay starts hidden, and only showHint makes it visible.
        helpView.setVisibility(View.INVISIBLE);

        final View okButton = findViewById(R.id.help_ok);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpView.setVisibility(View.INVISIBLE);
                    // Clearing the bitmap lets the hint image be released once the overlay is
                    // gone.
                    helpImage.setImageBitmap(null);
                    startGame();
                }
            });
        }
    }

    @Override
    public void showHint() {
        // Once setHowToShown has run, later calls skip the overlay and go straight to startGame.
        if (TemplateApplication.instance.isHowToShown()) {
            startGame();
        } else {
            helpView.setVisibility(View.VISIBLE);
                // Candidates are tried in order until one loads: hint_<locale>.jpg for the game
                // locale, or for the system locale when no game locale is set, then hint.jpg, then
                // hint_en.jpg, then PNG files. For example, a null game locale and system id ru
                // try hint_ru.jpg, hint.jpg, hint_en.jpg, hint_ru.png and then hint.png.
                Bitmap hintImage = null;
                String locale = TemplateApplication.instance.getGameLocale();
                if (locale != null) {
                    hintImage = Analytics.loadAssetBitmap(this, "hint_" + locale + ".jpg");
                } else {
                    String systemLocaleId = LocaleUtils.getSystemLocale(getApp(), false);
                    hintImage = Analytics.loadAssetBitmap(this, "hint_" + systemLocaleId + ".jpg");
                }
                if (hintImage == null) {
                    hintImage = Analytics.loadAssetBitmap(this, "hint.jpg");
                }
                if (hintImage == null) {
                    hintImage = Analytics.loadAssetBitmap(this, "hint_en.jpg");
                }
                if (hintImage == null) {
                    String systemLocaleId = LocaleUtils.getSystemLocale(getApp(), false);
                    if (ILocalizable.ALocale.RU.getId().equals(systemLocaleId)) {
                        hintImage = Analytics.loadAssetBitmap(this, "hint_ru.png");
                        if (hintImage == null) {
                            hintImage = Analytics.loadAssetBitmap(this, "hint.png");
                        }
                    } else {
                        hintImage = Analytics.loadAssetBitmap(this, "hint.png");
                    }
                }
            helpImage.setImageBitmap(hintImage);
            TemplateApplication.instance.setHowToShown();
        }
    }
}
