/*
 * Manual demo that builds a small project in memory and then exports each of its entry data
 * objects with WordReportGenerator. It creates an index list with four names, two subsystems and
 * three indexed expressions, and gives one expression a symbol, display name, description and
 * unit. Equation texts are then assigned against the index names. Every export targets the same
 * desktop file, so the first write creates that file and later writes load and extend it.
 */
package se.belbezo.ecolego.domain.report;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.belbezo.ecolego.domain.CompartmentEntry;
import se.belbezo.ecolego.domain.EcolegoIndexList;
import se.belbezo.ecolego.domain.EntryDataObject;
import se.belbezo.ecolego.domain.Equation;
import se.belbezo.ecolego.domain.Expression;
import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.ecolego.main.Initializer;
import se.belbezo.ecolego.util.TestUtil;
import se.belbezo.facilialib.domain.common.DefaultSymbol;
import se.belbezo.facilialib.domain.common.ISymbol;
import se.belbezo.facilialib.domain.common.UnitFactory;
import se.belbezo.facilialib.domain.workspace.Workspace;
import se.belbezo.facilialib.io.util.IOUtil;

public class WordReportDemo {
	
	public static void main( String[] args ) throws Exception  {
		Initializer.init();
		
	    EcolegoProject project = new EcolegoProject("Project");
	    DataModel model = project.getDataModel();
	    EcolegoIndexList index = TestUtil.createIndexList(model, "index1","how", "is", "it","now");
	    
	    TestUtil.createSubSystem( model, null, "sub1" );
	    TestUtil.createSubSystem( model, null, "sub2" );
	    
	    Expression expression = TestUtil.createExpression( model, "sub1","B", index );
	    Expression expression2 = TestUtil.createExpression( model, "sub1", "C", index );
	    Expression expression3 = TestUtil.createExpression( model, "sub1", "a", index );
	    CompartmentEntry ce = new CompartmentEntry();
	    ce.setInitialCondition(new Equation("0.0"));
	    ce.setDifferentialEquation(new Equation("a+b+c+B"));
	   
	  //TODO:Set to equations
	    DefaultSymbol n = new DefaultSymbol();
	    n.set(ISymbol.ELocation.UPPER_LEFT, "i am upper left");
	    n.set(ISymbol.ELocation.UPPER_RIGHT, "i am upper right");
	    n.set(ISymbol.ELocation.LOWER_LEFT, "i am lower left");
	    expression.setSymbol(n);
	    expression.setDisplayName("Soooome");
	    expression.setDescription("just some for some with the some some");
	    
	    // Each call pairs an equation text with one of the four names given to createIndexList;
	    // expression receives two, for "how" and "now".
	    TestUtil.assignEquation( expression, "if(a,interpolationUseEndValues(a,1,a,b,a), 2)", "how");
	    TestUtil.assignEquation( expression2, "if(a==b,power(a,b),b)", "is");
	    TestUtil.assignEquation( expression3, "if(a>=e&&a<(d+c),(b+b)*a,0.0)","it");
	    TestUtil.assignEquation( expression, "if(a>=b&&a<(b+c),(d[index]+b[e])*a,0.0)","now");
	    
	    expression.setUnit( UnitFactory.getUnit("kg/m^3"));
	    expression.setUnit( UnitFactory.getUnit("g/cm^3"));
		
		WordReportGenerator wGenerator = new WordReportGenerator();
		EcolegoProject project2 = (EcolegoProject) Workspace.getWorkspace().openProject(new File(IOUtil.getDesktop()+"\\2D_report_test.eco"));
		
		// Takes every entry data object known to the project's finder, in the order of its map
		// values.
		List<EntryDataObject<?>> expressions = new ArrayList<EntryDataObject<?>>(project.getDataModel().getFinder().getEntryDataObjects().values());
		for (EntryDataObject<?> edo: expressions){
		  // An IllegalArgumentException for one object is swallowed, so the loop goes on with the
		  // remaining objects.
		  try {
		    // The generator remembers the first file, so reusing this path makes each later call
		    // append to the saved report instead of starting blank.
		    wGenerator.write(new File(IOUtil.getDesktop()+"\\welcome10.docx"), edo);
		  } catch (IllegalArgumentException e){}
		}
	}
}
