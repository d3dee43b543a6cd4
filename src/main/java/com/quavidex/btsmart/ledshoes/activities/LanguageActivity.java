/*
 * Lets the user pick one of five app languages and marks the choice with a flag image. The index
 * stored through ActivityUtils (0 Chinese, 1 English, 2 portugueseLocale, 3 French, 4 German)
 * decides which image initData shows. A click on a language row stores the new index, shows only
 * its image and calls switchLocale. switchLocale changes the resources' locale and restarts
 * MainHomeActivity in a cleared task, and the home view just finishes.
 */
package com.quavidex.btsmart.ledshoes.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import app.util.ActivityUtils;

import butterknife.Bind;
import butterknife.OnClick;

import com.quavidex.btsmart.ledshoes.R;

import java.util.Locale;

public class LanguageActivity extends BaseHomeActivity {
    @Bind(R.id.img_china)
    ImageView img_china;
    @Bind(R.id.img_english)
    ImageView img_english;
    @Bind(R.id.img_protugues)
    ImageView img_protugues;
    @Bind(R.id.img_francais)
    ImageView img_francais;
    @Bind(R.id.img_deutsch)
    ImageView img_deutsch;
    /**
     * Locale lowercases the language and uppercases the country, so this is language pt with
     * country PT.
     */
    private static final Locale portugueseLocale=new Locale("PT","pt","");
    @Override
    protected int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        updateLanguageFlags();
    }

    /**
     * 更新显示选择的语言图标
     */
    private void updateLanguageFlags() {
        getTitleBar().setTitle(getString(R.string.language));
        getTitleBar().setDisplayShowHomeEnabled(true);
        // Only the image for the stored index is made visible; an index outside 0 to 4 leaves
        // every image as the layout set it.
        if (ActivityUtils.getLanguageIndex()==0){
            img_china.setVisibility(View.VISIBLE);
        }else  if (ActivityUtils.getLanguageIndex()==1){
            img_english.setVisibility(View.VISIBLE);
        }  else  if (ActivityUtils.getLanguageIndex()==2){
            img_protugues.setVisibility(View.VISIBLE);
        }  else  if (ActivityUtils.getLanguageIndex()==3) {
            img_francais.setVisibility(View.VISIBLE);
        }else  if (ActivityUtils.getLanguageIndex()==4){
            img_deutsch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @OnClick({R.id.home, R.id.tv_china, R.id.tv_english,R.id.tv_protugues,R.id.tv_francais,R.id.tv_deutsch})
    public void onClick(View v) {
        // All six bound views reach this method, and the view id picks the case.
        switch (v.getId()) {
            case R.id.home:
                finish();
                break;
            case R.id.tv_china:
                // Each language case stores its index first, the same number updateLanguageFlags
                // reads, then sets exactly one image visible so the mark moves with the choice
                // before the restart.
                ActivityUtils.setLanguageIndex(0);
                img_china.setVisibility(View.VISIBLE);
                img_english.setVisibility(View.INVISIBLE);
                img_protugues.setVisibility(View.INVISIBLE);
                img_francais.setVisibility(View.INVISIBLE);
                img_deutsch.setVisibility(View.INVISIBLE);
                switchLocale(Locale.SIMPLIFIED_CHINESE);
                break;
            case R.id.tv_english:
                ActivityUtils.setLanguageIndex(1);
                img_china.setVisibility(View.INVISIBLE);
                img_english.setVisibility(View.VISIBLE);
                img_protugues.setVisibility(View.INVISIBLE);
                img_francais.setVisibility(View.INVISIBLE);
                img_deutsch.setVisibility(View.INVISIBLE);
                switchLocale(Locale.ENGLISH);
                break;
            case R.id.tv_protugues:
                ActivityUtils.setLanguageIndex(2);
                img_china.setVisibility(View.INVISIBLE);
                img_english.setVisibility(View.INVISIBLE);
                img_protugues.setVisibility(View.VISIBLE);
                img_francais.setVisibility(View.INVISIBLE);
                img_deutsch.setVisibility(View.INVISIBLE);
                switchLocale(portugueseLocale);
                break;
            case R.id.tv_francais:
                ActivityUtils.setLanguageIndex(3);
                img_china.setVisibility(View.INVISIBLE);
                img_english.setVisibility(View.INVISIBLE);
                img_protugues.setVisibility(View.INVISIBLE);
                img_francais.setVisibility(View.VISIBLE);
                img_deutsch.setVisibility(View.INVISIBLE);
                switchLocale(Locale.FRANCE);
                break;
            case R.id.tv_deutsch:
                ActivityUtils.setLanguageIndex(4);
                img_china.setVisibility(View.INVISIBLE);
                img_english.setVisibility(View.INVISIBLE);
                img_protugues.setVisibility(View.INVISIBLE);
                img_francais.setVisibility(View.INVISIBLE);
                img_deutsch.setVisibility(View.VISIBLE);
                switchLocale(Locale.GERMANY);
                break;
            default:
                break;
        }
    }

    private void switchLocale(Locale locale) {
        // The Configuration from getResources is changed in place and pushed back with
        // updateConfiguration, so this Resources object serves strings for the new locale.
        Configuration config = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = locale;
        res.updateConfiguration(config, dm);
        Intent intent = new Intent(this, MainHomeActivity.class);
        // NEW_TASK with CLEAR_TASK removes the activities already in the task, this one included,
        // and starts MainHomeActivity fresh, so no screen keeps text loaded in the old language.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
