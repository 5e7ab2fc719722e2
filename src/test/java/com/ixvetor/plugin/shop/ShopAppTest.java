/*
 * Gives each app test its own shop. Before a test, shop.api.base points at a closed local port.
 * Every serve() call starts a ShopServer and points the base at it, so a later call takes over
 * from an earlier one, and all servers started are stopped after the test.
 */
package com.ixvetor.plugin.shop;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;
import stubs.ShopServer;

/** Runs the app on the phone stand-in against shop stand-ins started here; none is reachable until serve(). */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopAppTest {

	protected static final String SHOP_PAGE = "http://shop.example:5019/wapMall/Index.aspx?isApp=2";

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();
	protected final Phone phone = new Phone();
	protected final Application app = RuntimeEnvironment.getApplication();
	private final List<ShopServer> shops = new ArrayList<ShopServer>();

	@Before
	public void shopDown() throws IOException {
		// Port 0 binds a free local port, and once the socket closes nothing listens there, so
		// requests made before serve() cannot reach HOST.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("shop.api.base", "http://127.0.0.1:" + closed.getLocalPort());
		}
	}

	/** Points the app at a shop stand-in serving stubs/shop, or only the given files (path, content, ...). */
	protected ShopServer serve(String... pathsAndContents) throws IOException {
		File root = new File("stubs/shop");
		// Given files go into a fresh temporary folder, so stubs/shop is never changed; an odd
		// argument count makes pathsAndContents[i + 1] throw ArrayIndexOutOfBoundsException.
		if (pathsAndContents.length > 0) {
			root = folder.newFolder();
			for (int i = 0; i < pathsAndContents.length; i += 2) {
				File file = new File(root, pathsAndContents[i]);
				// Creates subfolders, such as API for API/GetVersion.ashx, before writing.
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		ShopServer shop = new ShopServer(root);
		shops.add(shop);
		System.setProperty("shop.api.base", shop.base());
		return shop;
	}

	@After
	public void stopShops() {
		for (ShopServer shop : shops) {
			shop.stop();
		}
	}
}
