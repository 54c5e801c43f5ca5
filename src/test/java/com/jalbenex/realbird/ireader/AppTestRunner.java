/*
 * Makes every test class that names this runner load org.apache.http from the test class path
 * instead of Robolectric's instrumented Android jar; everything else keeps Robolectric's default
 * setup.
 */
package com.jalbenex.realbird.ireader;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The runner of every test, so that all share one sandbox. Tests reach HtmlUnit (Crawler's form
 * search and hasJS pages) through the app's own code. Robolectric's
 * android-all jar carries Android's old org.apache.http classes, which would shadow the
 * HttpClient that HtmlUnit needs (NoSuchFieldError INSTANCE); this runner leaves that package to
 * the test class path, as on a device where the old client is not on the boot class path.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Called for each test method; the builder starts from the default configuration, so this
        // one package rule is the only change.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .build();
    }
}
