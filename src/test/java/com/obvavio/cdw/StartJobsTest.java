package com.obvavio.cdw;

import com.obvavio.cdw.activity.HomeActivity;
import com.obvavio.cdw.activity.SplashActivity;

import org.junit.Test;

/** J1..J6: start and shell */
public class StartJobsTest extends AppTest {

	@Test
	public void startGoesFromSplashToHome() {
		SplashActivity splash = open(SplashActivity.class, null);
		untilStarted(splash, HomeActivity.class);
	}
}
