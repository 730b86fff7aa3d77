package com.renlavex.huskydogwallpapers;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

import standin.AdServiceStandIn;

/**
 * The start: runs the stand-in ad service on this machine, then the launcher activity in its host,
 * Robolectric (MainMenuRun), which prints what the screen shows.
 */
public class StartApp {
    public static void main(String[] args) throws Exception {
        AdServiceStandIn service = AdServiceStandIn.start(0, new File(args[0]));
        System.setProperty("ads.service.url", service.url());
        Result result = JUnitCore.runClasses(MainMenuRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        service.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
