/*
 * Registers the metadata of the built-in math functions under each metadata's key, and wraps each
 * one in a DefaultFunction held in a sorted map for lookup by name. One shared instance is made
 * lazily by getInstance, or replaced through install. For user-defined functions it builds starter
 * source text in Java or MATLAB as header, content and footer, and it works out the name and
 * location of the source file. updateName rewrites the class declaration of Java source when a
 * function is renamed.
 */
package se.belbezo.ecolego.domain;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import se.belbezo.ecolego.domain.model.DataModel;
import se.belbezo.ecolego.domain.model.EcolegoProject;
import se.belbezo.facilialib.domain.common.DefaultFunction;
import se.belbezo.facilialib.domain.common.IFunction;
import se.belbezo.facilialib.util.StringUtil;
import se.belbezo.math.common.FunctionMetadata;
import se.belbezo.math.common.FunctionParameterMetadata;
import se.belbezo.math.common.functions.AbsMetadata;
import se.belbezo.math.common.functions.AcosMetadata;
import se.belbezo.math.common.functions.AcoshMetadata;
import se.belbezo.math.common.functions.AndMetadata;
import se.belbezo.math.common.functions.AsinMetadata;
import se.belbezo.math.common.functions.AsinhMetadata;
import se.belbezo.math.common.functions.Atan2Metadata;
import se.belbezo.math.common.functions.AtanMetadata;
import se.belbezo.math.common.functions.AtanhMetadata;
import se.belbezo.math.common.functions.BinomialMetadata;
import se.belbezo.math.common.functions.CeilMetadata;
import se.belbezo.math.common.functions.CosMetadata;
import se.belbezo.math.common.functions.CoshMetadata;
import se.belbezo.math.common.functions.EndTimeMetadata;
import se.belbezo.math.common.functions.EpsMetadata;
import se.belbezo.math.common.functions.ErfMetadata;
import se.belbezo.math.common.functions.ErfcMetadata;
import se.belbezo.math.common.functions.ExpMetadata;
import se.belbezo.math.common.functions.FactorialMetadata;
import se.belbezo.math.common.functions.FixMetadata;
import se.belbezo.math.common.functions.FloorMetadata;
import se.belbezo.math.common.functions.HypotMetadata;
import se.belbezo.math.common.functions.IfMetadata;
import se.belbezo.math.common.functions.InterpolationExtrapolationMetadata;
import se.belbezo.math.common.functions.InterpolationUseEndValuesMetadata;
import se.belbezo.math.common.functions.IterationMetadata;
import se.belbezo.math.common.functions.Log10Metadata;
import se.belbezo.math.common.functions.Log2Metadata;
import se.belbezo.math.common.functions.LogMetadata;
import se.belbezo.math.common.functions.MaxMetadata;
import se.belbezo.math.common.functions.MeanMetadata;
import se.belbezo.math.common.functions.MinMetadata;
import se.belbezo.math.common.functions.ModMetadata;
import se.belbezo.math.common.functions.NotMetadata;
import se.belbezo.math.common.functions.OrMetadata;
import se.belbezo.math.common.functions.PiMetadata;
import se.belbezo.math.common.functions.PowerMetadata;
import se.belbezo.math.common.functions.ProductMetadata;
import se.belbezo.math.common.functions.RemMetadata;
import se.belbezo.math.common.functions.RoundMetadata;
import se.belbezo.math.common.functions.SignMetadata;
import se.belbezo.math.common.functions.SinMetadata;
import se.belbezo.math.common.functions.SinhMetadata;
import se.belbezo.math.common.functions.SqrtMetadata;
import se.belbezo.math.common.functions.StartTimeMetadata;
import se.belbezo.math.common.functions.SumMetadata;
import se.belbezo.math.common.functions.TanMetadata;
import se.belbezo.math.common.functions.TanhMetadata;
import se.belbezo.math.common.functions.TimeMetadata;
import se.belbezo.math.common.functions.UseInputAboveMetadata;
import se.belbezo.math.common.functions.UseInputBelowMetadata;
import se.belbezo.math.common.functions.UseInputNearestMetadata;

public class FunctionFactory {

    /**
     * Generated MATLAB text has this marker at the end of the header, and MATLAB_FUNCTION_END at
     * the start of the footer. The user's body goes between them.
     */
    public static final String MATLAB_FUNCTION_BEGIN = "%FUNCTION BEGIN\n";
    public static final String MATLAB_FUNCTION_END = "%FUNCTION END\n";

    /**
     * Null until getInstance first runs or install sets it.
     */
    private static FunctionFactory instance;

    /**
     * Keyed by FunctionMetadata.getKey(). If two metadata objects share a key, the one added later
     * replaces the earlier one.
     */
    private final Map<String, FunctionMetadata> metadatas;
    /**
     * A TreeMap, so getFunctions returns the functions in ascending key order.
     */
    private final TreeMap<String,IFunction> functions;

    public enum ESourceType {
        JAVA,
        MATLAB
    }
    
    public FunctionFactory() {
        
        // All metadata must be registered before functions is built, because the loop below reads
        // only this map.
        this.metadatas = new HashMap<String, FunctionMetadata>();

        this.addMetadata(new AbsMetadata());
        this.addMetadata(new AndMetadata());
        this.addMetadata(new AcoshMetadata());
        this.addMetadata(new AcosMetadata());
        this.addMetadata(new AsinhMetadata());
        this.addMetadata(new AsinMetadata());
        this.addMetadata(new AtanhMetadata());
        this.addMetadata(new AtanMetadata());
        this.addMetadata(new Atan2Metadata());
        this.addMetadata(new BinomialMetadata());
        this.addMetadata(new CoshMetadata());
        this.addMetadata(new CosMetadata());
        this.addMetadata(new ErfMetadata());
        this.addMetadata(new ErfcMetadata());
        this.addMetadata(new ExpMetadata());
        this.addMetadata(new FactorialMetadata());
        this.addMetadata(new Log10Metadata());
        this.addMetadata(new Log2Metadata());
        this.addMetadata(new LogMetadata());
        this.addMetadata(new SignMetadata());
        this.addMetadata(new SinhMetadata());
        this.addMetadata(new SinMetadata());
        this.addMetadata(new TanhMetadata());
        this.addMetadata(new TanMetadata());
        this.addMetadata(new MinMetadata());
        this.addMetadata(new MaxMetadata());
        this.addMetadata(new MeanMetadata());
        this.addMetadata(new SumMetadata());
        this.addMetadata(new ProductMetadata());
        this.addMetadata(new IfMetadata());
        this.addMetadata(new NotMetadata());
        this.addMetadata(new OrMetadata());
        this.addMetadata(new PiMetadata());
        this.addMetadata(new PowerMetadata());
        this.addMetadata(new TimeMetadata());
        this.addMetadata(new IterationMetadata());
        this.addMetadata(new StartTimeMetadata());
        this.addMetadata(new EndTimeMetadata());
        this.addMetadata(new ModMetadata());
        this.addMetadata(new RemMetadata());
        this.addMetadata(new FloorMetadata());
        this.addMetadata(new CeilMetadata());
        this.addMetadata(new RoundMetadata());
        this.addMetadata(new FixMetadata());
        this.addMetadata(new SqrtMetadata());
        this.addMetadata(new EpsMetadata());
        this.addMetadata(new HypotMetadata());
        this.addMetadata(new UseInputAboveMetadata());
        this.addMetadata(new UseInputBelowMetadata());
        this.addMetadata(new UseInputNearestMetadata());
        this.addMetadata(new InterpolationExtrapolationMetadata());
        this.addMetadata(new InterpolationUseEndValuesMetadata());
        
        functions = new TreeMap<String, IFunction>();
        
        // Creates exactly one DefaultFunction per registered key and stores it under the same key,
        // so getFunction(k) and getMetadata(k) agree.
        for (String key : metadatas.keySet()) {
            FunctionMetadata metadata = metadatas.get(key);
            IFunction function = new DefaultFunction(metadata.getKey(),metadata);
            functions.put(key,function);
        }        
    }

    private void addMetadata(FunctionMetadata metadata) {
        this.metadatas.put(metadata.getKey(), metadata);
    }

    public FunctionMetadata getMetadata(String key) {
        return this.metadatas.get(key);
    }

    /**
     * Returns the map's live key set view, not a copy.
     */
    public Set<String> getMetadataKeys() {
        return this.metadatas.keySet();
    }
    
    /**
     * Returns the map's live values view.
     */
    public Collection<FunctionMetadata> getMetadata() {
        return this.metadatas.values();
    }

    public IFunction getFunction(String name) {
        return this.functions.get(name);
    }
    
    /**
     * Builds the default factory on first use, unless install has already set one.
     */
    public static FunctionFactory getInstance() {
        if(instance == null) {
            instance = new FunctionFactory();
        }

        return instance;
    }

    /**
     * Replaces the shared instance that getInstance returns from now on. Passing null makes the
     * next getInstance build a fresh default factory.
     */
    public static FunctionFactory install(FunctionFactory factory) {
        instance = factory;

        return instance;
    }

    public Collection<IFunction> getFunctions(){
        return this.functions.values();
    }

    /**
     * Joins the three parts in this order. For a Java function Foo with parameters a and b, this
     * gives imports, "public class Foo extends AbstractUserDefinedFunction {", a function(double
     * ... params) method with "double a=params[0];" and "double b=params[1];", "return
     * Double.NaN;", and two closing braces.
     */
    public String createFunctionText(UserDefinedFunction function){
        return generateHeader(function)+generateContent(function)+generateFooter(function);
    }
    
    public String generateFooter(UserDefinedFunction function){
        ESourceType type = function.getSourceType();
        StringBuilder footer = new StringBuilder();
        
        if(type == ESourceType.JAVA){
            // Closes the method, then the class, both opened by generateHeader. Any type other
            // than JAVA gets the MATLAB footer.
            footer.append("\t}\n"); // Function
            footer.append("}"); // Class
        } else {
            // The end marker comes first, then "end", so the body written between the markers is
            // closed correctly.
            footer.append(MATLAB_FUNCTION_END);
            footer.append("end\n");
        }
                
        return footer.toString();
    }
    
    public String generateContent(UserDefinedFunction function){
        
        ESourceType type = function.getSourceType();
        String name = function.getName();
        FunctionParameterMetadata<?>[] parameters = function.getMetadata().getParameterMetadata();
        StringBuilder header = new StringBuilder();
      
        // Each parameter is read by its position in params, in metadata order. The NaN return
        // keeps the stub compilable until the user writes a body. For MATLAB the content is empty,
        // so nothing is placed between the markers.
        if (type == ESourceType.JAVA) { // Just insert a few 'stubs'
        	for(int i=0;i<parameters.length;i++) {
        		header.append("\t\tdouble ").append(parameters[i].getName()).append("=params[").append(i).append("];\n");
        	}
        	header.append("\n");
        	header.append("\t\treturn Double.NaN;");
        }
        
        return header.toString();
    }
    
    public String generateHeader(UserDefinedFunction function){
        
        ESourceType type = function.getSourceType();
        String name = function.getName();
        FunctionParameterMetadata<?>[] parameters = function.getMetadata().getParameterMetadata();
        StringBuilder header = new StringBuilder();
      
        if (type == ESourceType.JAVA) {
        	header.append("import se.belbezo.math.common.IUserDefinedFunction;\n");
        	header.append("import se.belbezo.ecolego.simulation.server.javaserver.AbstractUserDefinedFunction;\n");
        	// A non-empty description becomes a Javadoc comment just above the class declaration.
        	if (!StringUtil.isEmpty(function.getDescription())) {
                header.append("\n/** ").append(function.getDescription()).append("\n*/\n");
            }
        	header.append("\n");
        	// The class name is the function name, which makes the .java file name from
        	// getFunctionFileName match the public class.
        	header.append("public class ").append(name).append(" extends AbstractUserDefinedFunction {\n");
        	header.append("\tpublic double function(double ... params) {\n");
        } else {
            // In MATLAB a non-empty description becomes a single % comment line before the
            // function line.
            if (!StringUtil.isEmpty(function.getDescription())) {
                header.append("% ").append(function.getDescription()).append("\n");
            }
            
            // The parameters are separated by commas, with none after the last. For name f and
            // parameters a, b this gives "function x=f(a,b)\n%FUNCTION BEGIN\n". With no
            // parameters it gives "f()".
            header.append("function x=").append(name).append("(");
            for(int i=0;i<parameters.length;i++){
                header.append(parameters[i].getName());
                if(i<(parameters.length-1)){
                    header.append(",");
                }
            }
            header.append(")\n");
            header.append(MATLAB_FUNCTION_BEGIN);
        }

        return header.toString();
    }

    public String getFunctionFileName(ESourceType type, String name) {
        
        String functionFileName = name;
        
        // For example, Foo gives "Foo.java" for JAVA. Every other type, which means MATLAB, gets
        // ".m", as in "Foo.m".
        if (type == ESourceType.JAVA) {
            functionFileName += ".java";
        } else {
            functionFileName += ".m";
        }
        
        return functionFileName;
    }

    public File getFunctionFile(UserDefinedFunction function){
        // Assumes the function's parent's parent is a DataModel whose parent is the
        // EcolegoProject. Otherwise the cast throws ClassCastException.
        DataModel dataModel = (DataModel)function.getParent().getParent();
        return getFunctionFile(dataModel.getParent(),function);
    }

    /**
     * Returns the File object of the .java or .m file linked to a user defined function.
     */
    public File getFunctionFile(EcolegoProject project, UserDefinedFunction function) {
           // The file sits directly in the project's functions home, with no subdirectory.
           File functionDir = project.getFunctionsHome();
           String functionFileName = getFunctionFileName(function.getSourceType(),function.getName());
           return new File(functionDir,functionFileName);
    }

    /**
     * Replaces everything from "public class " up to and including the first '{' after it with a
     * declaration naming the new class. Text before and after is kept. For example, "public class
     * Old extends X {body}" with name New becomes "public class New extends
     * AbstractUserDefinedFunction {body}".
     */
    public static String updateName(String text, String name) {
        
        int classIndex = text.indexOf("public class ");
        int openClassIndex = text.indexOf((int)'{',classIndex)+1;
        
        // openClassIndex is 0 when no '{' was found, because indexOf returned -1 and 1 was added.
        // Either missing token gives null.
        if (classIndex == -1 || openClassIndex == 0) {
            return null;
        }
        
        StringBuffer newText = new StringBuffer(text.substring(0,classIndex));
        newText.append("public class ").append(name).append(" extends AbstractUserDefinedFunction {");
        newText.append(text.substring(openClassIndex));
        
        return newText.toString();
    }
}
