/*
 * Builds the editor for a probability distribution. One DistributionModel feeds a field view at
 * the bottom and four card views (charts, properties, calculations, information) in the centre.
 * Each change of the model's current distribution is turned into a string by DistributionParser
 * and passed to the tool's receiver. setValue validates a PDF against the parameter its bean
 * refers to, loads it into that model and installs a resolver built from the bean. The list of
 * offered distributions is static, and buildPanel must run before createActions or setValue, since
 * both use fields it creates.
 */
package se.belbezo.ecolego.ui.workbench.editors;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

import se.belbezo.ecolego.domain.EcolegoParameter;
import se.belbezo.ecolego.domain.PDF;
import se.belbezo.ecolego.domain.util.EntryToDistributionResolver;
import se.belbezo.ecolego.main.EcolegoDefaults;
import se.belbezo.ecolego.ui.component.EcolegoLabels;
import se.belbezo.facilialib.domain.parser.InventoryReference;
import se.belbezo.facilialib.domain.validation.ValidationManager;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.gui.component.pdfeditor.DistributionCalculationView;
import se.belbezo.facilialib.gui.component.pdfeditor.DistributionChartView;
import se.belbezo.facilialib.gui.component.pdfeditor.DistributionFieldView;
import se.belbezo.facilialib.gui.component.pdfeditor.DistributionInformationView;
import se.belbezo.facilialib.gui.component.pdfeditor.DistributionModel;
import se.belbezo.facilialib.gui.component.pdfeditor.DistributionPropertiesView;
import se.belbezo.facilialib.gui.util.GUIUtil;
import se.belbezo.facilialib.gui.util.ShowCardAction;
import se.belbezo.facilialib.gui.workbench.AbstractEditingTool;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.common.FunctionDistributionMetadata;
import se.belbezo.math.stat.samp.IDistribution;
import se.belbezo.math.stat.samp.dist.Ade;
import se.belbezo.math.stat.samp.dist.Alpha;
import se.belbezo.math.stat.samp.dist.Anglit;
import se.belbezo.math.stat.samp.dist.Arcsin;
import se.belbezo.math.stat.samp.dist.Bern;
import se.belbezo.math.stat.samp.dist.Beta;
import se.belbezo.math.stat.samp.dist.BetaGeneral;
import se.belbezo.math.stat.samp.dist.Bino;
import se.belbezo.math.stat.samp.dist.Bisa;
import se.belbezo.math.stat.samp.dist.Brad;
import se.belbezo.math.stat.samp.dist.Burr;
import se.belbezo.math.stat.samp.dist.Cauchy;
import se.belbezo.math.stat.samp.dist.Chi;
import se.belbezo.math.stat.samp.dist.Chi2;
import se.belbezo.math.stat.samp.dist.Erf;
import se.belbezo.math.stat.samp.dist.Erl;
import se.belbezo.math.stat.samp.dist.Ev;
import se.belbezo.math.stat.samp.dist.EvMin;
import se.belbezo.math.stat.samp.dist.Exp;
import se.belbezo.math.stat.samp.dist.F;
import se.belbezo.math.stat.samp.dist.Fali;
import se.belbezo.math.stat.samp.dist.Fisk;
import se.belbezo.math.stat.samp.dist.Gam;
import se.belbezo.math.stat.samp.dist.General;
import se.belbezo.math.stat.samp.dist.Geo;
import se.belbezo.math.stat.samp.dist.Gev;
import se.belbezo.math.stat.samp.dist.Gom;
import se.belbezo.math.stat.samp.dist.Gp;
import se.belbezo.math.stat.samp.dist.Histogrm;
import se.belbezo.math.stat.samp.dist.Hyge;
import se.belbezo.math.stat.samp.dist.Hyse;
import se.belbezo.math.stat.samp.dist.InvGam;
import se.belbezo.math.stat.samp.dist.Invg;
import se.belbezo.math.stat.samp.dist.Jsb;
import se.belbezo.math.stat.samp.dist.Jsu;
import se.belbezo.math.stat.samp.dist.Kuma;
import se.belbezo.math.stat.samp.dist.Laplace;
import se.belbezo.math.stat.samp.dist.Logb;
import se.belbezo.math.stat.samp.dist.Logistic;
import se.belbezo.math.stat.samp.dist.Logn;
import se.belbezo.math.stat.samp.dist.Logn2;
import se.belbezo.math.stat.samp.dist.Logn3;
import se.belbezo.math.stat.samp.dist.Logn4;
import se.belbezo.math.stat.samp.dist.Logn5;
import se.belbezo.math.stat.samp.dist.Logt;
import se.belbezo.math.stat.samp.dist.Logu;
import se.belbezo.math.stat.samp.dist.Maxwell;
import se.belbezo.math.stat.samp.dist.Nakagami;
import se.belbezo.math.stat.samp.dist.Nbin;
import se.belbezo.math.stat.samp.dist.Ncx2;
import se.belbezo.math.stat.samp.dist.Norm;
import se.belbezo.math.stat.samp.dist.Norm2;
import se.belbezo.math.stat.samp.dist.Norm3;
import se.belbezo.math.stat.samp.dist.NormTrunc;
import se.belbezo.math.stat.samp.dist.PG;
import se.belbezo.math.stat.samp.dist.Pareto;
import se.belbezo.math.stat.samp.dist.Pareto2;
import se.belbezo.math.stat.samp.dist.Pearson5;
import se.belbezo.math.stat.samp.dist.Pearson6;
import se.belbezo.math.stat.samp.dist.Pert;
import se.belbezo.math.stat.samp.dist.Poiss;
import se.belbezo.math.stat.samp.dist.Pow;
import se.belbezo.math.stat.samp.dist.Quad;
import se.belbezo.math.stat.samp.dist.Rayl;
import se.belbezo.math.stat.samp.dist.Recipr;
import se.belbezo.math.stat.samp.dist.Rice;
import se.belbezo.math.stat.samp.dist.T;
import se.belbezo.math.stat.samp.dist.Tls;
import se.belbezo.math.stat.samp.dist.Tra;
import se.belbezo.math.stat.samp.dist.Triang;
import se.belbezo.math.stat.samp.dist.Trigen;
import se.belbezo.math.stat.samp.dist.Tsp;
import se.belbezo.math.stat.samp.dist.Unid;
import se.belbezo.math.stat.samp.dist.Unif;
import se.belbezo.math.stat.samp.dist.Uquad;
import se.belbezo.math.stat.samp.dist.Wbl;

public class PDFEditingTool extends AbstractEditingTool {

    /**
     * Distribution metadata handed to each model in buildPanel, in this order, with the first
     * thirteen entries set apart from the rest. Arrays.asList returns a fixed-size list, so add or
     * remove on it throw UnsupportedOperationException, while set works.
     */
    private static List<FunctionDistributionMetadata> availableDistributions = Arrays.asList(new FunctionDistributionMetadata[] {
            new Exp.ExpMetadata(),
            new Logn.LognMetadata(),
            new Logn2.Logn2Metadata(),
            new Logn3.Logn3Metadata(),
            new Logn4.Logn4Metadata(),
            new Logn5.Logn5Metadata(),
            new Logt.LogtMetadata(),
            new Logu.LoguMetadata(),
            new Norm.NormMetadata(),
            new Norm2.Norm2Metadata(),
            new Norm3.Norm3Metadata(),
            new Triang.TriangMetadata(),
            new Unif.UnifMetadata(),

            new Ade.AdeMetadata(),
            new Alpha.AlphaMetadata(),
            new Anglit.AnglitMetadata(),
            new Arcsin.ArcsinMetadata(),
            new Bern.BernMetadata(),
            new Beta.BetaMetadata(),
            new BetaGeneral.BetaGeneralMetadata(),
            new Bino.BinoMetadata(),
            new Bisa.BisaMetadata(),
            new Brad.BradMetadata(),
            new Burr.BurrMetadata(),
            new Cauchy.CauchyMetadata(),
            new Chi.ChiMetadata(),
            new Chi2.Chi2Metadata(),
            new Erf.ErfMetadata(),
            new Erl.ErlMetadata(),
            new Ev.EvMetadata(),
            new EvMin.EvMinMetadata(),
            new F.FMetadata(),
            new Fali.FatigueLifeMetadata(),
            new Fisk.FiskMetadata(),
            new Gam.GamMetadata(),
            new General.GeneralMetadata(),
            new Geo.GeoMetadata(),
            new Gev.GevMetadata(),
            new Gom.GompertzMetadata(),
            new Gp.GpMetadata(),
            new Histogrm.HistogrmMetadata(),
            new Hyge.HygeMetadata(),
            new Hyse.HyperbolicSecantMetadata(),
            new Invg.InvgMetadata(),
            new Jsb.JsbMetadata(),
            new Jsu.JsuMetadata(),
            new InvGam.InvGamMetadata(),
            new Kuma.KumaMetadata(),
            new Laplace.LaplaceMetadata(),
            new Logb.LogbMetadata(),
            new Logistic.LogisticMetadata(),
            new Maxwell.MaxwellMetadata(),
            new Nakagami.NakagamiMetadata(),
            new Ncx2.Ncx2Metadata(),
            new Nbin.NbinMetadata(),
            new Pareto.ParetoMetadata(),
            new Pareto2.Pareto2Metadata(),
            new Pearson5.Pearson5Metadata(),
            new Pearson6.Pearson6Metadata(),
            new Pert.PertMetadata(),
            new PG.PGMetadata(),
            new Poiss.PoissMetadata(),
            new Pow.PowMetadata(),
            new Quad.QuadMetadata(),
            new Rayl.RaylMetadata(),
            new Recipr.ReciprocalMetadata(),
            new Rice.RiceMetadata(),
            new T.TMetadata(),
            new Tls.TlsMetadata(),
            new Tra.TraMetadata(),
            new Trigen.TrigenMetadata(),
            new NormTrunc.NormTruncMetadata(),
            new Tsp.TspMetadata(),
            new Unid.UnidMetadata(),
            new Uquad.UquadMetadata(),
            new Wbl.WblMetadata()
    });

    /**
     * @return the availableDistributions
     */
    public static List<FunctionDistributionMetadata> getAvailableDistributions() {
        // Returns the shared list itself, so a caller that sets an element changes the list for
        // every later buildPanel.
        return availableDistributions;
    }

    /**
     * @param availableDistributions
     *            the availableDistributions to set
     */
    public static void setAvailableDistributions(
            List<FunctionDistributionMetadata> availableDistributions) {
        // Replaces only the static reference; models already built keep the list they were given,
        // so the new list reaches only panels built after this call.
        PDFEditingTool.availableDistributions = availableDistributions;
    }

    /**
     * Created in buildPanel and handed to every ShowCardAction, so the actions switch cards on the
     * same layout that holds them.
     */
    private CardLayout cardLayout;

    /**
     * A plain panel under the CardLayout, showing one view at a time; null until buildPanel runs.
     */
    private JPanel tabbedPane;

    /**
     * Shared by all five views and by setValue; null until buildPanel, so calling setValue first
     * throws NullPointerException.
     */
    private DistributionModel model;

    public JPanel buildPanel() {
        // A new model on each call, so if buildPanel runs twice, setValue works only on the newest
        // model.
        model = new DistributionModel();

        model.setAvailableDistributions(availableDistributions);
        model.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only current-distribution events are forwarded; other property events are
                // ignored. The new value is cast to IDistribution, turned into a string by
                // createStringNewStyle and sent to the receiver; with no receiver the change stays
                // in the model.
                if ("current-distribution".equals(evt.getPropertyName())) {
                    IDistribution dist = ((IDistribution) evt.getNewValue());
                    if (getReceiver() != null)
                        getReceiver().valueReceived(this, DistributionParser.createStringNewStyle(dist));
                }
            }
        });

        // All five views are built on the same model instance, so each of them works with the
        // distribution that setValue loads.
        DistributionFieldView fieldView = new DistributionFieldView(model);
        DistributionCalculationView calculationView = new DistributionCalculationView(model);
        DistributionChartView chartView = new DistributionChartView(model);
        DistributionPropertiesView propertiesView = new DistributionPropertiesView(model);
        DistributionInformationView informationView = new DistributionInformationView(model);

        // CardLayout shows the first card added, so the chart view is visible until an action
        // selects another card. The label constants used as card names here are the same ones
        // passed to ShowCardAction in createActions.
        cardLayout = new CardLayout();
        tabbedPane = ComponentFactory.createPanel(cardLayout);
        tabbedPane.add(EcolegoLabels.CHARTS, chartView.getView());
        tabbedPane.add(EcolegoLabels.PROPERTIES, propertiesView.getView());
        tabbedPane.add(EcolegoLabels.CALCULATIONS, calculationView.getView());
        tabbedPane.add(EcolegoLabels.INFORMATION, informationView.getView());
        // The largest card would otherwise push the field view out of the editor area.
        tabbedPane.setPreferredSize(new Dimension(500, 200));

        // BorderLayout gives the field view its preferred height at the bottom and lets the card
        // panel take the remaining space in the centre.
        JPanel panel = ComponentFactory.createPanel(new BorderLayout());
        panel.add(fieldView.getView(), BorderLayout.SOUTH);
        panel.add(tabbedPane, BorderLayout.CENTER);

        // Sets the preferred size of the tool itself, not of the returned panel.
        setPreferredSize(new Dimension(500, 100));

        return panel;
    }

    /**
     * Builds one action per card, each naming its card by the label used in buildPanel. It reads
     * tabbedPane and cardLayout, so it must run after buildPanel or the actions hold null
     * references.
     */
    public Action[] createActions() {
        return new Action[] {
                new ShowCardAction("ShowPDFChartToolAction", EcolegoLabels.CHARTS, tabbedPane, cardLayout),
                new ShowCardAction("ShowPDFPropertiesToolAction", EcolegoLabels.PROPERTIES, tabbedPane,
                        cardLayout),
                new ShowCardAction("ShowPDFCalculationToolAction", EcolegoLabels.CALCULATIONS, tabbedPane,
                        cardLayout),
                new ShowCardAction("ShowPDFInfoToolAction", EcolegoLabels.INFORMATION, tabbedPane,
                        cardLayout)
        };
    }

    /**
     * Ignores both arguments; the distribution reaches this tool only through setValue.
     */
    @Override
    public void readValues(Object dataModel, Object block) {
    }

    /**
     * Standalone launcher: installs the application defaults before any component is created, then
     * builds and shows the panel without setting a value or a receiver.
     */
    public static void main(String[] args) {
        EcolegoDefaults.install();
        PDFEditingTool tool = new PDFEditingTool();
        JPanel panel = tool.buildPanel();
        GUIUtil.showPanel(panel);
    }

    /**
     * Expects value to be a PDF or null and bean to be an InventoryReference or null; any other
     * type throws ClassCastException.
     */
    @Override
    public void setValue(Object bean, Object value) {
        PDF pdf = (PDF) value;

        if (pdf != null) {
            // The bean's inventory is cast to EcolegoParameter and used in validation; with no
            // bean the PDF is validated against null. Validation runs before the model receives
            // the distribution.
            EcolegoParameter inv = (EcolegoParameter) (bean != null ? ((InventoryReference) bean).getInventory() : null);
            ValidationManager.getInstance().validate(pdf, inv);
            model.setDistribution(pdf.getDistribution());
        } else {
            // A null value clears the model's distribution.
            model.setDistribution(null);
        }

        // The resolver is replaced only when a bean is given; with a null bean the model keeps any
        // resolver set by an earlier call.
        if (bean != null) {
            model.setMapper(new EntryToDistributionResolver((InventoryReference) bean));
        }
    }
}
