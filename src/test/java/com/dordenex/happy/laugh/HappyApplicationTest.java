/*
 * Starts the application under Robolectric and checks that it registers itself as the instance
 * getInstance returns and builds two emoticon bitmap maps, each holding one entry per SmileyMap
 * key.
 */
package com.dordenex.happy.laugh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dordenex.happy.laugh.db.SmileyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HappyApplicationTest {

    @Test
    public void startsAndFillsBothSmileyMapsFromTheAssets() {
        HappyApplication app = (HappyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HappyApplication.getInstance());
        int smileys = SmileyMap.getInstance().get().size();
        assertEquals(smileys, app.getEmotionsPics(44).size());
        assertEquals(smileys, app.getEmotionsHDPics().size());
        // The HD map's bitmaps are 64 pixels wide, while getEmotionsPics scales its bitmaps to the
        // width it is given, here 44.
        assertEquals(64, app.getEmotionsHDPics().get("[doge]").getWidth());
        assertEquals(44, app.getEmotionsPics(44).get("[doge]").getWidth());
    }
}
