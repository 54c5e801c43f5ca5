package com.jalbenex.realbird.ireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.jalbenex.realbird.ireader.crawler.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ETOApplicationTest {

    @Test
    public void startsTheManagersWithTheBundledTemplates() {
        ETOApplication application = (ETOApplication) RuntimeEnvironment.getApplication();
        assertSame(TemplateManager.getInstance(), application.getTemplateManager());
        assertEquals(2, application.getTemplateManager().getSearchSites().size());
    }
}
