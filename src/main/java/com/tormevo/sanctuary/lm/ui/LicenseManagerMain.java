package com.tormevo.sanctuary.lm.ui;

import com.tormevo.sanctuary.c8.IESlipRenewalProfile;
import com.tormevo.sanctuary.c8.IESlipRenewalResponse;
import com.tormevo.sanctuary.c8.ILicenseUpdateError;
import com.tormevo.sanctuary.c8.ILicenseUpdateResponse;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.lm.log.LicenseLogger;
import com.tormevo.sanctuary.lm.mgr.ESlipRenewalClient;
import com.tormevo.sanctuary.lm.mgr.LicenseRenewalState;
import com.tormevo.sanctuary.lm.mgr.RenewalError;
import com.tormevo.sanctuary.lm.mgr.SanctLicenseUpdateManager;
import com.tormevo.sanctuary.lm.mgr.SlipManager;
import com.tormevo.sanctuary.lm.sui.wizard.WizardDialog2;
import com.tormevo.sanctuary.lm.util.Data;
import com.tormevo.sanctuary.lm.util.LicenseStore;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Starts the License Manager on a license folder (the last argument, else the
 * default folder):
 * <pre>
 * [folder]                        the License Manager window
 * wizard PRODUCT SKU [folder]     the registration wizard for a host product
 * console PRODUCT SKU [folder]    the console registration for a host product
 * update [folder]                 checks for updates of the folder's serials
 * renew [folder [profile ...]]    renews the folder's e-slips, or the profiles given
 * </pre>
 */
public class LicenseManagerMain
{
	public static void main(String[] args) throws Exception
	{
		String command = args.length > 0 && Arrays.asList("wizard", "console", "update", "renew").contains(args[0])
				? args[0] : "";
		int first = command.length() == 0 ? 0 : command.equals("wizard") || command.equals("console") ? 3 : 1;
		File folder = args.length > first ? new File(args[first])
				: new LicenseStore(null, null, false).getDirectory();
		LicenseLogger.open();
		LicenseLogger.start();
		SlipManager lm = new SlipManager();
		lm.init(folder, folder, new File(folder, Data.CORRUPTED), new File(folder, Data.CORRUPTED + ".list"), 0);
		lm.load();

		if (command.equals("wizard"))
		{
			RegistrationWizard wizard = new RegistrationWizard(lm, Integer.parseInt(args[1]), Integer.parseInt(args[2]),
					0, false);
			EventQueue.invokeAndWait(() -> new WizardDialog2(null, wizard).setVisible(true));
			if (wizard.isSaveData())
			{
				lm.synch();
			}
			System.exit(wizard.registered ? 0 : 1);
		}
		else if (command.equals("console"))
		{
			System.exit(ConsoleRegistration.runRegistration(lm, Integer.parseInt(args[1]), Integer.parseInt(args[2]), 0)
					? 0 : 1);
		}
		else if (command.equals("update"))
		{
			update(lm);
		}
		else if (command.equals("renew"))
		{
			List<IESlipRenewalProfile> profiles = new ArrayList<IESlipRenewalProfile>();
			for (int i = first + 1; i < args.length; i++)
			{
				profiles.add(IESlipRenewalProfile.ESlipRenewalProfileFactory.newProfile(args[i]));
			}
			renew(lm, profiles.isEmpty() ? new LicenseRenewalState(lm).getLicenseRenewalProfiles() : profiles);
		}
		else
		{
			EventQueue.invokeAndWait(() -> new LicenseDialog(null, lm, 850, 475, 0, false, null, 15).setVisible(true));
			System.exit(0);
		}
	}

	private static void update(SlipManager lm)
	{
		SerialNumber[] serials = lm.getSerialSet();
		if (serials.length == 0)
		{
			System.out.println("No serial numbers to check for updates.");
			return;
		}
		String[] serialNumbers = new String[serials.length];
		for (int i = 0; i < serials.length; i++)
		{
			serialNumbers[i] = serials[i].getSerial();
		}
		ILicenseUpdateResponse response = new SanctLicenseUpdateManager().checkForUpdates(lm, serialNumbers);
		ILicenseUpdateError global = response.getError("global");
		if (global != null)
		{
			System.out.println("Update check failed: " + global.getLastErrorMessage() + " (" + global.getLastErrorCode()
					+ ")");
		}
		for (String serial : serialNumbers)
		{
			ILicenseUpdateError error = response.getError(serial);
			if (error != null)
			{
				System.out.println(serial + ": no update: " + error.getLastErrorMessage() + " ("
						+ error.getLastErrorCode() + ")");
			}
			else if (response.getSession(serial) != null)
			{
				System.out.println(serial + ": an update is available.");
			}
		}
	}

	private static void renew(SlipManager lm, Collection<IESlipRenewalProfile> profiles)
	{
		if (profiles.isEmpty())
		{
			System.out.println("No e-slips to renew.");
			return;
		}
		IESlipRenewalResponse response = new ESlipRenewalClient().renew(profiles, lm);
		List<String> ids = new ArrayList<String>();
		ids.add("global");
		for (IESlipRenewalProfile profile : profiles)
		{
			ids.add(profile.getSuiteIdentifier());
		}
		for (String id : ids)
		{
			RenewalError error = (RenewalError) response.getError(id);
			if (error != null)
			{
				System.out.println(id + ": not renewed: " + error.getLastErrorMessage() + " ("
						+ error.getLastErrorCode() + ")");
			}
		}
		System.out.println(response.getLicenses().size() + " e-slip(s) renewed.");
	}
}
