package com.elvefen.unlimitedcalllog;

import static org.junit.Assert.assertEquals;

import com.elvefen.unlimitedcalllog.activity.MainActivity;
import com.elvefen.unlimitedcalllog.manager.LogManager;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void startCopiesTheSampleLogs() throws Exception {
		fillSample();
		MainActivity activity = AppTestBase.<MainActivity>startApp().get();
		assertEquals(11, LogManager.instance().getLogs().size());
	}
}
