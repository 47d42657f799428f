package com.syvavan.aszj;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner that also loads javax.microedition.lcdui inside the sandbox. Robolectric
 * leaves every javax.* class to the outer class loader, where the drawing layer would reach an
 * android.graphics without Robolectric (UnsatisfiedLinkError on the first Paint) and types other
 * than the game's. Run every test that reaches the drawing layer with it.
 */
public class GameTestRunner extends RobolectricTestRunner {
	private static final String LCDUI = "javax.microedition.lcdui.";

	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder b =
				new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		// also keeps this configuration, and so its sandbox, apart from plain Robolectric's
		b.addInstrumentedPackage(LCDUI);
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				b.instrumentedPackages, b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire,
				b.classesToNotInstrument, b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				return name.startsWith(LCDUI) || super.shouldAcquire(name);
			}
		};
	}
}
