package com.tormevo.sanctuary.lm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.tormevo.sanctuary.lm.mgr.Serial;
import com.tormevo.sanctuary.lm.mgr.SlipManager;
import com.tormevo.sanctuary.lm.mgr.TestSlips;
import com.tormevo.sanctuary.lm.sui.wizard.Messages;
import com.tormevo.sanctuary.lm.sui.wizard.Page;
import com.tormevo.sanctuary.lm.sui.wizard.WizardDialog;
import com.tormevo.sanctuary.lm.sui.wizard.WizardDialog2;
import com.tormevo.sanctuary.srs.v8.client.RegistrationClient;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.RegistrationServerStandIn;

/**
 * The registration wizard's direct registration with an existing account and
 * its new account page, page by page as WizardDialog2 shows them, and the
 * wizard's plain dialog (needs a display).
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
			page.leave();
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

	/** The components of a type in a container, in their order. */
	private static <T extends Component> List<T> all(Container container, Class<T> type, List<T> found)
	{
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			else if (c instanceof Container)
			{
				all((Container) c, type, found);
			}
		}
		return found;
	}

	private SlipManager store(String serial) throws Exception
	{
		SlipManager lm = new SlipManager();
		lm.init(dir, dir, new File(dir, ".corrupted"), new File(dir, ".corrupted.list"), 0);
		lm.load();
		lm.putSerial(serial);
		return lm;
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void directRegistrationEndsOnTheFailedPageWithTheServersRefusal() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "the wizard needs a display");
		String serial = TestSlips.validSerial(2);
		Serial parsed = new Serial(serial);
		SlipManager lm = store(serial);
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

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void aNewAccountNeedsBothNamesAndACountryBeforeNext() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "the wizard needs a display");
		Serial parsed = new Serial(TestSlips.validSerial(2));
		RegistrationWizard wizard = new RegistrationWizard(store(parsed.getSerial()), parsed.getHostProductId(),
				parsed.getHostSkuId(), 0, false);
		WizardDialog2 dialog = onEdt(() -> new WizardDialog2(null, wizard));
		Page page = onEdt(() -> find(dialog.getContentPane(), SerialChoicePage.class));
		page = next(wizard, page, dialog);
		Page memberCheck = next(wizard, page, dialog);
		onEdt(() -> {
			all((Container) memberCheck, JRadioButton.class, new ArrayList<JRadioButton>()).get(1).setSelected(true);
			return null;
		});
		Container userInfo = (Container) assertInstanceOf(UserInfoPage.class, next(wizard, memberCheck, dialog));
		List<JTextField> names = onEdt(() -> all(userInfo, JTextField.class, new ArrayList<JTextField>()));
		JButton nextButton = onEdt(() -> {
			for (JButton b : all(dialog.getContentPane(), JButton.class, new ArrayList<JButton>()))
			{
				if (b.getText().equals(Messages.getString("NextButton")))
				{
					return b;
				}
			}
			return null;
		});
		assertFalse(onEdt(() -> {
			names.get(0).setText("Jane");
			names.get(1).setText("Doe");
			return nextButton.isEnabled();
		}));
		assertTrue(onEdt(() -> {
			find(userInfo, JComboBox.class).setSelectedIndex(1);
			return nextButton.isEnabled();
		}));
		assertFalse(onEdt(() -> {
			names.get(1).setText("");
			return nextButton.isEnabled();
		}));
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
	}

	@Test
	void aModelessPlainDialogStaysOpenOnceShown() throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
		onEdt(() -> {
			WizardDialog.showPlainDialog(null, "Plain", new JLabel("text"));
			return null;
		});
		Window shown = onEdt(() -> {
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && w instanceof Dialog && "Plain".equals(((Dialog) w).getTitle()))
				{
					return w;
				}
			}
			return null;
		});
		assertNotNull(shown);
		onEdt(() -> {
			shown.dispose();
			return null;
		});
	}
}
