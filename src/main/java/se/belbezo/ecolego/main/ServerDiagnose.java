/*
 * Finds which simulation servers can be used and records the result in preferences. runDiagnose
 * runs four probes in order: a registry scan through reg.exe, matching the found install paths
 * against PATH, checking those paths exist, and opening a Matlab engine through JMatLink to read
 * the Java, Matlab and Simulink versions. The second and third probes use the maps filled before
 * them. A failing probe only sets a flag, which createLog turns into text for main's dialog. The
 * static getAvailableServers derives the server types from the stored version preferences.
 */
package se.belbezo.ecolego.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.tools.JavaCompiler;

import jmatlink.JMatLink;

import se.belbezo.ecolego.simulation.server.EServerType;
import se.belbezo.facilialib.gui.component.ComponentFactory;
import se.belbezo.facilialib.resources.Resources;
import se.belbezo.math.common.JavaModelCompiler;

public class ServerDiagnose {

    /**
     * Filled from preferences on first use; the shown code never rebuilds it, so versions stored
     * later by runDiagnose do not change it in this JVM.
     */
    private static EServerType[] availableServers;
    /**
     * Lower-cased install path to version name; a path listed twice keeps the last version read.
     */
    private final Map<String, String> versionsFoundInRegistry;
    /**
     * Keyed by where the path appears in PATH, so the TreeMap lists versions in PATH order,
     * earliest first.
     */
    private final Map<Integer, String> versionsFoundInPath;
    private final Map<Integer, String> existingVersions = new TreeMap<Integer, String>();
    /**
     * Version name to lower-cased path, the reverse of the registry map, used to print and check
     * paths.
     */
    private final Map<String, String> pathsFoundInRegistry;
    private String matlabVersion;
    private boolean failedToScanRegistry;
    private boolean failedToScanPath;
    private boolean failedToFindExistingVersions;
    private boolean failedToStartMatlab;
    private boolean failedToConnectToMatlab;
    private String simulinkVersion;
    private String javaVersion;

    public String getMatlabVersion() {
        return this.matlabVersion;
    }

    public String getSimulinkVersion() {
        return this.simulinkVersion;
    }

    public String getJavaVersion() {
        return this.javaVersion;
    }

    public static void main(String[] args) throws IOException {
        ServerDiagnose diagnoser = new ServerDiagnose();
        diagnoser.runDiagnose();
        String log = diagnoser.createLog();
        JTextArea area = ComponentFactory.createTextArea(log);
        area.setEditable(false);
        area.setOpaque(false);
        JOptionPane.showMessageDialog(null, area, "Diagnose",
                JOptionPane.INFORMATION_MESSAGE);

    }

    public ServerDiagnose() {
        this.versionsFoundInRegistry = new TreeMap<String, String>();
        this.pathsFoundInRegistry = new TreeMap<String, String>();
        this.versionsFoundInPath = new TreeMap<Integer, String>();
    }

    public static EServerType[] getAvailableServers() {
        if (availableServers == null) {
            checkAvailableServerTypes();
        }
        return availableServers;
    }

    public static boolean isAvailableServerType(EServerType type) {
        EServerType[] a = getAvailableServers();
        for (EServerType t : a) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * A server type counts as available when its version preference is non-empty; runDiagnose
     * stores an empty string for each version it could not read.
     */
    private static void checkAvailableServerTypes() {
        List<EServerType> availableServers = new ArrayList<EServerType>();
        String javaVersion = Resources
                .getStringPreference("simulation.servers.java-version");
        if (javaVersion.length() > 0) {
            availableServers.add(EServerType.INTERNAL);
        }
        if (Resources.getStringPreference(
                "simulation.servers.matlab-version").length() > 0) {
            availableServers.add(EServerType.MATLAB);
        }
        if (Resources.getStringPreference(
                "simulation.servers.simulink-version").length() > 0) {
            availableServers.add(EServerType.SIMULINK);
        }

        ServerDiagnose.availableServers = availableServers
                .toArray(new EServerType[availableServers.size()]);
    }

    /**
     * In each section a failure flag wins over the found data. When the engine cannot be started
     * both engine flags are set, so the start failure is tested first to pick its message.
     */
    String createLog() {
        StringBuilder buffer = new StringBuilder();

        buffer.append("Versions of Matlab found in registry:\n");
        if (this.failedToScanRegistry) {
            buffer.append("!Failed to scan registry!\n");
        } else if (this.versionsFoundInRegistry.size() == 0) {
            buffer.append("No versions of Matlab found in registry\n");
        } else {
            for (String path : this.versionsFoundInRegistry.keySet()) {
                buffer.append(this.versionsFoundInRegistry.get(path) + "\t"
                        + path + "\n");
            }
        }
        buffer.append("\n");
        buffer.append("Versions of Matlab found in path:\n");
        if (this.failedToScanPath) {
            buffer.append("!Failed to scan path!\n");
        } else if (this.versionsFoundInPath.size() == 0) {
            buffer.append("No versions of Matlab found in path\n");
        } else {
            for (Integer i : this.versionsFoundInPath.keySet()) {
                String version = this.versionsFoundInPath.get(i);
                buffer.append(version + "\t"
                        + this.pathsFoundInRegistry.get(version) + "\n");
            }
        }
        buffer.append("\n");
        buffer.append("Path:\n");
        buffer.append(System.getenv("path") + "\n\n");
        buffer.append("Existing versions of Matlab found in path:\n");
        if (this.failedToFindExistingVersions) {
            buffer.append("!Failed to find existing versions!\n");
        } else if (this.existingVersions.size() == 0) {
            buffer.append("No install versions of Matlab found in path\n");
        } else {
            for (Integer i : this.existingVersions.keySet()) {
                buffer.append(this.existingVersions.get(i) + "\n");
            }
        }
        buffer.append("\n");
        buffer.append("Version of Matlab used in Ecolego:\n");
        if (this.failedToStartMatlab) {
            buffer.append("!Failed to start Matlab!\n");
        } else if (this.failedToConnectToMatlab) {
            buffer.append(
                    "!Failed to connect to Matlab!. Matlab has now been registered, please restart.\n");
        } else {
            buffer.append(this.matlabVersion);
        }
        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * Each probe catches Throwable on its own, so later probes and the preference writes still
     * run. When the engine probe fails, matlab.exe -regserver is started and
     * failedToConnectToMatlab set; failedToStartMatlab is added only if that process cannot be
     * started.
     */
    void runDiagnose() throws IOException {
        try {
            this.findVersionsInRegistry();
        } catch (Throwable e) {
            this.failedToScanRegistry = true;
        }
        try {
            this.findVersionsInPath();
        } catch (Throwable e) {
            this.failedToScanPath = true;
        }
        try {
            this.findExistingVersions();
        } catch (Throwable e) {
            this.failedToFindExistingVersions = true;
        }
        try {
            this.findServerVersion();
        } catch (Throwable e) {
            this.failedToConnectToMatlab = true;
            try {
                this.regServer();
            } catch (Throwable e2) {
                this.failedToStartMatlab = true;
            }
        }

        // Written even when probes failed, with null stored as an empty string, which
        // checkAvailableServerTypes reads as unavailable.
        Resources.putBooleanPreference("simulation.servers.diagnosed", true);
        Resources.putStringPreference("simulation.servers.java-version",
                this.javaVersion == null ? "" : this.javaVersion);
        Resources.putStringPreference("simulation.servers.matlab-version",
                this.matlabVersion == null ? "" : this.matlabVersion);
        Resources.putStringPreference("simulation.servers.simulink-version",
                this.simulinkVersion == null ? "" : this.simulinkVersion);
    }

    /**
     * Only starts the process and returns without waiting, so only a failure to launch throws.
     */
    private void regServer() throws Throwable {
        new ProcessBuilder().command("matlab.exe", "-regserver").start();
    }

    /**
     * Keeps, under the same PATH rank, each version whose registry path exists on disk.
     */
    private void findExistingVersions() {
        for (Integer rank : this.versionsFoundInPath.keySet()) {
            String version = this.versionsFoundInPath.get(rank);
            String path = this.pathsFoundInRegistry.get(version);
            if (new File(path).exists()) {
                this.existingVersions.put(rank, version);
            }
        }
    }

    /**
     * Parses reg query /s output: a line that contains the key but is not the key itself names a
     * subkey, and the next line should hold its REG_SZ value. For example, the key followed by \X
     * gives version X. Paths are lower-cased to match the lower-cased PATH. If the output ends
     * right after a subkey line, readLine returns null and the call throws, recorded as a failed
     * scan.
     */
    private void findVersionsInRegistry() throws IOException {
        ProcessBuilder builder = new ProcessBuilder();
        String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Mathworks\\Matlab";
        Process p = builder.command("reg.exe", "query", key, "/s").start();

        InputStream is = p.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        for (String s = reader.readLine(); s != null; s = reader.readLine()) {
            int keyIndex = s.indexOf(key);
            if (s.equals(key) || keyIndex == -1)
                continue;

            // The version starts one character past the key, skipping the backslash, so this
            // assumes the line begins with the key.
            int pos = key.length() + 1;
            String version = s.substring(pos);
            s = reader.readLine();
            int pathIndex = s.indexOf("REG_SZ");
            if (pathIndex != -1) {
                // 6 is the length of REG_SZ, so the value text starts right after it.
                String path = s.substring(pathIndex + 6).trim();
                this.versionsFoundInRegistry.put(path.toLowerCase(), version);
                this.pathsFoundInRegistry.put(version, path.toLowerCase());
            }
        }
        reader.close();
        System.out.println(this.versionsFoundInRegistry);
    }

    /**
     * Finds each registry path as a substring of PATH; both sides are lower-cased, so case
     * differences do not prevent a match.
     */
    private void findVersionsInPath() {
        String path = System.getenv("PATH").toLowerCase();
        System.out.println(path);
        for (String matlabPath : this.versionsFoundInRegistry.keySet()) {
            int indexInPath = path.indexOf(matlabPath);
            if (indexInPath != -1) {
                this.versionsFoundInPath.put(indexInPath,
                        this.versionsFoundInRegistry.get(matlabPath));
            }
        }
        System.out.println(this.versionsFoundInPath);
    }

    /**
     * javaVersion is set only when a Java compiler can be obtained, and it is assigned before the
     * engine opens, so it is stored even if the engine fails. Errors from loading the native
     * library or opening the engine reach runDiagnose. The first row of each returned char array
     * is kept.
     */
    private void findServerVersion() {
        JavaCompiler compiler = null;
        try {
            compiler = JavaModelCompiler.getInstance().getCompiler();
        } catch (Exception e) {
            // ignore
        }
        System.out.println(System.getProperties());
        this.javaVersion = compiler != null
                ? System.getProperty("java.vm.version") : null;
        System.loadLibrary("JMatLink");
        JMatLink matLink = new JMatLink();
        matLink.engOpen();
        try {
            matLink.engEvalString("matver=version");
            this.matlabVersion = matLink.engGetCharArray("matver")[0];
            // The Simulink entry of ver is the one read as the Simulink version.
            matLink.engEvalString("v=ver('simulink');simver=v(1).Version");
            this.simulinkVersion = matLink.engGetCharArray("simver")[0];
        } finally {
            matLink.engClose();
        }

    }
}
