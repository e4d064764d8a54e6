package com.tormevo.sanctuary.lm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.tormevo.sanctuary.lm.mgr.Serial;
import com.tormevo.sanctuary.lm.mgr.SlipManager;
import com.tormevo.sanctuary.lm.mgr.TestSlips;
import com.tormevo.sanctuary.lm.sui.wizard.Page;
import com.tormevo.sanctuary.lm.sui.wizard.WizardDialog2;
import com.tormevo.sanctuary.srs.v8.client.RegistrationClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.RegistrationServerStandIn;

/**
 * The registration wizard's direct registration with an existing account,
 * page by page as WizardDialog2 shows them (needs a display).
 */
class RegistrationWizardTest
{
	@TempDir
	File dir;

	private static Page show(Page page, WizardDialog2 dialog)
	{
		page.bindContext(dialog);
		page.setContext(dialog);
		return page;
	}

	/** Runs on the event thread, where the pages' deferred field updates run too. */
	private static <T> T onEdt(Callable<T> task) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(task.call());
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
		return result.get();
	}

	private static Page next(RegistrationWizard wizard, Page page, WizardDialog2 dialog) throws Exception
	{
		return onEdt(() -> {
			Page next = wizard.goNext(page, dialog);
			page.reset();
			return show(next, dialog);
		});
	}

	private static <T extends Component> T find(Container container, Class<T> type)
	{
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
			{
				return type.cast(c);
			}
			if (c instanceof Container && find((Container) c, type) != null)
			{
				return find((Container) c, type);
			}
		}
		return null;
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void directRegistrationEndsOnTheFailedPageWithTheServersRefusal() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "the wizard needs a display");
		String serial = TestSlips.validSerial(2);
		Serial parsed = new Serial(serial);
		SlipManager lm = new SlipManager();
		lm.init(dir, dir, new File(dir, ".corrupted"), new File(dir, ".corrupted.list"), 0);
		lm.load();
		lm.putSerial(serial);
		lm.getUserInfo().setValue("uid", "jdoe");

		RegistrationServerStandIn standIn = new RegistrationServerStandIn(0);
		System.setProperty("sanctuary.registrar", "http://127.0.0.1:" + standIn.getPort() + "/srs6/Registrar8");
		try
		{
			RegistrationWizard wizard = new RegistrationWizard(lm, parsed.getHostProductId(), parsed.getHostSkuId(), 0,
					false);
			WizardDialog2 dialog = onEdt(() -> new WizardDialog2(null, wizard));
			Page page = onEdt(() -> find(dialog.getContentPane(), SerialChoicePage.class));
			page = next(wizard, page, dialog);
			assertInstanceOf(RegistrationMethodPage.class, page);
			page = next(wizard, page, dialog);
			assertInstanceOf(MemberCheckPage.class, page);
			page = next(wizard, page, dialog);
			assertInstanceOf(MemberRegistrationPage.class, page);
			Page login = page;
			onEdt(() -> {
				find((Container) login, JPasswordField.class).setText("secret");
				return null;
			});
			page = next(wizard, page, dialog);
			assertInstanceOf(ProxySettingsPage.class, page);
			page = next(wizard, page, dialog);
			assertInstanceOf(RegistrationProgressPage.class, page);

			// the refused serial leaves the store when the registration has run
			for (int i = 0; i < 100 && lm.getSerialSet().length > 0; i++)
			{
				Thread.sleep(100);
			}
			assertEquals(0, lm.getSerialSet().length);
			page = next(wizard, page, dialog);
			RegistrationFailedPage2 failed = assertInstanceOf(RegistrationFailedPage2.class, page);
			assertTrue(failed.errorText.getText().endsWith(RegistrationClient.errorMessageFor(11)),
					failed.errorText.getText());
			assertEquals("secret", lm.getUserInfo().getPwd());
			onEdt(() -> {
				dialog.dispose();
				return null;
			});
		}
		finally
		{
			System.clearProperty("sanctuary.registrar");
			standIn.stop();
		}
	}
}
