// Stand-in for the Windows machine on which a browser's Java plug-in runs an applet: the JRE's
// bin folder on java.library.path, a %CommonProgramFiles% folder with the key runtime installed,
// and a cmd.exe on PATH; not any browser's, vendor's or system's code.
package stub.applethost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;

/**
 * The folders an applet finds on a Windows machine with a browser's Java plug-in, made under one
 * root folder ({@value #ENV_PROPERTY}):
 * <ul>
 * <li>{@code <root>/jre/bin}: the JRE's bin folder, first on {@code java.library.path}.
 * {@code HaspDllInstallTool.getJRELibPath()} takes the first {@code ;}-separated entry of that
 * property that, lower-cased, contains {@code File.separator + "jre"} and
 * {@code File.separator + "bin"} (on Linux {@code /jre} and {@code /bin}) and uses the lower-cased
 * text as the path, so the folder's whole path must be lower-case; when the root is not, the
 * folder is made under {@code java.io.tmpdir} instead ({@link #jreBin}). The applets look for
 * their DLLs there, download them there, and log there: an empty {@code ems_debug.log} in it
 * switches {@code AppletLogger} on (debug and error lines).</li>
 * <li>{@code <root>/CommonFiles}: for the environment variable {@code CommonProgramFiles}, with the
 * key runtime's folder {@value #RUNTIME_FOLDER} in it ({@code HaspDllInstallTool.isRuntimeExeExists}
 * then finds the runtime installed).</li>
 * <li>{@code <root>/cmd/cmd.exe}: a shell script standing in for the command interpreter, for the
 * front of {@code PATH}: it answers the DLL-version query of
 * {@code HaspDllInstallTool.getDllVersion} from a line {@code version=a.b.c.d} in the DLL file.</li>
 * </ul>
 * Preparing is idempotent. Environment variables cannot be set inside a running JVM: the JVM that
 * runs the applet must be started with {@code CommonProgramFiles} and {@code PATH} set
 * ({@link AppletHost} does so for its command line, a test module's surefire configuration for its
 * tests). The system properties ({@code java.library.path}, {@code hasp.keys}) are set by
 * {@link #applySystemProperties()} at run time, which is enough: the applets read
 * {@code java.library.path} when they need it, and load no library through it.
 */
public final class AppletEnvironment {

    /** System property naming the root folder; default {@code target/applet-env} in the working directory. */
    public static final String ENV_PROPERTY = "applet.env";
    /** System property of the key runtime stand-in naming its key file. */
    public static final String KEYS_PROPERTY = "hasp.keys";
    /** Key file used when {@value #KEYS_PROPERTY} is not set, looked for from the working directory upwards. */
    public static final String DEFAULT_KEYS = "stubs/hasp-runtime/keys.xml";
    /** Folder under %CommonProgramFiles% where {@code HaspDllInstallTool.isRuntimeExeExists} looks first. */
    public static final String RUNTIME_FOLDER = "SafeNet Sentinel/Sentinel LDK";
    /** The file that switches the applets' logger on, in the jre/bin folder. */
    public static final String LOG_FILE = "ems_debug.log";

    private final Path root;
    private final Path jreBin;
    private final Path commonFiles;
    private final Path cmdDir;

    private AppletEnvironment(Path root, Path jreBin, Path commonFiles, Path cmdDir) {
        this.root = root;
        this.jreBin = jreBin;
        this.commonFiles = commonFiles;
        this.cmdDir = cmdDir;
    }

    /** The root folder: system property {@value #ENV_PROPERTY}, else {@code target/applet-env} in the working directory. */
    public static Path defaultRoot() {
        String p = System.getProperty(ENV_PROPERTY);
        Path root = p != null && !p.isBlank() ? Paths.get(p) : Paths.get("target", "applet-env");
        return root.toAbsolutePath().normalize();
    }

    /** Makes (or completes) the folders under a root folder. */
    public static AppletEnvironment prepare(Path root) {
        try {
            root = root.toAbsolutePath().normalize();
            Path jreBin = jreBin(root);
            Files.createDirectories(jreBin);
            Path log = jreBin.resolve(LOG_FILE);
            if (!Files.exists(log)) {
                Files.createFile(log);
            }
            Path commonFiles = root.resolve("CommonFiles");
            Files.createDirectories(commonFiles.resolve(RUNTIME_FOLDER));
            Path cmdDir = root.resolve("cmd");
            Files.createDirectories(cmdDir);
            Path cmd = cmdDir.resolve("cmd.exe");
            byte[] script;
            try (InputStream in = AppletEnvironment.class.getResourceAsStream("cmd.exe")) {
                if (in == null) {
                    throw new IllegalStateException("resource stub/applethost/cmd.exe missing from the classpath");
                }
                script = in.readAllBytes();
            }
            if (!Files.exists(cmd) || !Arrays.equals(Files.readAllBytes(cmd), script)) {
                Path tmp = Files.createTempFile(cmdDir, "cmd", ".tmp");
                Files.write(tmp, script);
                tmp.toFile().setReadable(true, false);
                tmp.toFile().setExecutable(true, false);
                Files.move(tmp, cmd, java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                        java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            }
            cmd.toFile().setExecutable(true, false);
            return new AppletEnvironment(root, jreBin, commonFiles, cmdDir);
        } catch (IOException e) {
            throw new UncheckedIOException("applet host: cannot prepare " + root, e);
        }
    }

    /**
     * {@code <root>/jre/bin} when that path is all lower-case, else
     * {@code <java.io.tmpdir>/applet-env-<hash of root>/jre/bin}.
     */
    static Path jreBin(Path root) {
        Path p = root.resolve("jre").resolve("bin");
        if (isLowerCase(p)) {
            return p;
        }
        Path tmp = Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize();
        Path alt = tmp.resolve("applet-env-" + Integer.toHexString(root.toString().hashCode())).resolve("jre").resolve("bin");
        if (isLowerCase(alt)) {
            return alt;
        }
        throw new IllegalStateException("applet host: neither " + p + " nor " + alt + " is all lower-case, as "
                + "HaspDllInstallTool.getJRELibPath() needs: set -D" + ENV_PROPERTY + " to a lower-case path");
    }

    private static boolean isLowerCase(Path p) {
        return p.toString().equals(p.toString().toLowerCase(Locale.ROOT));
    }

    public Path root() {
        return root;
    }

    /** The JRE bin folder the applets find through java.library.path (DLLs, ems_debug.log). */
    public Path jreBin() {
        return jreBin;
    }

    /** The value for the environment variable CommonProgramFiles. */
    public Path commonFiles() {
        return commonFiles;
    }

    /** The folder holding the cmd.exe stand-in, for the front of PATH. */
    public Path cmdDir() {
        return cmdDir;
    }

    /** The applets' log file (in {@link #jreBin()}). */
    public Path logFile() {
        return jreBin.resolve(LOG_FILE);
    }

    /**
     * java.library.path with this jre/bin folder first: {@code <jre/bin>;} then, after a
     * {@code :}, the original entries. The applets split on {@code ;} (Windows) and take the first
     * entry; the JVM splits on {@code :} and still finds its own entries.
     */
    public String libraryPath(String original) {
        String first = jreBin.toString();
        if (original == null || original.isEmpty()) {
            return first + ";";
        }
        if (original.startsWith(first + ";")) {
            return original;
        }
        return first + ";:" + original;
    }

    /**
     * Sets java.library.path (this jre/bin folder first) and, when it is not set, hasp.keys (the
     * default key file, if found) in this JVM.
     */
    public void applySystemProperties() {
        String lp = System.getProperty("java.library.path", "");
        String wanted = libraryPath(lp);
        if (!wanted.equals(lp)) {
            System.setProperty("java.library.path", wanted);
        }
        Path keys = keysFile();
        if (keys != null) {
            System.setProperty(KEYS_PROPERTY, keys.toString());
        }
    }

    /**
     * The key file: system property {@value #KEYS_PROPERTY} (made absolute), else
     * {@value #DEFAULT_KEYS} found in the working directory or one of its parents; null if none.
     */
    public static Path keysFile() {
        String p = System.getProperty(KEYS_PROPERTY);
        if (p != null && !p.isBlank()) {
            return Paths.get(p).toAbsolutePath().normalize();
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve(DEFAULT_KEYS);
            if (Files.isRegularFile(candidate)) {
                return candidate.normalize();
            }
        }
        return null;
    }

    /**
     * Whether this JVM was started with the environment variables the applets need:
     * CommonProgramFiles set, and an executable cmd.exe in a folder on PATH.
     */
    public static boolean environmentReady() {
        return System.getenv("CommonProgramFiles") != null && cmdOnPath() != null;
    }

    /** The cmd.exe the JVM's Runtime.exec would run (first on PATH), or null. */
    public static Path cmdOnPath() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (dir.isEmpty()) {
                continue;
            }
            Path f = Paths.get(dir, "cmd.exe");
            if (Files.isRegularFile(f) && Files.isExecutable(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Problems with this JVM's environment variables for this environment, as one line each;
     * empty if none. Also makes the runtime folder in the CommonProgramFiles folder the JVM was
     * given, when that is another one.
     */
    public String environmentProblems() {
        StringBuilder sb = new StringBuilder();
        String cpf = System.getenv("CommonProgramFiles");
        if (cpf == null) {
            sb.append("environment variable CommonProgramFiles is not set (want ").append(commonFiles).append(")\n");
        } else if (!Paths.get(cpf).toAbsolutePath().normalize().equals(commonFiles)) {
            try {
                Files.createDirectories(Paths.get(cpf, RUNTIME_FOLDER));
            } catch (IOException | RuntimeException e) {
                sb.append("cannot make ").append(RUNTIME_FOLDER).append(" in CommonProgramFiles=").append(cpf)
                        .append(": ").append(e).append('\n');
            }
        }
        Path cmd = cmdOnPath();
        if (cmd == null) {
            sb.append("no cmd.exe on PATH (want ").append(cmdDir).append(" first on PATH)\n");
        } else if (!cmd.getParent().toAbsolutePath().normalize().equals(cmdDir)) {
            sb.append("the cmd.exe first on PATH is ").append(cmd).append(", not the stand-in in ").append(cmdDir).append('\n');
        }
        return sb.toString();
    }
}
