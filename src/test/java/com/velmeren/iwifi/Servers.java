package com.velmeren.iwifi;

import org.junit.rules.ExternalResource;

import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.stub.AppServer;
import com.velmeren.iwifi.util.UserUtil;
import com.welravia.wifiapp.communiction.ServerUrls;
import com.welravia.wifiapp.information.PortalConfig;
import com.welravia.wifiapp.stub.PlatformServer;
import com.welravia.wifiapp.stub.PortalServer;

/**
 * Starts the replacement servers on 127.0.0.1 and points the app's and the SDK's settings at them
 * (a JUnit rule: {@code @Rule public Servers servers = new Servers();}).
 */
public class Servers extends ExternalResource {
	public final AppServer app = new AppServer();
	public final PlatformServer platform = new PlatformServer();
	public final PortalServer portal = new PortalServer();

	@Override
	public void before() throws Exception {
		app.start();
		platform.start();
		portal.start();
		Configuration.prefix = app.getBase();
		UserUtil.JudgeConnectedUrl = app.getCheckUrl();
		ServerUrls.serverIp = "127.0.0.1";
		ServerUrls.serverPort = platform.getPort();
		PortalConfig.probeImageUrl = portal.getProbeUrl();
		PortalConfig.baiduUrl = portal.getBaiduUrl();
		PortalConfig.portalUrl = portal.getPortalUrl();
		PortalConfig.logoutUrl = portal.getLogoffUrl();
		PortalConfig.baiduHost = "127.0.0.1";
	}

	@Override
	public void after() {
		app.stop();
		platform.stop();
		portal.stop();
	}
}
