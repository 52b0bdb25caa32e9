/*
 * Parses one ad config string with Gson and an AdBlockDeserializer, then resolves its aliases. It
 * checks the top-level fields, the typed parts of each block, the per-country weights and an alias
 * block's shared parts.
 */
package com.brirelin.common;

import static org.junit.Assert.*;

import com.brirelin.common.ads.storage.v2.AdBlock;
import com.brirelin.common.ads.storage.v2.AdBlockDeserializer;
import com.brirelin.common.ads.storage.v2.AdPart;
import com.brirelin.common.ads.storage.v2.AdRewardedVideoPart;
import com.brirelin.common.ads.storage.v2.AdSelfPromoBannerPart;
import com.brirelin.common.ads.storage.v2.AdSelfPromoDialogPart;
import com.brirelin.common.ads.storage.v2.AdSelfPromoInterstitialToDialogPart;
import com.brirelin.common.ads.storage.v2.AdVarData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.junit.Test;

// The ad config as the server sends it, read the way AdVarManager reads it.
public class AdConfigTest {

    /**
     * The config has five blocks. ws_i is an interstitial with an AdMob part, a self-promo dialog
     * part and a part of an unknown network. def_rv is a rewarded video, ig_td a self-promo dialog
     * and pl_b a banner. ws_b keeps its own probability but takes pl_b's parts by alias.
     */
    static final String CONFIG = "{\"appId\":\"com.example.game\",\"version\":4,\"loadAnthrAdIfFail\":true,"
            + "\"keys\":{\"am\":{\"key\":\"ca-app-1\",\"minSdk\":16}},"
            + "\"blocks\":{"
            + "\"ws_i\":{\"probability\":100,\"type\":\"interstitial\",\"parts\":["
            + "{\"adType\":\"am\",\"id\":\"ca-int-1\",\"weight\":10,\"weightC\":{\"ru\":3}},"
            + "{\"adType\":\"sg\",\"subType\":\"dialog\",\"id\":\"ig_td\",\"weight\":5},"
            + "{\"adType\":\"nosuchnetwork\",\"weight\":50}]},"
            + "\"def_rv\":{\"probability\":100,\"type\":\"rewarded_video\",\"parts\":["
            + "{\"adType\":\"am\",\"id\":\"ca-rv-1\",\"weight\":1,\"reward\":25}]},"
            + "\"ig_td\":{\"probability\":100,\"type\":\"dialog\",\"parts\":["
            + "{\"adType\":\"sg\",\"packageId\":\"com.example.other\",\"reward\":30,\"defLocale\":\"en\",\"weight\":1,"
            + "\"title\":{\"en\":\"Try it\"}}]},"
            + "\"pl_b\":{\"probability\":100,\"type\":\"banner\",\"parts\":["
            + "{\"adType\":\"sg\",\"packageId\":\"com.example.third\",\"weight\":2,\"port\":{\"en\":\"banner_en\"}}]},"
            + "\"ws_b\":{\"probability\":50,\"type\":\"banner\",\"alias\":\"pl_b\"}}}";

    @Test
    public void readsBlocksPartsAndWeights() {
        // Blocks go through AdBlockDeserializer, which turns each part into the class that the
        // instanceof and cast checks below expect.
        Gson gson = new GsonBuilder().registerTypeAdapter(AdBlock.class, new AdBlockDeserializer()).create();
        AdVarData data = gson.fromJson(CONFIG, AdVarData.class);
        // Aliases are resolved after parsing; until then ws_b has no parts of its own, since the
        // JSON gives it none.
        data.resolveAliases();

        assertEquals(4, data.getVersion());
        assertTrue(data.isLoadAnthrAdIfFail());
        assertEquals("ca-app-1", data.getAppKey(Constants.AD_TYPE.ADMOB).getKey());

        AdBlock interstitial = data.getAdBlock(Constants.AD_WHERE.GAME_WIN_SCREEN_INTERSTITIAL);
        assertEquals(Constants.AD_BLOCK_TYPE.INTERSTITIAL, interstitial.getTypeE());
        List<AdPart> parts = interstitial.getParts();
        assertEquals("a part of an unknown network is dropped", 2, parts.size());
        AdPart admob = parts.get(0);
        assertEquals(Constants.AD_TYPE.ADMOB, admob.getAdType());
        assertEquals("ca-int-1", admob.getId());
        assertEquals(10, admob.getWeight(null));
        // weightC overrides the weight per country and is matched regardless of case. "RU" gives 3
        // from the "ru" entry, while "de" and null fall back to 10.
        assertEquals(3, admob.getWeight("RU"));
        assertEquals(10, admob.getWeight("de"));
        assertTrue(parts.get(1) instanceof AdSelfPromoInterstitialToDialogPart);
        // These arguments return the same part instance. Changing the third argument to 4 and the
        // last to "ru" finds none.
        assertSame(admob, interstitial.findAdPart(Constants.AD_TYPE.ADMOB, null, 1, true, null));
        assertNull(interstitial.findAdPart(Constants.AD_TYPE.ADMOB, null, 4, true, "ru"));

        AdPart rewarded = data.getAdBlock(Constants.AD_WHERE.GAME_DEFAULT_REWARDED_VIDEO).getParts().get(0);
        assertEquals(25, ((AdRewardedVideoPart) rewarded).getReward());

        AdSelfPromoDialogPart dialog = (AdSelfPromoDialogPart) data.getAdBlock(Constants.AD_WHERE.IN_GAME_TEXT_DIALOG).getParts().get(0);
        assertEquals("com.example.other", dialog.getPackageId());
        assertEquals(30, dialog.getReward());
        // The title map {"en": "Try it"} together with defLocale "en" gives the default title.
        assertEquals("Try it", dialog.getDefaultTitle());

        AdBlock aliased = data.getAdBlock(Constants.AD_WHERE.GAME_WIN_SCREEN_BANNER);
        assertEquals(50, aliased.getProbability());
        // The alias block shares pl_b's very parts list, as assertSame shows, but keeps its own
        // probability of 50.
        assertSame(data.getAdBlock(Constants.AD_WHERE.LEVEL_PACKS_LIST_BANNER).getParts(), aliased.getParts());
        assertTrue(aliased.getParts().get(0) instanceof AdSelfPromoBannerPart);
    }
}
