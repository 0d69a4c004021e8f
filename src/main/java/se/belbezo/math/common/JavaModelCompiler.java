/*
 * Compiles Java source files with the platform compiler and loads the compiled classes through a
 * new class loader. One shared instance obtains the compiler lazily on the first compile and
 * reuses it afterwards. The directory-based compile overloads gather .java sources and .jar files
 * from library directories. They put those directories and lib/faciliamathlib.jar on the class
 * path and pass everything to compile(destDir, classPath, files). That method runs the compiler
 * and turns any failure into a SimulationException that carries the compiler's diagnostic text.
 * loadModel builds a URLClassLoader over a model directory, library directories and their jars,
 * then instantiates the named class.
 */
package se.belbezo.math.common;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

public class JavaModelCompiler {

  /**
   * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
   */
  private static JavaModelCompiler instance = new JavaModelCompiler();

  /**
   * Filled on first compile only when still null, so a compiler assigned here beforehand is used
   * and getCompiler is skipped.
   */
  public JavaCompiler compiler;
  /**
   * Read only by compile(destDir, classPath, files) to pick compiler options; the other
   * compile(destDir, classFile, ...) overload passes no options.
   */
  boolean debug;

  private JavaModelCompiler() {
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(final boolean debug) {
    this.debug = debug;
  }

  /**
   * The class path is just classFile plus lib/faciliamathlib.jar, and the compiler runs with its
   * default options.
   */
  public void compile(final File destDir, final File classFile, final boolean dummy, final File... files) throws SimulationException {
    boolean success = true;

    final StringWriter writer = new StringWriter();
    Throwable exception = null;

    try {
      if (compiler == null) {
        compiler = getCompiler();
      }

      final StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
      fileManager.setLocation(StandardLocation.CLASS_OUTPUT, Arrays.asList(destDir));
      fileManager.setLocation(StandardLocation.CLASS_PATH, Arrays.asList(classFile, new File("lib/faciliamathlib.jar")));
      final Iterable<? extends JavaFileObject> compilationUnit = fileManager.getJavaFileObjectsFromFiles(Arrays.asList(files));
      final JavaCompiler.CompilationTask task = compiler.getTask(writer, fileManager, null, null, null, compilationUnit);

      // call() returns false when compilation reports errors; the messages go to writer rather
      // than to standard error.
      success &= task.call();
      fileManager.close();

    } catch (final Exception e) {
      // Any exception, for example one from getCompiler when no compiler is available, is turned
      // into the same failure path as a compile error.
      exception = e;
      e.printStackTrace();
      success = false;
    }

    if (!success) {
      // The message holds whatever diagnostics were written before the failure, which may be empty
      // if an exception came first.
      throw new SimulationException("Failed to compile:" + writer.toString(), exception);
    }
  }

  public List<File> findClassFiles(final File dir) {
    return findFiles(dir, "class");
  }

  public List<File> findJavaFiles(final File dir) {
    return findFiles(dir, "java");
  }

  public List<File> findJarFiles(final File dir) {
    return findFiles(dir, "jar");
  }

  /**
   * Lists only the direct regular files of dir, not subdirectories, whose last extension matches
   * one of extensions exactly and case-sensitively.
   */
  public List<File> findFiles(final File dir, final String... extensions) {
    final List<File> files = new ArrayList<File>();

    // listFiles returns null when dir is not a directory or cannot be read; the method then
    // returns an empty list.
    final File[] allFiles = dir.listFiles();

    if (allFiles != null) {
      for (final File file : allFiles) {
        if (file.isFile()) {
          final String name = file.getName();

          // The extension is the text after the last dot: "a.tar.gz" gives "gz" and ".java" gives
          // "java". A name without a dot gives null and is skipped.
          final String extension = name.indexOf('.') > -1 ? name.substring(name.lastIndexOf('.') + 1) : null;

          if (extension != null) {
            for (int i = 0; i < extensions.length; i++) {
              if (extension.equals(extensions[i])) {
                files.add(file);
                break;
              }
            }
          }
        }
      }
    }

    return files;
  }

  public void compile(final File functionFile, final File libHome, final File targetDir) throws SimulationException {
    compile(functionFile, new File[] { libHome }, targetDir);
  }

  /**
   * Adding dir as the last library directory compiles its own sources, puts it on the class path
   * and writes the class files back into it.
   */
  public void compileDir(final File dir, final File[] libDirs) throws SimulationException {
    final List<File> allDirs = new ArrayList<File>(Arrays.asList(libDirs));
    allDirs.add(dir);
    compile(null, allDirs.toArray(new File[allDirs.size()]), dir);
  }

  public void compile(final File functionFile, final File[] libDirs, final File targetDir) throws SimulationException {
    final List<File> files = new ArrayList<File>();
    final List<File> classPath = new ArrayList<File>();

    // Each library directory contributes its sources to compile, its jars and itself to the class
    // path.
    for (final File libHome : libDirs) {
      files.addAll(findJavaFiles(libHome));
      classPath.addAll(findJarFiles(libHome));
      classPath.add(libHome);
    }

    // File.equals compares paths, so functionFile is skipped only when the same path was already
    // found in a library directory; null means no extra file.
    if (functionFile != null && !files.contains(functionFile)) {
      files.add(functionFile);
    }

    // Added last, after every library jar and directory.
    classPath.add(getBelbezoMathLibFile());
    compile(targetDir, classPath, files.toArray(new File[files.size()]));
  }

  public synchronized static Object loadModel(final File modelHome, final File libHome, final String modelName)
      throws MalformedURLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
    return loadModel(modelHome, new File[] { libHome }, modelName);
  }

  public synchronized static Object loadModel(final File modelHome, final File[] libHomes, final String modelName)
      throws MalformedURLException, InstantiationException, IllegalAccessException, ClassNotFoundException {

    // A set keeps a jar found under two library homes from being added twice; its iteration order
    // is not defined.
    final Set<File> jars = new HashSet<File>();
    for (final File libHome : libHomes) {
      jars.addAll(getInstance().findJarFiles(libHome));
    }

    final List<URL> urlList = new ArrayList<URL>();
    // Among this loader's own URLs the model directory is searched first, then the library
    // directories, then the jars. The parent loader is still asked before any of them.
    urlList.add(modelHome.toURI().toURL());
    for (int i = 0; i < libHomes.length; i++) {
      urlList.add(libHomes[i].toURI().toURL());
    }
    for (final File jarFile : jars) {
      urlList.add(jarFile.toURI().toURL());
    }
    final URL[] urls = urlList.toArray(new URL[urlList.size()]);

    final ClassLoader contextClassLoader = JavaModelCompiler.class.getClassLoader();

    URLClassLoader loader = new URLClassLoader(urls, contextClassLoader);

    Object o = null;
    try {
      // newInstance needs an accessible no-argument constructor; its exceptions propagate after
      // the finally block runs.
      o = loader.loadClass(modelName).newInstance();
    } finally {
      // The loader is closed only when no object was created. On success it stays open so the
      // instance's class can still load further classes through it.
      if (o == null) {
        try {
          loader.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }

    loader = null;
    return o;
  }

  public static File getBelbezoMathLibFile() {
    // A relative path, resolved against the process working directory.
    return new File("lib/faciliamathlib.jar");
  }

  public void compile(final File destDir, final File... files) throws SimulationException {
    compile(destDir, Arrays.asList(getBelbezoMathLibFile()), files);
  }

  public void compile(final File destDir, final List<File> classPath, final File... files) throws SimulationException {
    boolean success = true;

    final StringWriter writer = new StringWriter();
    Throwable cause = null;
    try {
      if (compiler == null) {
        compiler = getCompiler();
      }

      final StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
      fileManager.setLocation(StandardLocation.CLASS_OUTPUT, Arrays.asList(destDir));

      fileManager.setLocation(StandardLocation.CLASS_PATH, classPath);

      final Iterable<? extends JavaFileObject> compilationUnit = fileManager.getJavaFileObjectsFromFiles(Arrays.asList(files));

      List<String> options = null;
      // Debug mode keeps full debug information. Otherwise the flags drop debug information,
      // suppress warnings and pass -O.
      if (isDebug()) {
        options = Arrays.asList("-g");
      } else {
        options = Arrays.asList("-g:none", "-nowarn", "-O");
      }

      final JavaCompiler.CompilationTask task = compiler.getTask(writer, fileManager, null, options, null, compilationUnit);

      success &= task.call();
      fileManager.close();

    } catch (final Exception e) {
      cause = e;
      e.printStackTrace();
      success = false;
    }

    if (!success) {
      throw new SimulationException("Failed to compile:" + writer.toString(), cause);
    }
  }

  public JavaCompiler getCompiler() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

    // ToolProvider returns null when the running Java has no system compiler. The fallback loads
    // javac's implementation class through the thread's context class loader and fails with
    // ClassNotFoundException if that class is absent.
    if (compiler == null) {

      final Class<?> compilerClass = Class.forName("com.sun.tools.javac.api.JavacTool", false, Thread.currentThread().getContextClassLoader());
      compiler = (JavaCompiler) compilerClass.newInstance();
    }

    return compiler;
  }

  public static JavaModelCompiler getInstance() {
    return instance;
  }
}
