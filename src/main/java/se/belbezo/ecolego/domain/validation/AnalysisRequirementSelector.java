/*
 * Records which kinds of parameter input an analysis needs: a single value, a pdf, or a min/max
 * range. The choice depends on the simulation type and, for sensitivity analysis, on the chosen
 * method. The deterministic and probabilistic setters overwrite the mode and all three flags.
 * setSensitivityAnalysis overwrites the flags only when it is given settings.
 */
package se.belbezo.ecolego.domain.validation;

import se.belbezo.ecolego.domain.model.AnalysisMethodInfo;
import se.belbezo.ecolego.domain.model.AnalysisMethodParameterInfo;
import se.belbezo.ecolego.domain.model.SensitivityAnalysisSettings;
import se.belbezo.ecolego.domain.model.SimulationSettings.SimulationType;

public class AnalysisRequirementSelector
{
    private boolean value;
    private boolean pdf;
    private boolean minMax;
    /**
     * Null until a setter runs, so all three mode checks return false on a fresh instance.
     */
    private SimulationType mode;
    /**
     * Set only by setSensitivityAnalysis with non-null settings, and kept across later
     * deterministic or probabilistic calls.
     */
    private AnalysisMethodInfo method;

    public boolean isDeterministic()
    {
        return mode == SimulationType.DETERMINISTIC;
    }

    public boolean isProbabilistic()
    {
        return mode == SimulationType.PROBABILISTIC;
    }

    public boolean isSensitivityAnalysis()
    {
        return mode == SimulationType.SENSITIVITY_ANALYSIS;
    }

    public void setDeterministic()
    {
        mode = SimulationType.DETERMINISTIC;
        value = true;
        pdf = false;
        minMax = false;
    }

    public void setProbabilistic()
    {
        mode = SimulationType.PROBABILISTIC;
        pdf = true;
        value = false;
        minMax = false;
    }

    /**
     * With null settings only the mode changes; the flags and the method keep their earlier
     * values.
     */
    public void setSensitivityAnalysis(SensitivityAnalysisSettings settings)
    {
        mode = SimulationType.SENSITIVITY_ANALYSIS;
        if (settings != null)
        {
            method = settings.getMethod();
            value = false;
            minMax = false;
            pdf = false;
            // A null method needs a pdf; a method that matches none of the branches leaves all
            // three flags false.
            if (method == null)
            {
                pdf = true;
            }
            else if (AnalysisMethodInfo.EFAST.equals(method))
            {
                pdf = true;
            }
            else if (AnalysisMethodInfo.FAST.equals(method))
            {
                pdf = true;
            }
            else if (AnalysisMethodInfo.GARTEN.equals(method))
            {
                minMax = true;
                value = true;
            }
            else if (AnalysisMethodInfo.LOCAL.equals(method))
            {
                value = true;
            }
            else if (AnalysisMethodInfo.MORRIS.equals(method))
            {
                // The MORRIS quantiles setting picks between a pdf when true and a min/max range
                // when false.
                Boolean quantiles = settings.getBoolean(AnalysisMethodParameterInfo.MORRIS_METHOD_QUANTILES.getKey());                
                if (quantiles)
                    pdf = true;
                else
                    minMax = true;                
            }
            else if (AnalysisMethodInfo.RANDOM.equals(method))
            {
                pdf = true;
            }
            else if (AnalysisMethodInfo.RBD.equals(method))
            {
                pdf = true;
            }
            else if (AnalysisMethodInfo.SOBOLCUSTOM.equals(method))
            {
                pdf = true;
            }
            else if (AnalysisMethodInfo.SOBOLSAL02.equals(method))
            {
                pdf = true;
            }
        }
    }

    public boolean isValue()
    {
        return value;
    }

    public boolean isPdf()
    {
        return pdf;
    }

    public boolean isMinMax()
    {
        return minMax;
    }

    public AnalysisMethodInfo getMethod()
    {
        return method;
    }
}
