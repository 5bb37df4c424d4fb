package com.welsatix;

import android.app.Activity;

import com.welsatix.support.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the program under Robolectric from its launcher through the splash to
 * the main screen, prints the screen's texts and writes target/main_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		AppDriver.startBackend();
		Activity main = AppDriver.startApp();
		AppDriver.settle();
		System.out.println("== " + main.getClass().getSimpleName());
		System.out.print(AppDriver.texts(main.getWindow().getDecorView()));
		System.out.println("== screenshot: " + AppDriver.screenshot(main, "main_screen"));
	}
}
