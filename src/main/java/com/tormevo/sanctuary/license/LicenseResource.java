package com.tormevo.sanctuary.license;

import com.tormevo.sanctuary.el.resources.ErrorMessageBundle;

/**
 * Holds the Sanctuary error messages.
 */
public class LicenseResource extends ErrorMessageBundle {

	static final Object[] CONTENTS = { Messages.getString("ELERROR_NoError"), //$NON-NLS-1$
			Messages.getString("ELERROR_InvalidLicFile"), //$NON-NLS-1$
			Messages.getString("ELERROR_NoLicense"), //$NON-NLS-1$
			Messages.getString("ELERROR_MaxUsers"), //$NON-NLS-1$
			Messages.getString("ELERROR_NoConnection"), //$NON-NLS-1$
			Messages.getString("ELERROR_LicExpired"), //$NON-NLS-1$
			Messages.getString("ELERROR_BadReq"), //$NON-NLS-1$
			Messages.getString("ELERROR_BadResp"), //$NON-NLS-1$
			Messages.getString("ELERROR_BadIP"), //$NON-NLS-1$
			Messages.getString("ELERROR_BadUser"), //$NON-NLS-1$
			Messages.getString("ELERROR_Internal"), //$NON-NLS-1$
			Messages.getString("ELERROR_NoServer"), //$NON-NLS-1$
			Messages.getString("ELERROR_Unknown"), //$NON-NLS-1$
			Messages.getString("ELERROR_UnsupportedRequest"), //$NON-NLS-1$
			Messages.getString("ELERROR_UnsupportedProtcol"), //$NON-NLS-1$
			Messages.getString("ELERROR_BadBorrowType"), //$NON-NLS-1$
			Messages.getString("ELERROR_BadImprint"), //$NON-NLS-1$
			Messages.getString("ELERROR_NoBackupServer"), //$NON-NLS-1$
			Messages.getString("ELERROR_NoBackupServerConnection"), //$NON-NLS-1$
			Messages.getString("LERROR_ConnectionClosed"), //$NON-NLS-1$
			Messages.getString("LERROR_BorrowFromBackup"), //$NON-NLS-1$
			Messages.getString("ELERROR_NoFLEXlm") }; //$NON-NLS-1$

	public Object[] getContents() {
		return CONTENTS;
	}
}
