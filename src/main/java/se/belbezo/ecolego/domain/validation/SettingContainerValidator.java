/*
 * Checks every setting reachable from a settings container against its boundary conditions and
 * stores the collected errors on the Settings object. validate takes the container from the
 * validator's context and the Settings from its target. validateSettingContainer checks the
 * container's own keys first, then recurses into the groups and sub pages of an ISettingPage. All
 * of it adds into one shared ValidationResult.
 */
package se.belbezo.ecolego.domain.validation;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;

import se.belbezo.ecolego.domain.model.Settings;
import se.belbezo.ecolego.resources.EcolegoMessages;
import se.belbezo.facilialib.domain.validation.AbstractValidator;
import se.belbezo.facilialib.domain.validation.SourceValidationMessage;
import se.belbezo.facilialib.gui.component.settings.ISettingContainer;
import se.belbezo.facilialib.gui.component.settings.ISettingPage;
import se.belbezo.math.common.BoundaryConditions;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.IMetadataConstants;

public class SettingContainerValidator extends AbstractValidator
{
    @Override
    public ValidationResult validate()
    {
        ValidationResult result = new ValidationResult();
        // The context must be an ISettingContainer and the target a Settings; any other type fails
        // here with ClassCastException.
        ISettingContainer<?> container = (ISettingContainer) getContext();
        Settings settings = (Settings) getTarget();
        validateSettingContainer(result, container, settings);
        settings.setValidationResult(result);
        return result;
    }

    /**
     * Validates the settings of the container against their boundary conditions.
     * If the container is an ISettingPage, its groups and sub pages are validated as well.
     */
    public void validateSettingContainer( ValidationResult result, ISettingContainer<?> container, Settings settings)
    {
        // Each key is resolved to its parameter metadata through the container, and Settings uses
        // that metadata to look up the value.
        for (String key : container.getSettingKeys())
        {
            FunctionParameterMetadata<?> settingInfo = container.getMethodParameter(key);
            Object setting = settings.getSetting(settingInfo);
            if (setting == null)
            {
                // A missing value is reported by the metadata name and skips the bounds test.
                result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, String.format(EcolegoMessages.getString("SettingContainerValidator.ParameterNotSetErrorMessage"), settingInfo.getName())));
            }
            else
            {
                BoundaryConditions conditions = settingInfo.getConditions();
                if (conditions != null)
                {
                    // An auto value is recognised only by equality with the auto constants, and
                    // only where the setting allows auto.
                    if (settingInfo.isAutoAllowed() && (setting.equals(IMetadataConstants.I_AUTO) || setting.equals(IMetadataConstants.D_AUTO)))
                    {
                        // Is auto, dont validate
                    }
                    else
                    {
                        try
                        {
                            // A bounds failure and a value that is not a Number, which throws
                            // ClassCastException, are both caught. Each becomes an error naming
                            // the setting and carrying the exception message.
                            conditions.test((Number) setting);
                        }
                        catch (Exception e)
                        {
                            result.add(new SourceValidationMessage(getTarget(), Severity.ERROR, String.format(EcolegoMessages.getString("SettingContainerValidator.IllegalParameterValue"), settingInfo.getName(), e.getMessage())));
                        }
                    }
                }
            }
        }

        // Groups are visited before sub pages, each with the same result and settings. A key
        // listed in several containers is therefore checked, and reported, once per container.
        if (container instanceof ISettingPage)
        {
            ISettingPage<?> page = (ISettingPage)container;
            for (ISettingContainer<?> group : page.getGroups() )
            {
                validateSettingContainer(result, group, settings);
            }
            for (ISettingPage<?> p : page.getPages() )
            {
                validateSettingContainer(result, p, settings);
            }
        }
    }

}
