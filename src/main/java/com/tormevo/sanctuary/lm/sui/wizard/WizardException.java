/*
 * Checked exception type that can carry an optional detail message.
 */
package com.tormevo.sanctuary.lm.sui.wizard;

public class WizardException extends Exception {
    public WizardException() {
    }

    public WizardException(String message) {
        super(message);
    }
}
