package de.velnerex.crm.module.session.command;

/**
 * Licence check of the login for the module "APP_SIGNATURE"; it passes and fails as
 * {@link CheckSmartphoneModuleCommand}.
 */
public class CheckAppSignatureModuleCommand extends CheckSmartphoneModuleCommand {

    public CheckAppSignatureModuleCommand(String module, String fragmentTag) {
        super(module, fragmentTag);
    }
}
