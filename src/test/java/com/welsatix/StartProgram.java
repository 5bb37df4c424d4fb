package com.welsatix;

import android.app.Activity;

import com.welsatix.adapter.FragmentAdapter;
import com.welsatix.commercial.street.MainActivity;
import com.welsatix.commercial.street.R;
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
		// the page the pager shows, then the footer tabs
		MainActivity m = (MainActivity) main;
		System.out.print(AppDriver.texts(((FragmentAdapter) m.main_center_view.getAdapter()).getItem(m.main_center_view.getCurrentItem()).getView()));
		System.out.print(AppDriver.texts(m.findViewById(R.id.main_footer_view)));
		System.out.println("== screenshot: " + AppDriver.screenshot(main, "main_screen"));
	}
}
